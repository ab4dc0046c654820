// Stand-in for Umeng push's tag manager (com.umeng.message, not on Maven Central): the push tags
// of this device. With no push server they are kept in this app's preferences.
package com.umeng.message;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

    private static final String KEY_TAGS = "tags";
    private final SharedPreferences prefs;

    TagManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public synchronized void add(String... tags) {
        Set<String> set = new HashSet<String>(prefs.getStringSet(KEY_TAGS, new HashSet<String>()));
        set.addAll(Arrays.asList(tags));
        prefs.edit().putStringSet(KEY_TAGS, set).apply();
    }

    public synchronized void delete(String... tags) {
        Set<String> set = new HashSet<String>(prefs.getStringSet(KEY_TAGS, new HashSet<String>()));
        set.removeAll(Arrays.asList(tags));
        prefs.edit().putStringSet(KEY_TAGS, set).apply();
    }

    public synchronized void reset() {
        prefs.edit().remove(KEY_TAGS).apply();
    }

    public synchronized List<String> list() {
        return new ArrayList<String>(prefs.getStringSet(KEY_TAGS, new HashSet<String>()));
    }
}
