/*
 * Builds Android view trees from a Term and its TermItem list, with one static method per
 * presentation: a horizontal scroller, an icon grid and an icon row, vertical information, feed
 * and listing lists, a three-column category grid and a recommendation container, plus plain
 * spacer and divider views. Six builders return null when the context, the term or its items are
 * missing, so callers must handle null. The list builders share one pattern: a white vertical
 * LinearLayout root with a 15dp top margin, then a MainTermBarView when the term has a title, then
 * one inflated row per item. Item click listeners capture their TermItem and either log a
 * StatEvents event and route through DeepLinkRouter, or start an activity directly. No state is
 * kept between calls, so each call builds fresh views.
 */
package app.termview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.widget.MainGroupLinearLayoutManager;
import com.velnorel.base.widget.PagerRecyclerView;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMerchantDetailActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenProductPagerByCategoryActivity;
import com.velnorel.youbiquan.ui.main.TermItemAdapter;
import com.velnorel.youbiquan.ui.main.widget.MainTermBarView;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.velnorel.youbiquan.ui.user.widget.RowUserInfoView;
import com.velnorel.youbiquan.widget.ShowGridImgView;
import com.velnorel.youbiquan.widget.text.HashTagForumTextView;
import com.zx.datamodels.content.bean.entity.Term;
import com.zx.datamodels.content.bean.entity.TermItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.market.MarketGroupAdapter;
import app.market.MarketIndexAdapter;
import app.prefs.CommonPrefs;
import app.support.DeepLinkRouter;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import app.util.StatEvents;
import app.util.ToastUtil;
import app.util.ViewHelper;
import app.util.ViewUtils;

import java.util.List;

/**
 * 各种插件layout的构造器
 */
public class TermLayoutFactory {

    /**
     * 以横向滑动的列表表示
     */
    public static LinearLayout createHorizontalList(Activity activity, Term term) {
        // Returns null rather than an empty section when there is nothing to show.
        if(activity == null || term == null || CollectionUtils.isEmpty(term.getTermItems())) {
            return null;
        }
        List<TermItem> terms = term.getTermItems();

        LinearLayout root = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 15dp top margin separates this section from whatever is stacked above it.
        lp.topMargin = DensityUtils.dpToPx(activity, 15);
        root.setLayoutParams(lp);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getResources().getColor(R.color.white));

        // 导航栏
        if(!TextUtils.isEmpty(term.getTitle())) {
            // The title bar is only added when the term has a title, so untitled sections start
            // directly with their content.
            MainTermBarView mainTermBarView = new MainTermBarView(activity);
            mainTermBarView.setTerm(term);
            root.addView(mainTermBarView);
        }

