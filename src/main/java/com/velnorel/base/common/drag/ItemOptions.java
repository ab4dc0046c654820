package com.velnorel.base.common.drag;

/**
 * Items extending this let the layout read per-cell ignored and corner flags.
 */
public class ItemOptions {

    protected boolean isIgnored;
    protected boolean isBisNeed;

    public boolean isIgnored() {
        return isIgnored;
    }

    public void setIgnored(boolean isIgnored) {
        this.isIgnored = isIgnored;
    }

    public boolean isBisNeed() {
        return isBisNeed;
    }

    public void setBisNeed(boolean isBisNeed) {
        this.isBisNeed = isBisNeed;
    }

}
