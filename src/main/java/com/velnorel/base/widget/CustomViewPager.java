/*
 * Lets any number of PageChangeListener objects follow one ViewPager. The constructor installs a
 * single OnPageChangeListener that forwards each page event to every entry of listeners, in the
 * order the entries were added. The one-argument constructor delegates to the two-argument one, so
 * every instance has this forwarder.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 自定义ViewPager
 */

public class CustomViewPager extends ViewPager {
    /**
     * Duplicates are kept and each copy is called; removePageChangeListener drops one matching
     * entry per call.
     */
    private List<PageChangeListener> listeners = new ArrayList<PageChangeListener>();

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setOnPageChangeListener holds a single listener, so a later call to it from outside
        // would replace this forwarder and silence the list.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onPageScrolled(arg0, arg1, arg2);
                }
            }

            @Override
            public void onPageSelected(int arg0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onPageSelected(arg0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onPageScrollStateChanged(arg0);
                }
            }
        });
    }

    public void addPageChangeListener(PageChangeListener listener){
        listeners.add(listener);
    }

    public void removePageChangeListener(PageChangeListener listener){
        listeners.remove(listener);
    }

    public interface PageChangeListener{

        void onPageSelected(int arg0);

        void onPageScrolled(int arg0, float arg1, int arg2);

        void onPageScrollStateChanged(int arg0);
    }
}
