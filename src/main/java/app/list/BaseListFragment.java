/*
 * Base for list pages that sit inside an outer scrolling container. It binds a CustomInnerListView
 * to the outer scroller and gives the list a sized alert and loading view for the empty state.
 * When paging is on, it also adds a footer that calls nextPage. Paging state lives in currentPage
 * and startPos. The two inner callback classes read currentPage to decide whether a response
 * replaces or extends the adapter's items. They then store the response's startPos and update the
 * alert and footer, and resetPaging returns to page zero so the next successful response replaces
 * the list.
 */
package app.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback.ResponseCallback;
import com.android.volley.VolleyError;
import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.CustomInnerListView;
import com.velnorel.base.widget.FootView;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.entity.ObjWithOrder;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;

import widget.adapter.BaseFeedAdapter;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 列表页面通用实现
 */
public abstract class BaseListFragment extends LazyLoadFragment implements com.culiu.mhvp.core.InnerScrollerContainer, Refreshable {

  protected PageAlertView pageAlertView;
  protected CustomInnerListView listView;
  protected FootView footView;
  private View loadingContainer;
  protected com.culiu.mhvp.core.OuterScroller scroller;
  /**
   * Paging cursor copied from each successful response's getStartPos; null after resetPaging.
   */
  protected String startPos; // 分页标记
  /**
   * Zero means the next successful response replaces the adapter's items and may show the empty
   * alert; any higher value appends.
   */
  protected int currentPage = 0; // 当前分页

  @Override
  public com.culiu.mhvp.core.InnerScroller getInnerScroller() {
    return listView;
  }

  @Override
  public void setOuterScroller(com.culiu.mhvp.core.OuterScroller _scroller, int _pageIndex) {
    // The scroller may arrive before findViews creates listView, so the values are stored here and
    // findViews applies them later; a repeat call with the same pair does nothing.
    if (_scroller != scroller || _pageIndex != pageIndex) {
      scroller = _scroller;
      pageIndex = _pageIndex;
      if (getInnerScroller() != null) {
        getInnerScroller().setOuterScroller(scroller, pageIndex);
      }
    }
  }

  @Override
  public void refresh() {
    // Only resets paging state, so the next successful callback clears the adapter before adding
    // items.
    resetPaging();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.app_layout_page_list_with_head;
  }

  @Override
  protected void findViews() {
    listView = (CustomInnerListView) rootView.findViewById(getListViewId());
    listView.setOuterScroller(scroller, pageIndex);
    // Inflated without a parent; this container holds the alert view and the loading view, and it
    // is what the list shows while empty.
    loadingContainer = LayoutInflater.from(getActivity()).inflate(R.layout.app_include_page_alert_loading_view, null);
    pageAlertView = (PageAlertView) loadingContainer.findViewById(getAlertViewId());
    loadingView = loadingContainer.findViewById(getLoadingViewId());

    // 当列表为空时默认显示空页面
    final PageAlertView emptyView = new PageAlertView(getActivity());
    emptyView.showAlert("无数据", R.drawable.app_alert_common);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    emptyView.setLayoutParams(params);
    // This placeholder is never attached: it is measured with zero exact width and unconstrained
    // height only to learn the height its alert needs, and that height sizes the empty area that
    // shows loadingContainer.
    emptyView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    listView.setCustomEmptyView(loadingContainer);
    listView.setCustomEmptyViewHeight(emptyView.getMeasuredHeight(), 0);
    listView.setContentAutoCompletionColor(Color.TRANSPARENT);
    // 分页加载处理
    if (hasLoadMore()) {
      footView = new FootView(getActivity(), listView);
      listView.addFooterView(footView);
    }
  }

