// Stand-in for Umeng's online-config SDK (com.umeng.onlineconfig, not on Maven Central): there is
// no config server, so parameters come from this machine. A parameter "key" is read from the
// static map that tests or the start command fill through setConfigParam, else from the Java
// system property "umeng.online.key"; unset parameters read as "".
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
    private static final Map<String, String> PARAMS = new HashMap<String, String>();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** Sets (or, with null, clears) one parameter on this machine. */
    public static synchronized void setConfigParam(String key, String value) {
        if (value == null) {
            PARAMS.remove(key);
        } else {
            PARAMS.put(key, value);
        }
    }

    /** Nothing to fetch: the parameters are local. */
    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        String value;
        synchronized (OnlineConfigAgent.class) {
            value = PARAMS.get(key);
        }
        if (value == null) {
            value = System.getProperty("umeng.online." + key, "");
        }
        return value;
    }
}
