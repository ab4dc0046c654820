/*
 * Defines the three tag kinds and the text that marks each: AT wraps a label as "@label ", TOPIC
 * as "#label#" and STOCK as "$label$". The editor opens a picker when one of these prefixes is
 * typed and writes prefix+label+suffix into the text.
 */
package com.velnorel.youbiquan.widget.text;

import android.content.Context;

import cc.fentefen.youbiquan.R;

public enum HashTagType {
    AT {
        @Override
        public String getPrefix() {
            return "@";
        }

        @Override
        public String getSuffix() {
            return " ";
        }

        @Override
        public int getLinkColor(Context context) {
            return context.getResources().getColor(R.color.selector_link_color);
        }
    },
    TOPIC {
        @Override
        public String getPrefix() {
            return "#";
        }

        @Override
        public String getSuffix() {
            return "#";
        }

        @Override
        public int getLinkColor(Context context) {
            return context.getResources().getColor(R.color.selector_link_color);
        }
    },
    STOCK {
        @Override
        public String getPrefix() {
            return "$";
        }

        @Override
        public String getSuffix() {
            return "$";
        }

        @Override
        public int getLinkColor(Context context) {
            return context.getResources().getColor(R.color.selector_link_color);
        }
    };

    /**
     * A typed insertion equal to this string opens the matching picker in HashTagForumEditText.
     */
    public abstract String getPrefix();

    public abstract String getSuffix();

    /**
     * All three constants return the same color resource.
     */
    public abstract int getLinkColor(Context context);
}
