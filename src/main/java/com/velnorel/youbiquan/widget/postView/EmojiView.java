/*
 * Emoji keyboard panel that pages the emoji catalog into a ViewPager with an icon indicator.
 * initView splits the catalog into pages of 20 items, and the adapter builds each page lazily as
 * three rows of seven cells, caching the page views for reuse. The last cell of a row with no
 * emoji for it becomes a delete key. Taps insert into, and the delete key removes from, the edit
 * text given to setEmojiEditText; delete does nothing while none is set.
 */
package com.velnorel.youbiquan.widget.postView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.fentefen.youbiquan.R;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.velnorel.base.widget.AdjustHeightFrameLayout;
import com.velnorel.base.widget.text.ForumEditText;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;

import emoji.span.EmojiCatalog;
import emoji.span.EmojiInserter;
import emoji.span.EmojiItem;
import emoji.span.EmojiManager;

import java.util.ArrayList;
import java.util.List;

public class EmojiView extends LinearLayout {

    private ViewPager viewPager;
    private IconPageIndicator indicator;
    private View rootView;

    /**
     * Three rows of seven give 21 cells per page: 20 emoji plus one delete key.
     */
    private static final int ITEMS_PER_ROW = 7;
    private static final int ROWS_PER_PAGE = 3;
    /**
     * One dp in pixels; emoji icons are 30 of these wide and the indicator interval is 8 of them.
     */
    private int emojiSize;
    private int pageCount;

    private List<List<EmojiItem>> pages = new ArrayList<>();

    private ForumEditText editText;
    private EmojiPagerAdapter adapter;

    public EmojiView(Context context) {
        super(context);
        initView(context);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setEmojiEditText(ForumEditText editText) {
        this.editText = editText;
    }

    private void initView(Context context) {

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_emoji, this, true);

        emojiSize = DensityUtils.dpToPx(context, 1.0F);

        viewPager = (ViewPager) rootView.findViewById(R.id.emoji_viewPager);
        indicator = (IconPageIndicator) rootView.findViewById(R.id.emoji_indicator);
        indicator.setInterval(8 * emojiSize);

        EmojiItem[] emojiCatalog = EmojiCatalog.EMOJIS;

        // 每页 20 个表情
        pageCount = emojiCatalog.length / 20;

        // Rounds up, so leftover emoji still get a page; 45 emoji give 3 pages, the last holding
        // 5.
        if (emojiCatalog.length % 20 > 0) {
            pageCount++;
        }

        for (int i = 0; i < pageCount; i++) {
            List<EmojiItem> page = new ArrayList<>();
            int start = i * 20;
            int count;
            // The end index is capped at the catalog length for the last page; with 45 emoji, page
            // 2 covers indexes 40 to 44.
            if ((i + 1) * 20 > emojiCatalog.length) {
                count = emojiCatalog.length;
            } else {
                count = (i + 1) * 20;
            }
            for (int j = start; j < count; j++) {
                page.add(emojiCatalog[j]);
            }
            pages.add(page);
        }

        adapter = new EmojiPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();
    }

