/*
 * Horizontal tab strip: a row of inflated tab items inside a frame, with a thin orange indicator
 * bar on its bottom edge. Titles are stored first, but tabs are only built once this view's
 * measured width is known, so onMeasure calls populateTabs and then applies any selection that was
 * waiting. A click or setSelection animates the indicator to a tab by moving and stretching it,
 * and that tab is marked selected only when the animation ends. Text size, divider and wrap
 * settings are read during a build, so they must be set before the tabs are built.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;

import cc.fentefen.youbiquan.R;

import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class TabsContainerView extends FrameLayout {

  /**
   * Index of the tab marked selected; written by updateSelectedTab and kept across saved state.
   */
  private int selectedIndex;

  /**
   * Gap in pixels (5dp) kept between the indicator and each side of its tab.
   */
  private int indicatorPadding;

  /**
   * Unscaled indicator width; starts at 1px, is reset from the first tab on each build, and
   * animation scales are relative to it.
   */
  private int indicatorWidth = 1;

  private LinearLayout tabContainer;

  private View indicator;

  private boolean showDivider;

  private int textSize; // tab 文字大小

  /**
   * Last measured width of this view; 0 means not yet measured, which defers building the tabs.
   */
  private int containerWidth;
  // 是否需要根据内容自适应
  private boolean wrapContent;
  private LayoutInflater inflater;
  private OnTabItemClickListener onTabItemClickListener;

  /**
   * Tab item views in title order; dividers go only into tabContainer, so indices here match title
   * positions.
   */
  private List<View> tabViews = new ArrayList<View>();
  private List<String> tabTitles = new ArrayList<String>();

  /**
   * Selection requested before the first measure; -1 means none.
   */
  private int pendingSelection = -1;

  public TabsContainerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Pixel size; like the other setters here, it only takes effect the next time tabs are built.
   */
  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  public void setWrapContent(boolean wrapContent) {
    this.wrapContent = wrapContent;
  }

  public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
    this.onTabItemClickListener = onTabItemClickListener;
  }

  /**
   * Dividers are one pixel wide, inset 8dp from top and bottom, and placed only between tabs.
   */
  public void setShowDivider(boolean showDivider) {
    this.showDivider = showDivider;
  }

  public TabsContainerView(Context context) {
    this(context, null);
  }

  public TabsContainerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void init() {
    // Default is the 15sp dimension converted to pixels, matching the COMPLEX_UNIT_PX unit used in
    // populateTabs.
    textSize = getResources().getDimensionPixelSize(R.dimen.g_text_size_15sp);
    inflater = LayoutInflater.from(getContext());
    tabContainer = new LinearLayout(getContext());
    tabContainer.setOrientation(LinearLayout.HORIZONTAL);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    tabContainer.setLayoutParams(params);
    addView(tabContainer);

    indicator = new View(getContext());
    indicator.setBackgroundColor(getResources().getColor(
        ResourceUtil.getColorResource(getContext(), "orange")));
    indicatorPadding = DensityUtils.dpToPx(getContext(), 5);
    // The indicator starts 1px wide and 2dp tall at the bottom, with margins that keep it inset by
    // the padding.
    params = new FrameLayout.LayoutParams(indicatorWidth, DensityUtils.dpToPx(getContext(), 2));
    params.leftMargin = indicatorPadding;
    params.rightMargin = indicatorPadding;
    params.gravity = Gravity.BOTTOM;
    indicator.setLayoutParams(params);
    addView(indicator);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    TabsContainerView.SavedState savedState = new TabsContainerView.SavedState(
        superState);
    savedState.selectedIndex = this.selectedIndex;
    return savedState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Assumes the state came from onSaveInstanceState; only the index field is restored, and the
    // indicator and tab flags are not touched here.
    TabsContainerView.SavedState savedState = (TabsContainerView.SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    this.selectedIndex = savedState.selectedIndex;
  }

  /**
   * Rebuilds every tab from tabTitles: clears old views, sizes each item, sizes the indicator from
   * the first item, wires clicks, and ends by marking tab 0 selected.
   */
  private void populateTabs() {
    tabViews.clear();
    tabContainer.removeAllViews();
    if (CollectionUtils.isEmpty(tabTitles)) {
      return;
    }
    int width = 0;
    for (int i = 0; i < tabTitles.size(); i++) {
      final int position = i;
      String title = tabTitles.get(i);
      View view = inflater.inflate(ResourceUtil.getLayoutResource(getContext(),
          "app_include_tab_item"), tabContainer, false);
      if (!wrapContent) {
        // Splits the width evenly after reserving one pixel per gap between tabs: 1080px with 3
        // tabs gives (1080-3+1)/3 = 359px each.
        width = (containerWidth - tabTitles.size() + 1) / tabTitles.size();
      } else {
        width = LinearLayout.LayoutParams.WRAP_CONTENT;
      }
      view.setLayoutParams(new LinearLayout.LayoutParams(width,
          LinearLayout.LayoutParams.WRAP_CONTENT));
      TextView tab = (TextView) view.findViewById(ResourceUtil.getIdResource(getContext(),
          "tab_tv"));
      tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      tab.setText(title);
      if (position == 0) {
        if (wrapContent) {
          // With wrapped tabs the first title is measured without limits to find its natural width
          // for the indicator.
          tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
              MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
          indicatorWidth = tab.getMeasuredWidth() - indicatorPadding * 2;
        } else {
          // A 359px tab with 15px padding gives a 329px indicator.
          indicatorWidth = width - indicatorPadding * 2;
        }
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.width = indicatorWidth;
        indicator.setLayoutParams(params);
      }
      tabContainer.addView(view);
      if (showDivider && i != tabTitles.size() - 1) {
        View divider = new View(getContext());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
            1, LinearLayout.LayoutParams.MATCH_PARENT);
        dividerParams.gravity = Gravity.CENTER_VERTICAL;
        int verticalMargin = DensityUtils.dpToPx(getContext(), 8);
        dividerParams.setMargins(0, verticalMargin, 0, verticalMargin);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(getResources().getColor(
            ResourceUtil.getColorResource(getContext(), "divider")));
        tabContainer.addView(divider);
      }
      view.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Re-clicking the selected tab does nothing, except for tab 0, which always passes this
          // check.
          if (selectedIndex == 0 || selectedIndex != position) {
            // The listener can veto: returning false leaves the indicator and selection where they
            // were.
            if (null != onTabItemClickListener) {
              // 根据业务逻辑 判断是否继续
              boolean result = onTabItemClickListener.onTabItemClick(position);
              if (result) {
                // 继续
                animateIndicatorTo(position);
              }
            } else {
              animateIndicatorTo(position);
            }
          }
        }
      });
      tabViews.add(view);
    }
    // Each rebuild resets the selection to tab 0; a wanted selection is applied afterwards by the
    // caller.
    updateSelectedTab(0);
  }

  /**
   * -1 is ignored; if the indicator or target child has no width yet, a single retry runs 300ms
   * later, and if widths are still 0 then animateIndicatorTo does nothing.
   */
  public void setSelection(final int position) {
    if (position == -1) {
      return;
    }
    if (indicator.getWidth() == 0 || tabContainer.getChildCount() <= position || tabContainer.getChildAt(position) == null ||
        tabContainer.getChildAt(position).getWidth() == 0) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          animateIndicatorTo(position);
        }
      }, 300);
    } else {
      animateIndicatorTo(position);
    }
  }

  /**
   * Copies the titles; tabs are built now only when a width is known, otherwise the next measure
   * builds them.
   */
  public void setTabTitles(List<String> titles) {
    tabTitles.clear();
    tabTitles.addAll(titles);
    if (containerWidth != 0) {
      populateTabs();
    }
  }

  public void setTabTitlesWithSelection(List<String> titles, int selection) {
    tabTitles.clear();
    tabTitles.addAll(titles);
    // Before the first measure the selection is stored, and onMeasure applies it after building.
    if (containerWidth == 0) {
      pendingSelection = selection;
    } else {
      populateTabs();
      setSelection(selection);
    }
  }

  /**
   * Scale is the tab width minus both paddings over the base width, and translation is the tab's
   * left plus half the leftover; with a 329px base, a 359px tab at left 360 gives scale 1.0 and
   * targetX 360.
   */
  private void animateIndicatorTo(final int position) {
    // Out-of-range or unmeasured positions return without animating.
    View selectedView = position >= 0 && position < tabViews.size() ? tabViews.get(position) : null;
    if (selectedView == null || selectedView.getWidth() == 0) {
      return;
    }
    float scaleXRatio = (float) (selectedView.getWidth() - indicatorPadding * 2) / indicatorWidth;
    int left = selectedView.getLeft();
    float targetX = left + (selectedView.getWidth() - indicatorPadding * 2 - indicatorWidth) / 2;
    ViewCompat.animate(indicator).setDuration(300).translationX(targetX).scaleX(scaleXRatio).setListener(new ViewPropertyAnimatorListener() {
      @Override
      public void onAnimationStart(View view) {
        //Nothing to do
      }

      @Override
      public void onAnimationEnd(View view) {
        // Selection flags change only after the 300ms animation ends, not when it starts.
        updateSelectedTab(position);
      }

      @Override
      public void onAnimationCancel(View view) {
        //Nothing to do
      }
    }).start();

  }

  /**
   * Clears selected on every tab, then sets it on one; position must be a valid index or get
   * throws.
   */
  private void updateSelectedTab(int position) {
    for (int i = 0; i < tabViews.size(); i++) {
      View tabView = tabViews.get(i);
      tabView.setSelected(false);
    }
    View selectedTab = tabViews.get(position);
    selectedTab.setSelected(true);
    selectedIndex = position;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = this.getMeasuredWidth();
    // Rebuilding only when the width changes keeps ordinary re-measures from resetting the tabs.
    if (CollectionUtils.isEmpty(tabTitles) || containerWidth == width) {
      // no need to reset
      return;
    }
    containerWidth = width;
    populateTabs();
    // Applies a selection queued by setTabTitlesWithSelection, then clears it so it runs only
    // once.
    setSelection(pendingSelection);
    pendingSelection = -1;
  }

  public static class SavedState extends BaseSavedState {
    int selectedIndex;

    SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      this.selectedIndex = in.readInt();
    }

    /**
     * Writes the parent's state first and then the index, the order the Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeInt(this.selectedIndex);
    }

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }

  /**
   * Return true to let the indicator move to the clicked tab, false to keep the current one.
   */
  public interface OnTabItemClickListener {
    boolean onTabItemClick(final int position);
  }
}