        // Not focusable, so the scroller does not take focus and make an enclosing scroll view
        // jump to it.
        PagerRecyclerView recyclerView = new PagerRecyclerView(activity);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        MarketGroupAdapter adapter = new MarketGroupAdapter(activity);
        // 0: 横向排列
        recyclerView.setLayoutManager(new MainGroupLinearLayoutManager(activity, 0, false));
        recyclerView.setAdapter(adapter);
        // Items are handed over after the adapter is attached, and notifyDataSetChanged makes the
        // list draw them at once.
        adapter.replaceItems(terms);
        adapter.notifyDataSetChanged();
        root.addView(recyclerView);
        return root;
    }

    /**
     * 按列数把菜单项排成多行
     * @param columns 列数
     */
    public static LinearLayout createDashboardGrid(final Context context, List<TermItem> terms, int columns) {
        // The columns == 0 check also guards the division and modulo below against division by
        // zero.
        if(context == null || CollectionUtils.isEmpty(terms) || columns == 0) {
            return null;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // 返回Dashboard
        int rows;
        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        // Ceiling division of items by columns, e.g. 10 items in 4 columns give 10 / 4 = 2 with
        // remainder 2, so rows = 3.
        if(terms.size() % columns == 0) {
            rows = terms.size() / columns;
        } else {
            rows = terms.size() / columns + 1;
        }

        int width = 0;
        if(context instanceof Activity) {
            // Icons are sized to one ninth of the screen width, e.g. 1080 px gives 120 px squares;
            // without an Activity the width stays 0.
            width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 9;
        }

        for(int i = 0; i < rows; i++) {
            // 第i行
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);

            root.addView(row);
            // Every row always gets exactly columns cells, so the cells of all rows line up.
            for(int j = 0 ; j < columns; j++) {
                View v = layoutInflater.inflate(R.layout.main_term_dashboard_item, row, false);
                row.addView(v);

                // Cells past the end of the list are made INVISIBLE rather than GONE, so they
                // still take up space and the last row keeps the same cell widths, e.g. 10 items
                // in 4 columns leave 2 blank cells in row 3.
                if(i * columns + j >= terms.size()) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    ImageView menuIcon = (ImageView) v.findViewById(R.id.menu_icon);
                    // With a known width the icon becomes a square and is cropped to fill it;
                    // otherwise the layout's own size is kept and the image is centered unscaled.
                    if(width > 0) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuIcon.getLayoutParams();
                        lp.width = width;
                        lp.height = width;
                        menuIcon.setLayoutParams(lp);
                        menuIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        menuIcon.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    TextView title = (TextView) v.findViewById(R.id.menu_title);
                    // Row-major index: cell j of row i shows item i * columns + j.
                    final TermItem termItem = terms.get(i * columns + j);
                    if(termItem != null) {
                        // The item's object type is kept in the view tag.
                        v.setTag(termItem.getObjType());
                        ImageLoader.getInstance().displayImage(termItem.getItemImage(), menuIcon, DisplayOptionsFactory.dashboardIconOptions(context));
                        title.setText(termItem.getItemName());
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // click log
                                if(!TextUtils.isEmpty(termItem.getItemName())) {
                                    // The click is only logged when there is a name to use as the
                                    // event label; dispatching happens either way.
                                    StatEvents.logEventWithLabel(context, "click_main_dashboard_menu_210",
                                            termItem.getItemName());
                                }
                                // dispatch
                                DeepLinkRouter.dispatchWithExtra(context, IntegerUtils.intOrZero(termItem.getObjType()),
                                        termItem.getObjId(), termItem.getItemName());
                            }
                        });
                    }
                }
            }
        }
        return root;
    }


    /**
     * 以垂直列表表示
     */
    public static LinearLayout createInformationList(final Context context, Term term) {
        if(context == null || term == null || CollectionUtils.isEmpty(term.getTermItems())) {
            return null;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        List<TermItem> terms = term.getTermItems();

        // 返回Listview
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dpToPx(context, 15);
        root.setLayoutParams(lp);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        // 导航栏
        if(!TextUtils.isEmpty(term.getTitle())) {
            MainTermBarView mainTermBarView = new MainTermBarView(context);
            mainTermBarView.setTerm(term);
            root.addView(mainTermBarView);
        }

        // Each item becomes one inflated row added straight into the root, so a long list is not
        // recycled.
        for(int i = 0; i < terms.size(); i++) {
            View v = layoutInflater.inflate(R.layout.row_information_item, root, false);
            root.addView(v);

            ImageView mTopicImageIv = (ImageView) v.findViewById(R.id.topic_img);
            TextView mTitleTitleIv = (TextView) v.findViewById(R.id.topic_title_tv);
            ForumTextView mAuthorNameTv = (ForumTextView) v.findViewById(R.id.user_name_tv);
            TextView mTimeTv = (TextView) v.findViewById(R.id.time_tv);

            final TermItem termItem = terms.get(i);

            mTitleTitleIv.setText(termItem.getItemName());

            // Rows without an image hide the image view entirely (GONE) so the text takes the full
            // width.
            if(!TextUtils.isEmpty(termItem.getItemImage())) {
                ImageLoader.getInstance().displayImage(termItem.getItemImage(), mTopicImageIv, DisplayOptionsFactory.grayPlaceholderOptions());
                mTopicImageIv.setVisibility(View.VISIBLE);
            } else {
                mTopicImageIv.setVisibility(View.GONE);
            }
            // With no author name the field keeps whatever text the row layout defines.
            if(!TextUtils.isEmpty(termItem.getAuthorName())) {
                mAuthorNameTv.setText(termItem.getAuthorName());
            }
            mTimeTv.setText(termItem.getShowDate());
            // Items already opened are shown with a grey title (c_999), unread ones darker
            // (c_333), using the ids stored in CommonPrefs.
            if(CommonPrefs.isInformationBrowsed(context , termItem.getObjId())) {
                mTitleTitleIv.setTextColor(context.getResources().getColor(R.color.c_999));
            } else {
                mTitleTitleIv.setTextColor(context.getResources().getColor(R.color.c_333));
            }

            // A final copy of the title view so the anonymous listener can repaint it.
            final TextView titleView = mTitleTitleIv;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatEvents.logEvent(context, "click_choiceness_topic_210");
                    // 记录已浏览
                    CommonPrefs.addInformationBrowsed(context, termItem.getObjId());
                    titleView.setTextColor(context.getResources().getColor(R.color.c_999));

                    // dispatch
                    DeepLinkRouter.dispatchSimple(context, IntegerUtils.intOrZero(termItem.getObjType()),
                            termItem.getObjId());
                }
            });
        }
        return root;
    }

    /**
     * 以垂直列表表示动态
     */
    public static LinearLayout createTrendsList(final Context context, Term term) {
        if(context == null || term == null || CollectionUtils.isEmpty(term.getTermItems())) {
            return null;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        List<TermItem> terms = term.getTermItems();

        // 返回Listview
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dpToPx(context, 15);
        root.setLayoutParams(lp);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        // 导航栏
        if(!TextUtils.isEmpty(term.getTitle())) {
            MainTermBarView mainTermBarView = new MainTermBarView(context);
            mainTermBarView.setTerm(term);
            root.addView(mainTermBarView);
        }

        for(int i = 0; i < terms.size(); i++) {

            // Rows reuse the general feed item layout; the parts this section does not use are
            // hidden below.
            View v = layoutInflater.inflate(R.layout.row_trends_item, root, false);
            root.addView(v);

            PersonHeadImageView circleImage = (PersonHeadImageView) v.findViewById(R.id.avatar_iv);
            RowUserInfoView userInfoView = (RowUserInfoView) v.findViewById(R.id.mRowUserInfoView);
            TextView mTimeTv = (TextView) v.findViewById(R.id.time_tv);

            HashTagForumTextView mTitleTv = (HashTagForumTextView) v.findViewById(R.id.content_tv);
            ForumTextView mGoodsCodeTv = (ForumTextView) v.findViewById(R.id.quote_content_tv);
            ShowGridImgView mGridImage = (ShowGridImgView) v.findViewById(R.id.img_gridView);
            View mBisLayout = v.findViewById(R.id.bis_layout);
            // 图标
            View mSeeImgsView = v.findViewById(R.id.see_imgs_view);
            View mDivider = v.findViewById(R.id.divider);

            // 不显示引用部分、图片网格以及bis_layout
            mGoodsCodeTv.setVisibility(View.GONE);
            // The quote, image grid and bis_layout parts of the shared layout stay hidden for
            // every item in this section.
            mGridImage.setVisibility(View.GONE);
            mBisLayout.setVisibility(View.GONE);

            // 修改分割线
            ViewGroup.LayoutParams layoutParams = mDivider.getLayoutParams();
            // The height is set in raw pixels, so the divider is one pixel on any screen density.
            layoutParams.height = 1;
            mDivider.setLayoutParams(layoutParams);

            // 去掉userInfoView的点击事件
            userInfoView.setOnClickListener(null);
            // The user-info view's own click is cleared; only the avatar and the name open the
            // profile below.
            final TermItem termItem = terms.get(i);

            if(TextUtils.isEmpty(termItem.getItemImage())){
                // 不显示图标
                mSeeImgsView.setVisibility(View.INVISIBLE);
            } else {
                // The picture icon is INVISIBLE rather than GONE when there is no image, so the
                // row layout does not shift.
                mSeeImgsView.setVisibility(View.VISIBLE);
            }

            // With a user, the avatar and the user name both open that user's profile through one
            // shared listener.
            if(termItem.getUserEntity() != null) {
                userInfoView.setUser(termItem.getUserEntity());
                // 头像
                String url = ViewHelper.toAvatarUrl(termItem.getUserEntity().getAvatar());
                boolean isBronze = ViewHelper.isSpecialUser(termItem.getUserEntity());
                // The flag from ViewHelper.isSpecialUser is passed along so the avatar view can
                // draw that user differently.
                circleImage.loadImage(url, isBronze);

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入个人空间
                        UserProfilesActivity.startWithFlags(context, termItem.getUserEntity().getUserId().longValue(),
                                false);
                    }
                };

                circleImage.setOnClickListener(onClickListener);
                userInfoView.getUnameTv().setOnClickListener(onClickListener);
            } else {
                // Without a user, the default avatar is shown and both clicks are cleared, so
                // tapping them does nothing.
                userInfoView.setUser(null);

                // 圆形头像显示默认图标
                circleImage.setImageResource(R.drawable.app_generic_avatar_default, false);
                circleImage.setOnClickListener(null);
                userInfoView.getUnameTv().setOnClickListener(null);
            }

            mTimeTv.setText(termItem.getShowDate());

            // The post text is limited to three lines and cut with an ellipsis at the end;
            // TruncateAt.valueOf("END") resolves to TruncateAt.END.
            mTitleTv.setMaxLines(3);
            mTitleTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setHashTagText(termItem.getItemName(), termItem.getResourceList());

            // A tap on the row logs the item id as the label and then routes by the item's object
            // type and id.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatEvents.logEventWithLabel(context, "click_priradex_feed_220",
                            termItem.getObjId());
                    // dispatch
                    DeepLinkRouter.dispatchSimple(context, IntegerUtils.intOrZero(termItem.getObjType()),
                            termItem.getObjId());
                }
            });
        }
        return root;
    }

    /**
     * 以垂直列表表示
     */
    public static View createPriradexList(final Context context, Term term) {
        if(context == null || term == null || CollectionUtils.isEmpty(term.getTermItems())) {
            return null;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        List<TermItem> terms = term.getTermItems();

        // 返回Listview
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dpToPx(context, 15);
        root.setLayoutParams(lp);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        // 导航栏
        if(!TextUtils.isEmpty(term.getTitle())) {
            MainTermBarView mainTermBarView = new MainTermBarView(context);
            mainTermBarView.setTerm(term);
            root.addView(mainTermBarView);
        }

        for(int i = 0; i < terms.size(); i++) {
            // Each item becomes one inflated listing row showing price, amount, user, product and
            // market.
            View v = layoutInflater.inflate(R.layout.row_main_priradex_item, root, false);
            root.addView(v);

            TextView priceLabel = (TextView) v.findViewById(R.id.priradex_price_label);
            TextView symbolView  = (TextView) v.findViewById(R.id.priradex_symbol_tv);
            TextView priceView = (TextView) v.findViewById(R.id.priradex_price_tv);
            TextView quantity = (TextView) v.findViewById(R.id.priradex_quantity_tv);
            TextView userName = (TextView) v.findViewById(R.id.user_name_tv);
            TextView productName = (TextView) v.findViewById(R.id.product_name_tv);
            TextView exchangeName = (TextView)v.findViewById(R.id.exchange_name_tv);

            View mDivider = v.findViewById(R.id.divider);

            final TermItem termItem = terms.get(i);

            // A missing price or amount is shown through the formatter helpers, the amount falling
            // back to "- -".
            priceView.setText(NumberFormatter.formatValueOrDash(termItem.getPrice()));
            quantity.setText(IntegerUtils.stringOr(termItem.getAmount(), "- -"));

            if(termItem.getUserEntity() != null) {
                userName.setText(termItem.getUserEntity().getUserName());
            }

            productName.setText(termItem.getItemName());

            // The market name row is hidden by the helper when there is no name.
            ViewUtils.setTextOrHide(exchangeName, termItem.getMarketName());

            // The last row hides its divider so the section does not end with a line above the
            // next section.
            if(i == terms.size() - 1) {
                mDivider.setVisibility(View.GONE);
            } else {
                mDivider.setVisibility(View.VISIBLE);
            }

            // A null sale flag counts as a sale, so price, symbol and label turn blue with the
            // sale label; only an explicit false shows the orange buy label.
            if (termItem.getSaleFlag() == null || termItem.getSaleFlag()) {

                priceView.setTextColor(context.getResources().getColor(R.color.blue));
                symbolView.setTextColor(context.getResources().getColor(R.color.blue));
                priceLabel.setTextColor(context.getResources().getColor(R.color.blue));
                priceLabel.setText("出售价");
            } else {

                priceView.setTextColor(context.getResources().getColor(R.color.orange));
                symbolView.setTextColor(context.getResources().getColor(R.color.orange));
                priceLabel.setTextColor(context.getResources().getColor(R.color.orange));
                priceLabel.setText("求购价");
            }

            // A tap logs the item id and routes by the item's object type and id.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // click log
                    StatEvents.logEventWithLabel(context, "click_priradex_product_255",
                            termItem.getObjId());
                    // dispatch
                    DeepLinkRouter.dispatchSimple(context, IntegerUtils.intOrZero(termItem.getObjType()),
                            termItem.getObjId());
                }
            });
        }
        return root;
    }


    /**
     * 以三列网格表示
     */
    public static View createCategoryGrid(Context context, Term term) {
        if (context == null || term == null || CollectionUtils.isEmpty(term.getTermItems()) ) {
            return null;
        }

        List<TermItem> terms = term.getTermItems();

        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dpToPx(context, 15);
        root.setLayoutParams(lp);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        // 导航栏
        if(!TextUtils.isEmpty(term.getTitle())) {
            MainTermBarView mainTermBarView = new MainTermBarView(context);
            mainTermBarView.setTerm(term);
            root.addView(mainTermBarView);
        }

        // The grid and its adapter are both set to 3 columns and must stay equal for the cells to
        // line up.
        CustomContainerGridLayout grid = new CustomContainerGridLayout(context);
        grid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setColumnCount(3);
        MarketIndexAdapter optionsAdapter = new MarketIndexAdapter(context, 3);
        grid.setAdapter(optionsAdapter);
        // Items are set after the adapter is attached and then announced with
        // notifyDataSetChanged.
        optionsAdapter.setItems(terms);
        optionsAdapter.notifyDataSetChanged();
        root.addView(grid);
        return root;
    }


    /**
     * Has no null checks: it needs a term with at least one item whose objId is made of
     * "_"-separated parts, the first an integer and the second a long.
     */
    public static View createRecommendContainer(final Context context, final Term term) {
        // Inflated without a parent, so the layout root's own layout params are not applied until
        // it is added to a container.
        View view = LayoutInflater.from(context).inflate(R.layout.include_main_recommend_container, null);
        // 获取容器对象
        LinearLayout cate_options_container = (LinearLayout) view.findViewById(R.id.ll_container);

        // The first item's objId carries the ids for the whole section, e.g. "12_34_56" sets the
        // term id to 12 and keeps 34 for the click handler.
        String objId = term.getTermItems().get(0).getObjId();
        final String[] objIdParts = objId.split("_");
        term.setTermId(Integer.valueOf(objIdParts[0]));

        CustomContainerGridLayout mOptionsContainer = (CustomContainerGridLayout) view.findViewById(R.id.cate_options_container);

        TermItemAdapter termItemAdapter = new TermItemAdapter(context);
        mOptionsContainer.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ToastUtil.showShortToast(context, position + "");
            }
        });
        mOptionsContainer.setAdapter(termItemAdapter);

        // Each item's objId must have at least three "_" parts; the third is the category id, e.g.
        // "12_34_78" opens category 78 under term 12 with parent id 34 taken from the first item.
        mOptionsContainer.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TermItem termItem = term.getTermItems().get(position);
                String cateObjId = termItem.getObjId();
                String[] cateObjIdParts = cateObjId.split("_");
                IxdaFenProductPagerByCategoryActivity.startWithHierarchy(context, term.getTermId(),
                        Long.parseLong(objIdParts[1]), termItem.getItemName(), Long.parseLong(cateObjIdParts[2]));
            }
        });

        // Items are read from the term again on each click, so the position must index the same
        // list handed to the adapter here.
        termItemAdapter.setItems(term.getTermItems());
        termItemAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * 以单行横向排列的导航菜单
     */
    public static View createDashboardRow(final Context context, Term term) {

        // Lays out every item in one horizontal row with no wrapping, so the number of items sets
        // how wide the row is.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        List<TermItem> terms = term.getTermItems();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int count = terms.size();
        int width = 0;
        if(context instanceof Activity) {
            // As in createDashboardGrid, icons are one ninth of the screen width, but here the
            // size is applied without the non-Activity fallback.
            width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 9;
        }

        for(int i = 0; i < count; i ++) {
            View view = layoutInflater.inflate(R.layout.main_term_dashboard_item, linearLayout, false);
            linearLayout.addView(view);

            ImageView menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuIcon.getLayoutParams();
            lp.width = width;
            lp.height = width;
            menuIcon.setLayoutParams(lp);

            TextView title = (TextView) view.findViewById(R.id.menu_title);
            final TermItem termItem = terms.get(i);
            if(termItem != null) {
                view.setTag(termItem.getObjType());
                ImageLoader.getInstance().displayImage(termItem.getItemImage(), menuIcon, DisplayOptionsFactory.dashboardIconOptions(context));
                title.setText(termItem.getItemName());
                // A tap opens the merchant page, parsing the item's objId as a numeric merchant
                // id; a non-numeric id makes Long.parseLong throw.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入商家详情页
                        IxdaFenMerchantDetailActivity.startByUid(context, Long.parseLong(termItem.getObjId()));
                    }
                });
            }
        }
        return linearLayout;
    }

    /**
     * A 10dp full-width gap in the page background color, used to separate sections.
     */
    public static View createSpacer(Context context) {
        View spacer = new View(context);
        spacer.setBackgroundColor(context.getResources().getColor(R.color.page_bg));
        spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(context, 10)));
        return spacer;
    }

    /**
     * A full-width 0.5dp line in the divider color; dpToPx takes a float so sub-dp heights are
     * possible.
     */
    public static View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(context, 0.5f)));
        return divider;
    }


}
