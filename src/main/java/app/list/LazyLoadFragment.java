/*
 * Defers a pager page's data load until the page is the one its parent reports as selected, then
 * asks the subclass to load with the "network_else_cache" source. The parent must implement
 * CurrentIndexProvider, because isCurrentPage casts to it. initData loads only the page that is
 * current at creation. onPrimaryAction loads the other pages on their first selection, or reloads
 * a page whose last load ran without a network.
 */
package app.list;

import android.content.Context;
import android.os.Bundle;

import cc.fentefen.youbiquan.R;
import app.util.ActionCallback;

import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.NetworkUtils;

public abstract class LazyLoadFragment extends BaseFragment implements ActionCallback {
    protected static final String curPageKey = "cur_page";
    /**
     * Set once a load has been requested; after that, a primary action reloads only under the
     * network rule in onPrimaryAction.
     */
    protected boolean loadStarted;
    /**
     * Whether the network was available when the last load was requested, not whether that load
     * succeeded.
     */
    protected boolean loadedWithNetwork;
    protected int pageIndex;
    
    protected abstract void loadFromSource(String source);
    
    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }
    
    public boolean isCurrentPage() {
        return pageIndex == ((CurrentIndexProvider)getParentFragment()).getCurrentIndex();
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is absent, so a page without the argument counts
            // as the first tab.
            pageIndex = bundle.getInt(curPageKey);
        }
        return true;
    }
    
    @Override
    protected void initData() {
        showLoadingView();
        if (isCurrentPage()) {
            loadWithCacheFallback();
        }
    }
    
    @Override
    public void onPrimaryAction() {
        // On later selections, reload only when the last load had no connection and one is now
        // available.
        if (loadStarted) {
            hideLoadingView();
            Context context = getActivity();
            if (!loadedWithNetwork && NetworkUtils.isNetworkAvailable(context)) {
                loadWithCacheFallback();
            }
        } else {
            loadWithCacheFallback();
        }
    }
    
    @Override
    public void onSecondaryAction() {
    }
    
    protected void loadWithCacheFallback() {
        // A detached fragment cannot load, so the spinner is hidden and loadStarted stays false,
        // letting the next selection try again.
        if (getActivity() == null) {
            hideLoadingView();
            return;
        }
        loadStarted = true;
        Context context = getActivity();
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadedWithNetwork = true;
        } else {
            loadedWithNetwork = false;
        }
        loadFromSource("network_else_cache");
    }
}
