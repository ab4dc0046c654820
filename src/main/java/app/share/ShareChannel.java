/*
 * Base type for a share target. A caller sets a ShareListener and then calls share. The subclass
 * reports start, success, failure or cancel to that listener, tagged with the platform type.
 */
package app.share;

import share.model.ShareContent;

public abstract class ShareChannel {

    public ShareListener listener;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener so that later results reach no one. ShareDialog.release calls this.
     */
    public void getMode() {
        this.listener = null;
    }


    //具体的分享
    public abstract void share(ShareContent sc);

    public interface ShareListener {
        void onStart(ShareType shareType);

        void onSuccess(ShareType shareType);

        void onFailure(ShareType shareType);

        void onCancel(ShareType shareType);
    }
}
