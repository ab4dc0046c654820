/*
 * Shows a grid of search categories and, as the keyword changes, a mixed result page built from
 * one fuzzy search request. onKeywordChanged is the entry point: it cancels any in-flight request
 * held in request and calls loadResults, whose callback passes a successful response to
 * showResults. showResults gathers the non-null sections, sorts them by order, and for each
 * non-empty list calls addSection to append a header, grid and divider to resultContainer, then
 * binds a type-specific adapter. Tapping a category tile or a section's more link swaps the dialog
 * content for a single-type search fragment through SearchDialogActivity.updateHint.
 */
package app.search;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.api2.ApiRequests;
import app.blog.BlogListAdapter;
import app.callback.ResponseCallback;
import app.market.CategoryGridAdapter;
import app.feed.DisplayFlags;
import app.group.UserGroupAdapter;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import app.market.adapter.StockCollectionAdapter;
import app.ui.moreitem.MoreItemView;
import app.notices.NoticeAdapter;
import app.util.StatEvents;
import app.feed.adapter.TrendsAdapter;
import app.user.list.PlainUserAdapter;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.common.entity.ObjWithOrder;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.content.bean.entity.Blog;
import com.zx.datamodels.content.bean.entity.Notice;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.goods.bean.entity.GoodsMeta;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.BizUserGroup;

import app.inject.ViewInjector;

import goods.GoodsMetaAdapter;

import topic.TopicAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements KeywordListener so the search dialog can push keyword changes in and read the current
 * keyword back through getkeyword.
 */
public class GlobalSearchFragment extends BaseFragment implements SearchDialogActivity.KeywordListener {

    /**
     * Outer scroller for the result page; hidden while the keyword is empty, and touching it
     * dismisses the soft keyboard.
     */
    @ViewInject(R.id.mScrollView)
    private ScrollView scrollView;

    /**
     * Holds one vertical block per result section, appended by addSection in sorted order; cleared
     * before each new result set, on a request error and when the keyword is emptied.
     */
    @ViewInject(R.id.search_result_container)
    private LinearLayout resultContainer;

    /**
     * Category grid, filled once in initData with the adapter created in findViews.
     */
    @ViewInject(R.id.mGridLayout)
    private CustomContainerGridLayout gridLayout;

    /**
     * Shows the empty-result alert when no section has items; hidden when results exist or the
     * keyword is cleared.
     */
    @ViewInject(R.id.alert)
    private PageAlertView alertView;

    /**
     * Last keyword handled by onKeywordChanged, empty included; a repeat of the same non-empty
     * value does not start a new search. It starts null, so the first non-empty keyword always
     * loads.
     */
    private String keyword;
    /**
     * Latest fuzzy search request, kept so it can be cancelled before the next one starts and a
     * stale response is not delivered over newer results.
     */
    private Request request;

    /**
     * Grid adapter created in findViews and filled in initData; initData dereferences it, so
     * findViews has to run first.
     */
    private CategoryGridAdapter adapter;

    public static GlobalSearchFragment newInstance() {
        return new GlobalSearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_global_search;
    }

    @Override
    protected void findViews() {
        // gridLayout and the other annotated fields are only assigned by this injection, so it
        // must come before setAdapter.
        ViewInjector.injectViews(this, rootView);

        adapter = new CategoryGridAdapter(getActivity());
        gridLayout.setAdapter(adapter);
    }


