/*
 * Lets the user type a product name, browse matching product metas by category with paging, and
 * pick one to show its products in a pager fragment. Typing, the search key, category taps and
 * load-more each reset or advance pageIndex and startPos and then call searchMetas. Every call
 * takes a new searchSeq, and only the latest response or error changes state. Picking a row fills
 * the input silently via suppressNextChange, hides the list, shows or updates the result fragment
 * and adds a filter menu item. Empty input hides all results and brings back the year filter
 * button, whose picker opens the by-year list.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.widget.FootView;
import com.velnorel.base.widget.text.ForumEditText;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.SearchProductChangeEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.store.entity.ProductMeta;

import org.greenrobot.eventbus.EventBus;

import com.android.volley.VolleyError;
import app.callback.ResponseCallback;
import app.dialog.NumberPickerDialog;
import app.inject.ViewInjector;
import app.store.StoreApi;
import app.priradex.common.GoodsCategoryLoader;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.ToastUtil;
import ixdafen.adapter.ProductMetaAdapter;
import ixdafen.adapter.SearchCategoryAdapter;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IxdaFenSearchActivity extends BaseActivity {

    @ViewInject("root_layout")
    private View rootLayout;

    @ViewInject("filter_by_year_btn")
    private View filterByYearButton;

    @ViewInject("container")
    private View containerView;

    private ForumEditText searchInput;
    private View clearButton;
    private CustomContainerGridLayout categoryGrid;

    private View metaLayout;
    private ListView metaListView;

    private FootView footView;
    private ProductMetaAdapter metaAdapter;
    /**
     * Zero-based page; 0 means a fresh search, whose response clears the adapter before adding
     * items.
     */
    private int pageIndex = 0;
    /**
     * Cursor from the last successful response, sent with the next page; null on a fresh search.
     */
    private String startPos;
    /**
     * Incremented for every request. Only the response to the latest request is applied.
     */
    private int searchSeq;

    /**
     * 0 means all categories and matches the "全部" item that is placed first in the grid.
     */
    private int goodsCategoryId;

    private TextWatcher textWatcher;

    /**
     * Set just before a programmatic setText so the watcher skips exactly that one change instead
     * of starting a search.
     */
    private boolean suppressNextChange;
    /**
     * The result fragment is created once; later picks reach it through EventBus rather than a new
     * transaction.
     */
    private boolean fragmentShown;
    private IxdaFenPagerFragment resultFragment;

    private ProductMeta selectedMeta;

    private int screenWidth;
    private int screenHeight;

    public static void start(Context context) {
        final Intent intent = new Intent(context,
                IxdaFenSearchActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startWithCategory(Context context, int goodsCategoryId) {
        final Intent intent = new Intent(context,
                IxdaFenSearchActivity.class);
        intent.putExtra("extra_goods_category", goodsCategoryId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_search_goods_layout;
    }

    @Override
    protected boolean shouldInit() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // An absent category extra gives 0, so the search starts over all categories.
        this.goodsCategoryId = getIntent().getIntExtra("extra_goods_category", 0);

        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();

        final View container = LayoutInflater.from(this)
                .inflate(R.layout.ixdafen_include_search_input_layout, toolbar, false);

        initViews(container);

        toolbar.addCustomView(container);
    }

    private void initViews(View container) {
        searchInput = (ForumEditText) container.findViewById(R.id.dialog_search_input);

        // Returning false from onCreateActionMode stops the text selection action mode from
        // opening; the version check keeps the API off devices older than Honeycomb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });

        clearButton = container.findViewById(R.id.dialog_search_clear);

        searchInput.setHint("请输入现货名");

        metaLayout = findViewById(R.id.search_meta_layout);

        final SearchCategoryAdapter categoryAdapter = new SearchCategoryAdapter(activity);
        // Preselects the category passed in; the grid has no items until loadCategories delivers
        // them.
        categoryAdapter.setSelectedId(goodsCategoryId);

        categoryGrid = (CustomContainerGridLayout) findViewById(R.id.cateContainer);
        categoryGrid.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final Object item = categoryAdapter.getItem(position);
                goodsCategoryId = IntegerUtils.intOrZero(((GoodsCategory) item).getCateId());

                categoryAdapter.setSelectedId(goodsCategoryId);
                categoryAdapter.notifyDataSetChanged();

                // Changing category restarts paging at page 0 with no cursor, then searches with
                // the current text.
                pageIndex = 0;
                startPos = null;

                searchMetas();
            }
        });
        categoryGrid.setAdapter(categoryAdapter);

        GoodsCategoryLoader.loadCategories(activity, new GoodsCategoryLoader.CategoryListCallback() {
            @Override
            public void onCategories(List<GoodsCategory> goodsCategories) {
                // The grid is rebuilt on each delivery: an "全部" item with id 0 comes first, then
                // the loaded categories, and the column count equals the item count.
                categoryAdapter.clearItems();

                final GoodsCategory allItem = new GoodsCategory();
                allItem.setCateName("全部");
                allItem.setCateId(0);
                categoryAdapter.addItem(allItem);

                categoryAdapter.addItems(goodsCategories);

                categoryGrid.setColumnCount(categoryAdapter.getCount());

                categoryAdapter.notifyDataSetChanged();
            }
        });

        metaListView = (ListView) findViewById(R.id.search_meta_listView);
        footView = new FootView(activity, metaListView);
        footView.setOnMoreListener(new FootView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more only advances pageIndex; startPos from the previous response is sent
                // unchanged.
                pageIndex++;
                searchMetas();
            }
        });
        // The footer is added as non-selectable, and the item listener's position check ignores
        // clicks on it.
        metaListView.addFooterView(footView, null, false);

        metaAdapter = new ProductMetaAdapter(this);
        metaListView.setAdapter(metaAdapter);

        metaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer.
                if (position < metaAdapter.getCount()) {
                    // setText would fire onTextChanged and start a new search; the flag makes the
                    // watcher skip that single change.
                    suppressNextChange = true;
                    searchInput.setText(metaAdapter.getItem(position).getName());
                    searchInput.setSelection(searchInput.getText().toString().length());
                    metaLayout.setVisibility(View.GONE);

                    selectedMeta = metaAdapter.getItem(position);
                    showMeta(selectedMeta);

                    containerView.setVisibility(View.VISIBLE);
                    ensureFilterMenu();

                    hideSoftInput();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher's empty branch, which hides the results and
                // the fragment.
                searchInput.setText("");
            }
        });

        searchInput.requestFocus();

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag is reset by the first change it sees, so only one change is skipped.
                if (suppressNextChange) {
                    suppressNextChange = false;
                } else {
                    // Whitespace-only text counts as empty: the list, the fragment container and
                    // the menu item with id 1 are removed, and the year button returns, without a
                    // request.
                    if ("".equals(s.toString().trim())) {
                        clearButton.setVisibility(View.GONE);
                        containerView.setVisibility(View.GONE);
                        toolbar.removeMenuItem(1);

                        filterByYearButton.setVisibility(View.VISIBLE);
                        metaLayout.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);

                        filterByYearButton.setVisibility(View.GONE);

                        pageIndex = 0;
                        startPos = null;

                        searchMetas();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        searchInput.addTextChangedListener(textWatcher);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean ret = false;
                // IME_NULL is what Android passes for the Enter key, so Enter and the search
                // action both start a fresh search; returning true only when a search starts
                // leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    metaLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                        searchInput.clearFocus();

                        pageIndex = 0;
                        startPos = null;

                        searchMetas();
                        ret = true;
                    }
                }
                return ret;
            }
        });
    }

    private void searchMetas() {
        final String inputKey = searchInput.getOriginalText().toString().trim();
        // Each call takes a new number, even with empty input: typing "a" then "ab" sends requests
        // 1 and 2, and if request 1 answers late its number no longer matches and it is dropped.
        final int requestSeq = ++searchSeq;

        if (TextUtils.isEmpty(inputKey)) {
            metaLayout.setVisibility(View.GONE);
        } else {
            StoreApi.searchProductMeta(this,
                    goodsCategoryId,
                    inputKey,
                    null,
                    pageIndex,
                    startPos,
                    new ResponseCallback() {
                        @Override
                        protected void onSuccess(Object data) {
                            handleSearchResult((DataResponse<List<ProductMeta>>) data);
                        }

                        protected void handleSearchResult(DataResponse<List<ProductMeta>> result) {
                            if (requestSeq != searchSeq) {
                                return;
                            }
                            if (result.success()) {
                                List<ProductMeta> metas = result.getData();
                                // Page 0 clears the old items even when the new page is empty, so
                                // a search with no hits shows an empty list; the list layout is
                                // made visible only when page 0 has items.
                                if (pageIndex == 0) {
                                    // clear
                                    metaAdapter.clearItems();
                                }

                                if (!CollectionUtils.isEmpty(metas)) {
                                    if (pageIndex == 0) {
                                        metaLayout.setVisibility(View.VISIBLE);
                                    }

                                    metaAdapter.addItems(metas);
                                }

                                metaAdapter.notifyDataSetChanged();

                                // An ended result removes the footer; otherwise the footer offers
                                // the next page.
                                if (result.isEnded()) {
                                    footView.removeFooter();
                                } else {
                                    footView.showViewMore(false);
                                }

                                // Stored only on success, so the next load-more continues from
                                // this response.
                                startPos = result.getStartPos();
                            }
                        }

                        @Override
                        protected void onError(VolleyError error) {
                            // Errors show a toast. Items and cursor are left as they were, and a
                            // failed load-more steps the page back so it can be retried.
                            if (requestSeq == searchSeq && pageIndex > 0) {
                                // A stale error leaves pageIndex alone, because a newer request
                                // has already reset or advanced it.
                                pageIndex--;
                            }
                            ToastUtil.showNetworkErrorToast(activity);
                        }
                    });
        }
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        toggleSoftInput();
    }

    @Override
    protected void initListeners() {
        filterByYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();

                final Calendar calendar = Calendar.getInstance();

                final List<String> years = new ArrayList<>();
                // Years run from the current year down to 1949 inclusive, newest first; the chosen
                // string is parsed back to an int and opens the by-year list.
                for (int i = calendar.get(Calendar.YEAR); i >= 1949; --i) {
                    years.add(String.valueOf(i));
                }

                final NumberPickerDialog dialog = new NumberPickerDialog(activity, years, "按年份筛选", -1, new NumberPickerDialog.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(String item) {
                        int year = Integer.parseInt(item);
                        IxdaFenMetaListByYearActivity.start(activity, year);
                    }
                });
                dialog.show();
            }
        });
    }

    private void showMeta(ProductMeta meta) {
        // The first pick puts a search-type pager fragment into the container; later picks only
        // post the new meta on the default EventBus.
        if (fragmentShown) {
            EventBus.getDefault().post(new SearchProductChangeEvent(meta));
        } else {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            resultFragment = IxdaFenPagerFragment.newInstanceWithMeta(IxdaFenPagerFragment.TYPE_SEARCH, meta);

            transaction.replace(R.id.container, resultFragment);
            // commitAllowingStateLoss lets the transaction run even after state was saved, but it
            // can then be lost if the activity is restored.
            transaction.commitAllowingStateLoss();

            fragmentShown = true;
        }
    }

    private void ensureFilterMenu() {
        final Menu menu = toolbar.getMenu();

        final int filterItemId = 1;
        // The item is added only once, so later picks find id 1 already present; clicks do nothing
        // until a meta is picked and resultFragment exists, and returning false leaves them
        // unconsumed.
        if (menu.findItem(filterItemId) == null) {
            toolbar.addMenuItem(0, filterItemId, 1, "筛选");

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (selectedMeta != null) {
                        if (item.getItemId() == filterItemId && resultFragment != null) {
                            resultFragment.toggleFilterDrawer();
                        }
                    }
                    return false;
                }
            });
        }
    }

}
