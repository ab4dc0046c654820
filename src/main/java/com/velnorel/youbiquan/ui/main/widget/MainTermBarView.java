/*
 * Draws the title bar above one home-screen section, driven by a Term. setTermWithDivider chooses
 * a branch by the term's type. That branch decides whether a "more" label and arrow appear and
 * what a tap on the whole bar opens. Each tap logs a stat event and then launches a screen or
 * switches the main activity to its market view. The left title and left icon are then filled from
 * the term itself, whatever the branch did. Padding and background setters only change the layout
 * inflated in initViews, so they can be called at any time after construction.
 */
package com.velnorel.youbiquan.ui.main.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.priradex.ui.PriradexMainActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMainActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenProductPagerByCategoryActivity;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.group.GroupListActivity;
import com.velnorel.youbiquan.ui.information.InformationsMainActivity;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;
import com.zx.datamodels.content.bean.entity.Term;
import com.zx.datamodels.content.constants.TermItemTypeDef;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.StatEvents;

public class MainTermBarView extends RelativeLayout {

	private LayoutInflater inflater;
	private View rootView;
	private TextView leftText, rightText;
	private ImageView leftIcon, rightIcon;
	private View divider;
	private View leftButton, rightButton;

	public MainTermBarView(Context context) {
		super(context);
		initViews();
	}