    /**
     * Shared by every page's delete key; does nothing until an edit text is set.
     */
    private View.OnClickListener deleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editText != null) {
                EmojiInserter.deleteEmoji(editText);
            }
        }
    };

    /**
     * 添加占位 view
     */
    private void addSpacer(LinearLayout layout) {
        View spacer = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Zero height with weight 1, so the spacers split the page's leftover height evenly.
        lp.weight = 1;
        spacer.setLayoutParams(lp);
        layout.addView(spacer);
    }

    private class EmojiPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        /**
         * Built pages, kept after destroyItem so revisiting a page reuses its views; an entry's
         * index is its page position.
         */
        List<LinearLayout> pageViews = new ArrayList<>();

        @Override
        public int getIconResId(int index) {
            return R.drawable.selector_emoji_indicator;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object view) {
            // POSITION_NONE makes the ViewPager re-request every page after notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a page only when its position is past the cache end and appends it, so the
            // cache index equals the position when pages are first created in increasing order.
            if (position > pageViews.size() - 1) {
                LinearLayout pageLayout = new LinearLayout(getContext());
                ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                lp.width = ViewPager.LayoutParams.MATCH_PARENT;
                lp.height = ViewPager.LayoutParams.MATCH_PARENT;
                pageLayout.setLayoutParams(lp);
                pageLayout.setOrientation(LinearLayout.VERTICAL);

                fillPage(pageLayout, position);
                pageViews.add(pageLayout);
            }
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        private void fillPage(LinearLayout page, int position) {

            final List<EmojiItem> items = pages.get(position);

            if (CollectionUtils.isEmpty(items)) {
                return;
            }

            // Rows that hold emoji, rounded up: 20 items need 3 rows, 5 items need 1.
            int rows = items.size() % ITEMS_PER_ROW == 0 ? items.size() / ITEMS_PER_ROW : items.size() / ITEMS_PER_ROW + 1;
            // Each of the three rows is added, with unused ones made invisible rather than left
            // out, so every page keeps the same row layout.
            for (int i = 0; i < ROWS_PER_PAGE; i++) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                if (i < rows) {
                    for (int j = i * ITEMS_PER_ROW; j < (i + 1) * ITEMS_PER_ROW; j++) {

                        // A cell is an emoji or a blank slot unless it is the row's last cell and
                        // past the items, in which case it becomes the delete key. With 20 items,
                        // cell 20 ends row 2 and is the delete key; with 5 items, cells 5 and 6
                        // are a blank and the delete key; with 14 items no row ends past the
                        // items, so no delete key appears.
                        if (j < items.size() || j != (i + 1) * ITEMS_PER_ROW - 1) {

                            AdjustHeightFrameLayout item = new AdjustHeightFrameLayout(getContext());
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            lp.weight = 1;
                            item.setLayoutParams(lp);
                            item.setBackgroundResource(R.drawable.selector_emoji_bg);

                            ImageView emoji = new ImageView(getContext());
                            FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(emojiSize * 30, LayoutParams.MATCH_PARENT);
                            iconLp.gravity = Gravity.CENTER;
                            emoji.setLayoutParams(iconLp);
                            item.addView(emoji);

                            // Cells past the items keep an invisible icon and no click handler, so
                            // they still hold their share of the row's width.
                            if (j < items.size()) {
                                emoji.setImageResource(EmojiManager.getInstance(getContext()).getEmojiResource(items.get(j).getKey()));
                                emoji.setVisibility(VISIBLE);
                                final int pos = j;
                                item.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EmojiItem emojiItem = items.get(pos);
                                        EmojiInserter.insertEmoji(editText, emojiItem);
                                    }
                                });
                            } else {
                                emoji.setVisibility(INVISIBLE);
                            }

                            row.addView(item);
                        } else {
                            AdjustHeightFrameLayout item = new AdjustHeightFrameLayout(getContext());
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            lp.weight = 1;
                            item.setLayoutParams(lp);
                            ImageView emoji = new ImageView(getContext());
                            FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(emojiSize * 30, LayoutParams.MATCH_PARENT);
                            iconLp.gravity = Gravity.CENTER;
                            emoji.setLayoutParams(iconLp);
                            item.addView(emoji);
                            item.setBackgroundResource(R.drawable.selector_emoji_bg);
                            emoji.setImageResource(R.drawable.emoji_delete_icon);
                            item.setOnClickListener(deleteListener);
                            row.addView(item);
                        }
                    }
                    row.setVisibility(VISIBLE);
                } else {
                    row.setVisibility(INVISIBLE);
                }

                // The first row gets a spacer above it and each row one below, so three rows get
                // four spacers that place them with equal vertical gaps.
                if (page.getChildCount() == 0) {
                    addSpacer(page);
                }

                page.addView(row);
                addSpacer(page);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Only detaches the view; it stays in pageViews to be reused.
            container.removeView(pageViews.get(position));
        }
    }
}
