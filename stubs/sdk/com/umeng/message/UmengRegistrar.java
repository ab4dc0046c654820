// Stand-in for Umeng push's UmengRegistrar (com.umeng.message, not on Maven Central): the
// registration id PushAgent.enable() gave this device, "" before that.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