	public MainTermBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MainTermBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		// The bar asks for full width and just enough height for its content, before any parent
		// sets params of its own.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.inflater = LayoutInflater.from(getContext());
		this.rootView = inflater.inflate(R.layout.main_term_title_bar, this,
				true);
		leftButton = rootView.findViewById(R.id.term_left_btn);
		rightButton = rootView.findViewById(R.id.term_right_btn);
		leftText = (TextView) rootView.findViewById(R.id.term_left_tv);
		rightText = (TextView) rootView.findViewById(R.id.term_right_tv);
		leftIcon = (ImageView) rootView.findViewById(R.id.term_left_icon);
		rightIcon = (ImageView) rootView.findViewById(R.id.term_right_icon);
		divider = rootView.findViewById(R.id.view_divider);
	}

	/**
	 * 顶部和底部设置padding
	 */
	public void setVerticalPadding(int topPad, int bottomPad) {
		// The null check means nothing happens if either button was not found in the inflated
		// layout.
		if (leftButton != null && rightButton != null) {
			applyPadding(leftButton, topPad, bottomPad);
			applyPadding(rightButton, topPad, bottomPad);
		}
	}

	/**
	 * 顶部背景色
	 */
	public void setTitleBackgroundColor(int color) {
		if (rootView != null) {
			rootView.setBackgroundColor(color);
		}
	}

	private void applyPadding(View view, int topPad, int bottomPad) {
		// Only the left and right padding are kept; top and bottom are always replaced by the
		// given values.
		int currentBottom = view.getPaddingBottom();
		int currentRight = view.getPaddingRight();
		int currentLeft = view.getPaddingLeft();
		int currentTop = view.getPaddingTop();
		view.setPadding(currentLeft, topPad, currentRight, bottomPad);
	}

	/**
	 * A null term returns without changing anything. Each type check calls equals on the constant,
	 * so a term whose type is null skips every branch and ends up in the final else. The final
	 * else hides the right button and removes the tap action.
	 */
	public void setTermWithDivider(final Term term, boolean showDivider) {
		if (term != null) {
			divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
			if (TermItemTypeDef.GROUP.getValue().equals(term.getTermType())) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText("更多");
				rightIcon.setImageResource(R.drawable.main_group_more_arrow);
				// The listener is set on the bar itself, not on the right button, so a tap
				// anywhere on the bar opens the list.
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatEvents.logEvent(getContext(),
								"click_main_more_group_btn_210");
						GroupListActivity.launch(getContext());
					}
				});
			} else if (TermItemTypeDef.TOPIC.getValue().equals(
					term.getTermType())) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText("更多");
				rightIcon.setImageResource(R.drawable.main_group_more_arrow);
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatEvents.logEvent(getContext(),
								"click_main_more_blog_btn_211");
						InformationsMainActivity.launch(getContext());
					}
				});
			} else if (TermItemTypeDef.PRIRADEX.getValue().equals(
					term.getTermType())) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText("更多");
				rightIcon.setImageResource(R.drawable.main_group_more_arrow);
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatEvents.logEvent(getContext(),
								"click_main_more_priradex_btn_220");
						TopicDetailActivity.launch(getContext(),
								70, 0L);
					}
				});
			} else if (TermItemTypeDef.BAO_TUOGUAN.getValue().equals(
					term.getTermType())) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText("更多");
				rightIcon.setImageResource(R.drawable.main_group_more_arrow);
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//展示包托管可供使用的商品列表
						StatEvents.logEvent(getContext(),
								"click_main_more_priradex_product_btn_255");
						PriradexMainActivity.start(getContext());
					}
				});
			} else if (TermItemTypeDef.SPOT_GOODS.getValue().equals(
					term.getTermType())) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText("更多");
				rightIcon.setImageResource(R.drawable.main_group_more_arrow);
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//展示实货可供使用的列表
						StatEvents.logEvent(getContext(),
								"click_main_more_ixdafen_btn_291");
						IxdaFenMainActivity.start(getContext());
					}
				});
			} else if (TermItemTypeDef.MARKET_PRICE.getValue().equals(
					term.getTermType())) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText("更多");
				rightIcon.setImageResource(R.drawable.main_group_more_arrow);
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//展示行情
						StatEvents.logEvent(getContext(),
								"click_main_more_market_btn_291");
						// The market view can only be switched when the bar sits directly in
						// MainActivity; in any other context a tap just logs the event.
						if (getContext() instanceof MainActivity) {
							((MainActivity) getContext())
									.showMarketSelected(false, 0);
						}
					}
				});
			} else if (TermItemTypeDef.DASHBOARD_ELECTRONIC_DISH.getValue()
					.equals(term.getTermType())) {
				// This left-icon change does not last, because the icon check after the branches
				// sets the visibility again.
				leftIcon.setVisibility(View.VISIBLE);
			} else if (TermItemTypeDef.DASHBOARD_SPOT_GOODS.getValue().equals(
					term.getTermType())) {
				leftIcon.setVisibility(View.VISIBLE);
			} else if (TermItemTypeDef.COIN.getValue()
					.equals(term.getTermType())) {
				// Coin, stamp, cover and other terms all share one handler that opens a product
				// list filtered by this term.
				bindGoodsCategory(term);
			} else if (TermItemTypeDef.STAMP.getValue().equals(
					term.getTermType())) {
				bindGoodsCategory(term);
			} else if (TermItemTypeDef.COVER.getValue().equals(
					term.getTermType())) {
				bindGoodsCategory(term);
			} else if (TermItemTypeDef.OTHER.getValue().equals(
					term.getTermType())) {
				bindGoodsCategory(term);
			} else if (TermItemTypeDef.HOT_MERCHANTS.getValue().equals(
					term.getTermType())) {
				leftIcon.setVisibility(View.VISIBLE);
			} else {
				rightButton.setVisibility(View.GONE);
				setOnClickListener(null);
			}
			// These steps run for every non-null term after its branch. The title always comes
			// from the term. The left icon is shown only when the term has an icon URL, which
			// overrides any visibility a branch set.
			leftText.setText(term.getTitle());
			if (!TextUtils.isEmpty(term.getIcon())) {
				ImageLoader.getInstance().displayImage(term.getIcon(), leftIcon,
						DisplayOptionsFactory.defaultIconOptions());
				leftIcon.setVisibility(View.VISIBLE);
			} else {
				leftIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the "more" label and arrow and makes a tap open the product list for this category.
	 * The term's id is passed through IntegerUtils.intOrZero, and its title is used both as the
	 * stat label and as the screen title.
	 */
	private void bindGoodsCategory(final Term term) {
		leftIcon.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("更多");
		rightIcon.setImageResource(R.drawable.main_group_more_arrow);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开分类展示实货商品列表
				StatEvents.logEventWithLabel(getContext(), "click_goods_category_290", term.getTitle());
				IxdaFenProductPagerByCategoryActivity.start(getContext(), IntegerUtils.intOrZero(term.getTermId()), term.getTitle());
			}
		});
	}

	/**
	 * Same as setTermWithDivider with the divider shown.
	 */
	public void setTerm(Term term) {
		setTermWithDivider(term, true);
	}
}
