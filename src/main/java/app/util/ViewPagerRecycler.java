package app.util;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 页面销毁时释放ViewPager中各页图片的引用
 */
public class ViewPagerRecycler {

    private ViewPagerRecycler() {
    }

    /**
     * Clears the drawable of every ImageView in the pager's pages, so the bitmaps can be collected
     * once the screen is gone. The bitmaps themselves are left to the image cache.
     */
    public static void recycle(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }
        releaseImages(viewPager);
    }

    private static void releaseImages(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseImages(group.getChildAt(i));
            }
        }
    }
}
