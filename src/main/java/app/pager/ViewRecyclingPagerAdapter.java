package app.pager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that builds pages the way a list adapter builds rows: getView gets back a page
 * that was destroyed earlier (of the same view type) to fill again, or null.
 */
public abstract class ViewRecyclingPagerAdapter extends PagerAdapter {

    /** Destroyed pages kept for reuse, by view type. */
    private final SparseArray<List<View>> scrapViews = new SparseArray<List<View>>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View convertView = null;
        List<View> scrap = scrapViews.get(viewType);
        if (scrap != null && !scrap.isEmpty()) {
            convertView = scrap.remove(scrap.size() - 1);
        }
        View view = getView(position, convertView, container);
        view.setTag(getTagKey(), viewType);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Object viewType = view.getTag(getTagKey());
        int type = viewType instanceof Integer ? (Integer) viewType : getItemViewType(position);
        List<View> scrap = scrapViews.get(type);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            scrapViews.put(type, scrap);
        }
        scrap.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private static int getTagKey() {
        return R.id.view_recycling_pager_type;
    }
}