    @Override
    protected void bindListeners() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Eight fixed tiles in display order; every click logs the same stat event labelled with
        // the tile title, then opens the matching single-type search with no keyword and a
        // category hint.
        List<CategoryGridAdapter.CategoryItem> items = new ArrayList<>();
        items.add(new CategoryGridAdapter.CategoryItem(R.drawable.search_market_btn, "行情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(getActivity(), "click_main_search_item_240", "行情");
                SearchDialogActivity.updateHint(getActivity(),
                        MarketSearchFragment.newKeywordInstance(null, true), getString(R.string.search_collections_hint));
            }
        }));
        items.add(new CategoryGridAdapter.CategoryItem(R.drawable.search_user_btn, getString(R.string.user), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(getActivity(), "click_main_search_item_240", getString(R.string.user));
                SearchDialogActivity.updateHint(getActivity(),
                        UserSearchFragment.newInstanceWithKeyword(0x01, null, true), getString(R.string.search_user_hint));
            }
        }));
        items.add(new CategoryGridAdapter.CategoryItem(R.drawable.search_topic_btn, getString(R.string.topic), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(getActivity(), "click_main_search_item_240", getString(R.string.topic));
                SearchDialogActivity.updateHint(getActivity(),
                        TopicSearchFragment.newInstanceWithKeyword(0x01,0,null,true), getString(R.string.search_topic_hint));
            }
        }));
        items.add(new CategoryGridAdapter.CategoryItem(R.drawable.search_trends_btn, getString(R.string.feed), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(getActivity(), "click_main_search_item_240", getString(R.string.feed));
                SearchDialogActivity.updateHint(getActivity(),
                        TrendSearchFragment.newInstanceWithKeyword(ContentTypeDef.FEED, null, true), getString(R.string.search));
            }
        }));
        items.add(new CategoryGridAdapter.CategoryItem(R.drawable.search_group_btn, getString(R.string.group), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(getActivity(), "click_main_search_item_240", getString(R.string.group));
                SearchDialogActivity.updateHint(getActivity(),
                        GroupSearchFragment.newInstance(null, true), getString(R.string.search_group_hint));
            }
        }));
        items.add(new CategoryGridAdapter.CategoryItem(R.drawable.search_information_btn, getString(R.string.information), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(getActivity(), "click_main_search_item_240", getString(R.string.information));
                SearchDialogActivity.updateHint(getActivity(),
                        InformationSearchFragment.newInstance(null, true), getString(R.string.search));
            }
        }));
        items.add(new CategoryGridAdapter.CategoryItem(R.drawable.search_notice_btn, getString(R.string.notice), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(getActivity(), "click_main_search_item_240", getString(R.string.notice));
                SearchDialogActivity.updateHint(getActivity(),
                        NoticeSearchFragment.newInstanceWithKeyword(null,true), getString(R.string.search));
            }
        }));
        items.add(new CategoryGridAdapter.CategoryItem(R.drawable.search_goods_meta_btn, getString(R.string.baike), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(getActivity(), "click_main_search_item_240", getString(R.string.baike));
                // The baike tile uses the no-argument factory, whereas the baike section link in
                // showResults passes the current keyword.
                SearchDialogActivity.updateHint(getActivity(),
                        BaikeSearchFragment.newInstance(), getString(R.string.baike));
            }
        }));
        // The item list is set once; notifyDataSetChanged makes the grid lay out the new items.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }


    private void loadResults(String keyword) {
        // The returned request is stored so onKeywordChanged can cancel it if the keyword changes
        // again before it completes.
        request = ApiRequests.fuzzySearch(getActivity(), keyword, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                // The callback delivers the parsed body as Object, so it is cast to the fuzzy
                // search response type here.
                handleResponse((DataResponse<ZxSearchResultWithOrder>) response);
            }

            @Override
            protected void onError(VolleyError error) {
                resultContainer.removeAllViews();
            }

            // Only a successful response reaches showResults. An unsuccessful response leaves the
            // container as it was; a failed request clears it.
            protected void handleResponse(DataResponse<ZxSearchResultWithOrder> response) {
                if (response.success()) {
                    ZxSearchResultWithOrder result = response.getData();
                    showResults(result);
                }
            }


            @Override
            protected void onFinish() {
                // Dismisses the loading view that onKeywordChanged showed before starting this
                // request.
                hideLoadingView();
            }
        });
    }

    private void showResults(ZxSearchResultWithOrder searchResult) {

        // A null result or a detached fragment returns before the old views are cleared; getString
        // and the adapters below need an attached activity.
        if (searchResult == null || getActivity() == null) {
            return;
        }
        resultContainer.removeAllViews();
        // Up to ten sections; null ones are dropped while filling this list, and null, non-list or
        // empty data is filtered later in the loop.
        final List<ObjWithOrder> sections = new ArrayList<>();
        final ObjWithOrder<List<GoodsMeta>> baikes = searchResult.getBaikes();
        final ObjWithOrder<List<Blog>> blogs = searchResult.getBlogs();
        final ObjWithOrder<List<BizFeed>> feeds = searchResult.getFeeds();
        final ObjWithOrder<List<BizUserGroup>> groups = searchResult.getGroups();
        final ObjWithOrder<List<Notice>> notices = searchResult.getNotices();
        final ObjWithOrder<List<MarketPriceDT>> stocks = searchResult.getStocks();
        final ObjWithOrder<List<Topic>> topics = searchResult.getTopics();
        final ObjWithOrder<List<BizUser>> users = searchResult.getUsers();
        final ObjWithOrder<List<BizFeed>> goods = searchResult.getGoods();
        final ObjWithOrder<List<BizFeed>> trusts = searchResult.getTrusts();

        // Insertion order matters: Collections.sort is stable, so sections with equal order keep
        // this sequence, baikes first and trusts last.
        if (baikes != null) {
            sections.add(baikes);
        }
        if (blogs != null) {
            sections.add(blogs);
        }
        if (feeds != null) {
            sections.add(feeds);
        }
        if (groups != null) {
            sections.add(groups);
        }
        if (notices != null) {
            sections.add(notices);
        }
        if (stocks != null) {
            sections.add(stocks);
        }
        if (topics != null) {
            sections.add(topics);
        }

        if (users != null) {
            sections.add(users);
        }

        if (goods != null) {
            sections.add(goods);
        }
        if(trusts != null){
            sections.add(trusts);
        }

        // Reached only when all ten getters returned null; the container was already cleared
        // above, so only the alert is shown.
        if (sections.size() == 0) {
            alertView.showAlert("没有搜索到相关内容", R.drawable.app_alert_common);
            return;
        }

        // sections are shown in ascending order of their rank
        Collections.sort(sections, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByOrder((ObjWithOrder) lhs, (ObjWithOrder) rhs);
            }

            // Three-way comparison on order: sections with orders 2, 0, 1 end up as 0, 1, 2, and
            // equal orders return 0 so their insertion order stays.
            public int compareByOrder(ObjWithOrder arg0, ObjWithOrder arg1) {
                return arg0.getOrder() > arg1.getOrder() ? 1 : ((arg0.getOrder() < arg1.getOrder()) ? -1 : 0);
            }
        });


        // Counts sections whose data is a non-empty list; after the loop it decides between
        // showing and hiding the alert.
        int validSection = 0;

        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {

            final ObjWithOrder section = sections.get(sectionIndex);

            // Null, non-list and empty data are each skipped without counting the section.
            if (section.getData() == null) {
                continue;
            }

            if (!(section.getData() instanceof List)) {
                continue;
            }

            if (CollectionUtils.isEmpty((List) section.getData())) {
                continue;
            }

            validSection = validSection + 1;

            // Dispatches on the section's own type, not on the getter that produced it; each case
            // builds a header through addSection and binds a type-specific adapter to the returned
            // container.
            switch (section.getObjType()) {
                case ContentTypeDef.USER:
                    String title = getString(R.string.user);
                    List<BizUser> userAsDTO = (List) section.getData();
                    // The more link appears only for three or more items: two users give a plain
                    // header, three give a header whose link reopens the user search. The link
                    // reads the keyword field when clicked, not when the section was built.
                    boolean show = userAsDTO.size() >= 3;
                    CustomContainerGridLayout usersContainer = addSection(title, show, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchDialogActivity.updateHint(getActivity(),
                                    UserSearchFragment.newInstanceWithKeyword(0x01,keyword, true), getString(R.string.search_user_hint));
                        }
                    });
                    PlainUserAdapter userAdapter = new PlainUserAdapter(getActivity(), 3);
                    usersContainer.setAdapter(userAdapter);
                    userAdapter.setItems(userAsDTO);
                    userAdapter.notifyDataSetChanged();
                    break;
                case ContentTypeDef.TOPIC:
                    String topicTitle = getString(R.string.topic);
                    List<Topic> topicsAsList = (List) section.getData();
                    boolean showMore = topicsAsList.size() >= 3;
                    CustomContainerGridLayout topicsContainer = addSection(topicTitle, showMore, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchDialogActivity.updateHint(getActivity(),
                                    TopicSearchFragment.newInstanceWithKeyword(0x01,0,keyword, true), getString(R.string.search_topic_hint));
                        }
                    });
                    TopicAdapter topicAdapter = new TopicAdapter(getActivity(), 17, 0);
                    topicsContainer.setAdapter(topicAdapter);
                    topicAdapter.setItems((List) topicsAsList);
                    topicAdapter.notifyDataSetChanged();
                    break;
                case ContentTypeDef.STOCK:
                    String marketTitle = getResources().getString(R.string.markets);
                    List<MarketPriceDT> marketsAsList = (List) section.getData();
                    boolean showMoreCollection = marketsAsList.size() >= 3;
                    CustomContainerGridLayout marketsContainer = addSection(marketTitle, showMoreCollection, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchDialogActivity.updateHint(getActivity(),
                                    MarketSearchFragment.newKeywordInstance(keyword, true), getString(R.string.search_collections_hint));
                        }
                    });
                    StockCollectionAdapter marketAdapter = new StockCollectionAdapter(getActivity(), 5);
                    marketsContainer.setAdapter(marketAdapter);
                    marketAdapter.setItems((List) marketsAsList);
                    marketAdapter.notifyDataSetChanged();
                    break;
                case ContentTypeDef.GROUP:
                    String groupTitle = getString(R.string.group);
                    List<BizUserGroup> groupsAsList = (List) section.getData();
                    boolean showMoreGroup = groupsAsList.size() >= 3;
                    CustomContainerGridLayout groupContainer = addSection(groupTitle, showMoreGroup, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchDialogActivity.updateHint(getActivity(),
                                    GroupSearchFragment.newInstance(keyword, true), getString(R.string.search_group_hint));
                        }
                    });
                    UserGroupAdapter groupAdapter = new UserGroupAdapter(getActivity(), 6);
                    groupContainer.setAdapter(groupAdapter);
                    groupAdapter.setItems((List) groupsAsList);
                    groupAdapter.notifyDataSetChanged();
                    break;
                case ContentTypeDef.NOTICE:
                    String noticeTitle = getString(R.string.notice);
                    List<Notice> noticesAsList = (List) section.getData();
                    boolean showMoreNotice = noticesAsList.size() >= 3;
                    CustomContainerGridLayout noticesContainer = addSection(noticeTitle, showMoreNotice, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchDialogActivity.updateHint(getActivity(),
                                    NoticeSearchFragment.newInstanceWithKeyword(keyword,true), getString(R.string.search));
                        }
                    });
                    NoticeAdapter noticeAdapter = new NoticeAdapter(getActivity(), 2);
                    noticesContainer.setAdapter(noticeAdapter);
                    noticeAdapter.setItems((List) noticesAsList);
                    noticeAdapter.notifyDataSetChanged();
                    break;
                case ContentTypeDef.BLOG:
                    String blogTitle = getString(R.string.information);
                    List<Blog> blogsAsList = (List) section.getData();
                    boolean showMoreBlog = blogsAsList.size() >= 3;
                    CustomContainerGridLayout blogsContainer = addSection(blogTitle, showMoreBlog, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchDialogActivity.updateHint(getActivity(),
                                    InformationSearchFragment.newInstance(keyword, true), getString(R.string.search));
                        }
                    });
                    BlogListAdapter blogAdapter = new BlogListAdapter(getActivity(), 3);
                    blogsContainer.setAdapter(blogAdapter);
                    blogAdapter.setItems((List) blogsAsList);
                    blogAdapter.notifyDataSetChanged();
                    break;
                case ContentTypeDef.BAIKE:
                    String baikeTitle = getString(R.string.baike);
                    List<GoodsMeta> goodsMetaAsList = (List) section.getData();
                    boolean showMoreGoodsMeta = goodsMetaAsList.size() >= 3;
                    CustomContainerGridLayout baikesContainer = addSection(baikeTitle, showMoreGoodsMeta, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchDialogActivity.updateHint(getActivity(),
                                    BaikeSearchFragment.newInstance(keyword, true), getString(R.string.search_baike_hint));
                        }
                    });
                    GoodsMetaAdapter goodsMetaAdapter = new GoodsMetaAdapter(getActivity(), 2);
                    baikesContainer.setAdapter(goodsMetaAdapter);
                    goodsMetaAdapter.setItems(goodsMetaAsList);
                    goodsMetaAdapter.notifyDataSetChanged();
                    break;
                case ContentTypeDef.FEED:
                     String feedTitle = getString(R.string.feed);
                      List<BizFeed> feedsAsList = (List) section.getData();
                    boolean showMoreFeedState = feedsAsList.size() >= 3;
                    // Captures the loop index for the listener; that entry in the final sections
                    // list is this same section, so the more link passes its type, which matched
                    // the FEED case.
                    final int feedSectionIndex = sectionIndex;
                    CustomContainerGridLayout feedContainer = addSection(feedTitle, showMoreFeedState, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchDialogActivity.updateHint(getActivity(),
                                    TrendSearchFragment.newInstanceWithKeyword(sections.get(feedSectionIndex).getObjType(), keyword,true), getString(R.string.search_collections_hint));
                        }
                    });
                    TrendsAdapter trendsAdapter = new TrendsAdapter(getActivity(), DisplayFlags.FLAG_1 | DisplayFlags.FLAG_SEARCH, loadingDialog);
                    feedContainer.setAdapter(trendsAdapter);
                    trendsAdapter.setItems((List) feedsAsList);
                    trendsAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        // Zero means every section had null, non-list or empty data, so the alert replaces the
        // now-empty container.
        if (validSection == 0) {
            alertView.showAlert("没有搜索到相关内容", R.drawable.app_alert_common);
        } else {
            alertView.hide();
        }
    }


    /**
     * Builds one section block: a MoreItemView header bound to the title, more-link flag and
     * listener, a one-column grid for the items, and a 15 dp divider in the page background
     * colour. The block is appended to resultContainer at once, so blocks appear in call order,
     * and the caller attaches an adapter to the returned grid.
     */
    private CustomContainerGridLayout addSection(String title, boolean showMore, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        MoreItemView moreItemView = new MoreItemView(getActivity());
        moreItemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moreItemView.bind(title, showMore, listener);
        layout.addView(moreItemView);

        CustomContainerGridLayout container = new CustomContainerGridLayout(getActivity());
        // A single column stacks the items one per row.
        container.setColumnCount(1);
        container.setOrientation(GridLayout.HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.addView(container);

        View divider = new View(getActivity());
        // dpToPx converts the 15 dp divider height to pixels for the current screen density.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getActivity(), 15.0F)));
        divider.setBackgroundColor(getResources().getColor(R.color.page_bg));

        layout.addView(divider);

        resultContainer.addView(layout);
        return container;
    }


    /**
     * Returns the last keyword recorded by onKeywordChanged: null before any change, empty after
     * clearing.
     */
    @Override
    public String getkeyword() {
        return keyword;
    }

    /**
     * Submission is ignored; results here are driven only by onKeywordChanged.
     */
    @Override
    public void onSearchSubmitted(String keyword) {

    }

    @Override
    public void onKeywordChanged(String keyword) {

        // scrollView stays null until findViews injects the views; a change that arrives earlier
        // is dropped without recording the keyword.
        if (scrollView == null) {
            return;
        }

        // Clearing hides the results and records the empty value, so retyping the previous keyword
        // searches again: ab, then empty, then ab issues two requests.
        if (TextUtils.isEmpty(keyword)) {
            scrollView.setVisibility(View.GONE);
            resultContainer.removeAllViews();
            alertView.hide();
            this.keyword = keyword;

        } else if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            scrollView.setVisibility(View.VISIBLE);
            showLoadingView();
            // Cancels the previous search before starting a new one, so only the newest keyword's
            // response fills the page.
            if (request != null) {
                request.cancel();
            }
            loadResults(keyword);
        }
    }


}
