// Stand-in for Umeng push's message entity (com.umeng.message, not on Maven Central): one push
// message with its title, text and extra key/value pairs, and whether the user clicked (true) or
// dismissed (false) its notification.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public Map<String, String> extra = new HashMap<String, String>();
    public boolean clickOrDismiss;
}
