// Stand-in for the RongCloud IM kit's client wrapper (io.rong.imkit, not on Maven Central): the
// client as the kit hands it out; it works on the same in-memory chat service as RongIMClient.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RongIMClientWrapper extends RongIMClient {

    RongIMClientWrapper() {
    }

    /** Push statistics have no server to go to here. */
    public static void recordNotificationEvent(String pushId) {
    }
}