  @Override
  protected void bindListeners() {
    // footView is created only in findViews, so hasLoadMore must give the same answer there and
    // here.
    if (hasLoadMore()) {
      footView.setOnMoreListener(new FootView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
          nextPage();
        }
      });
    }
  }

  @Override
  protected void loadWithCacheFallback() {
    super.loadWithCacheFallback();
  }

  protected int getListViewId() {
    return R.id.listView;
  }

  protected int getAlertViewId() {
    return R.id.alert;
  }

  protected int getAlertLoadingViewId() {
    return R.id.alert_loading_view;
  }

  /**
   * 是否允许分页加载
   */
  protected boolean hasLoadMore() {
    // Defaults to paging on; returning false skips the footer, and the callbacks then leave footer
    // handling out.
    return true;
  }

  /**
   * Only increments the counter; once it is above zero the callbacks append to the adapter instead
   * of clearing it.
   */
  protected void nextPage() {
    currentPage++;
  }

  /**
   * 重置分页
   */
  protected void resetPaging() {
    currentPage = 0;
    startPos = null;
  }

  /**
   * 通用的从搜索feed获取
   */
  public abstract class SearchResultCallback<T extends DataResponse<ZxSearchResultWithOrder>> extends ResponseCallback<T> {

    private BaseFeedAdapter adapter; // 列表数据适配器
    private String dataKey; // 从ZxSearchResult获取数据的方法名
    /**
     * Alert text shown when the first page comes back empty; emptyType is passed with it to
     * showAlert.
     */
    private String emptyText;
    private int emptyType;

    public SearchResultCallback(BaseFeedAdapter adapter, String dataKey, String emptyText, int emptyType) {
      super();
      this.adapter = adapter;
      this.dataKey = dataKey;
      this.emptyText = emptyText;
      this.emptyType = emptyType;
    }

    @Override
    public void onSuccess(T response) {
      // A response that is not successful changes nothing here: the list, alert, footer and
      // startPos stay as they were.
      if (response.success()) {
        Object objWithOrder = null;
        try {
          ZxSearchResultWithOrder searchResult = response.getData();
          String methodName = dataKey;
          Method method;
          Class<?> tempClass;
          tempClass = (searchResult.getClass());
          // getMethods includes inherited public methods in no set order; the first whose name
          // equals dataKey is invoked with no arguments, so dataKey must name a parameterless
          // public method or invoke throws.
          Method[] methods = tempClass.getMethods();
          for (int i = 0; i < methods.length; i++) {
            method = methods[i];
            if (methodName.equals(method.getName())) {
              objWithOrder = method.invoke(searchResult);
              break;
            }
          }
        } catch (Exception exception) {
          // Reflection failures and a null data object are only printed; objWithOrder then stays
          // null and every update below is skipped.
          exception.printStackTrace();
        }
        // The value must be an ObjWithOrder whose getData returns a List; anything else leaves the
        // page untouched.
        if (objWithOrder instanceof ObjWithOrder) {
          if (objWithOrder != null) {
            Object dataList = ((ObjWithOrder) objWithOrder).getData();
            if ((dataList instanceof List<?>) && adapter != null) {
              List list = (List) dataList;
              // Example: after resetPaging a 10-item response clears old items and adds 10; with
              // currentPage at 2 the same response adds 10 after the existing ones.
              if (currentPage == 0) {
                adapter.clearItems();
              }
              if (pageAlertView != null) {
                // The empty alert appears only for an empty first page; an empty later page just
                // hides the alert.
                if (currentPage == 0 && CollectionUtils.isEmpty(list)) {
                  pageAlertView.showAlert(emptyText, emptyType);
                } else {
                  pageAlertView.hide();
                }
              }
              if (list != null) {
                adapter.addItems(list);
                adapter.notifyDataSetChanged();
              }
              if (hasLoadMore() && footView != null) {
                // An ended response drops the footer so no further loads are offered; otherwise
                // the footer returns to its view-more state.
                if (response.isEnded()) {
                  footView.removeFooter();
                } else {
                  footView.showViewMore(false);
                }
              }
              // Stored even when the list was empty, so the cursor follows the latest successful
              // response.
              startPos = response.getStartPos();
            }
          }
        }
      }
    }

    @Override
    public void onError(VolleyError error) {
      // The error page replaces the list only when nothing is shown yet; with items already loaded
      // the list stays and only the footer reports the failure.
      if (pageAlertView != null && adapter.getCount() == 0) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
          pageAlertView.showNetworkError();
        } else {
          pageAlertView.showServerError();
        }
        pageAlertView.setClickable(false);
      }
      if (footView != null && hasLoadMore()) {
        // With no items the footer is removed; otherwise it shows a tap-to-reload message.
        if (adapter.getCount() == 0) {
          footView.removeFooter();
        } else {
          footView.showMessage("点击重新加载", true);
        }
      }
    }

    @Override
    public void onFinish() {
      // Hides the fragment's loading view; the alert and footer are left as the other callbacks
      // set them.
      hideLoadingView();
    }
  }


  /**
   * 通用的从具体类获取
   */
  public abstract class DataResponseCallback<T extends DataResponse> extends ResponseCallback<T> {

    private BaseFeedAdapter adapter; // 列表数据适配器
    /**
     * Passed to showAlert as the text shown for an empty first page.
     */
    private String dataKey;
    private int emptyType;

    public DataResponseCallback(BaseFeedAdapter adapter, String dataKey, int emptyType) {
      super();
      this.adapter = adapter;
      this.dataKey = dataKey;
      this.emptyType = emptyType;
    }

    @Override
    public void onSuccess(T response) {
      if (response.success()) {
        Object listObject = null;
        try {
          // Looks up getData by name on the response's runtime class, so any DataResponse subtype
          // whose getData returns a List works; the first public method with that name is invoked
          // with no arguments.
          Class<?> tempClass = response.getClass();
          Method[] methods = tempClass.getMethods();
          for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if ("getData".equals(method.getName())) {
              listObject = method.invoke(response);
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Same replace-or-append, alert, footer and startPos steps as SearchResultCallback, except
        // the list comes straight from the response's getData.
        if (listObject instanceof List && adapter != null) {
          List list = (List) listObject;
          if (currentPage == 0) {
            adapter.clearItems();
          }
          if (pageAlertView != null) {
            if (currentPage == 0 && CollectionUtils.isEmpty(list)) {
              pageAlertView.showAlert(dataKey, emptyType);
            } else {
              pageAlertView.hide();
            }
          }
          if (list != null) {
            adapter.addItems(list);
          }
          adapter.notifyDataSetChanged();
          if (hasLoadMore() && footView != null) {
            if (response.isEnded()) {
              footView.removeFooter();
            } else {
              footView.showViewMore(false);
            }
          }
          startPos = response.getStartPos();
        }
      }
    }

    @Override
    public void onError(VolleyError error) {
      // Same handling as SearchResultCallback: an error page only while the adapter is empty,
      // otherwise a reload message in the footer.
      if (pageAlertView != null && adapter.getCount() == 0) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
          pageAlertView.showNetworkError();
        } else {
          pageAlertView.showServerError();
        }
        pageAlertView.setClickable(false);
      }
      if (footView != null && hasLoadMore()) {
        if (adapter.getCount() == 0) {
          footView.removeFooter();
        } else {
          footView.showMessage("点击重新加载", true);
        }
      }
    }

    @Override
    public void onFinish() {
      hideLoadingView();
    }
  }

}
