package com.velnorel.youbiquan;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Selects the first tab as it is added and tells the listener, as a device's TabHost does (the
 * main screen's first fragment is then made in its onCreate); Robolectric's shadow selects no tab
 * until asked. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowFirstTabHost extends ShadowTabHost {
    private boolean hasTabs;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        if (!hasTabs) {
            hasTabs = true;
            setCurrentTab(0);
        }
    }
}
