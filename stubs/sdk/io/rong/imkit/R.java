// Stand-in for the RongCloud IM kit's own resource class (io.rong.imkit.R, not on Maven Central).
// The app only uses its id "container", and looks it up in the app's own layouts, so it is the
// app's id of the same name, as a library R regenerated in the app's build would be.
package io.rong.imkit;

public final class R {
    public static final class id {
        public static final int container = cc.fentefen.youbiquan.R.id.container;
    }
}
