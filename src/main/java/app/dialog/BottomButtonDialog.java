/*
 * Shows a list of action buttons in a full-width dialog pinned to the bottom of the screen, with
 * an optional title, an optional header view and a cancel button that dismisses it. The
 * constructors only store the title, color, mode, buttons and header. onCreate inflates the
 * layout, looks up the views and calls setupViews, which creates the ButtonAdapter; it then sizes
 * and positions the window. The adapter renders each model through createItemView or
 * prepareButton, and both store the created view back into the model with setUiBtn. Row clicks
 * reach ButtonClickListener with header rows subtracted, and refresh or setButtons need onCreate
 * to have run first, because the adapter is created there.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.common.utils.DensityUtils;

import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出按钮
 */
public class BottomButtonDialog extends Dialog {
	/**
	 * 0 selects the icon-over-text item built by createItemView, and any other value selects
	 * ButtonView rows; the convenience constructors all pass 1.
	 */
	private int layoutMode;
	/**
	 * When non-null, this is the same list instance the adapter holds, so setButtons also changes
	 * what getButtonType and getButtonText read.
	 */
	private List<SlideFromBottomDialogButtonModel> buttons;
	private ListView buttonList;
	private ButtonAdapter adapter;
	private ButtonClickListener clickListener;
	private TextView titleView;
	private TextView cancelButton;
	private Resources resources;

	private int selectedIndex;
	private String title;
	private int titleColor;
	private View headerView;

	public BottomButtonDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public BottomButtonDialog(Context context, String title, int titleColor, List<SlideFromBottomDialogButtonModel> buttons,
	                          View headerView) {
		this(context, title, titleColor, buttons);
		this.headerView = headerView;
	}

	public BottomButtonDialog(Context context, String title, int titleColor, List<SlideFromBottomDialogButtonModel> buttons) {
		this(context, 1, title, buttons);
		this.titleColor = titleColor;
	}

	public BottomButtonDialog(Context context, String title, List<SlideFromBottomDialogButtonModel> buttons) {
		this(context, 1, title, buttons);
	}

	public BottomButtonDialog(Context context, List<SlideFromBottomDialogButtonModel> buttons) {
		this(context, 1, null, buttons);
	}


	public BottomButtonDialog(Context context, int layoutMode, String title, List<SlideFromBottomDialogButtonModel> buttons) {
		// The theme is looked up by name at runtime, and this chained constructor is the only
		// place a theme is applied for the other constructors.
		this(context, ResourceUtil.getStyleResource(context, "bottom_dialog"));
		this.layoutMode = layoutMode;
		this.buttons = buttons;
		if (title != null) {
			this.title = title;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(getContext(), "app_widget_generic_bottom_dialog"));
		this.titleView = ((TextView) findViewById(ResourceUtil.getIdResource(getContext(), "dialog_title_tv")));
		this.buttonList = ((ListView) findViewById(ResourceUtil.getIdResource(getContext(), "dialog_btn_box")));
		// A transparent cache hint and drawing-cache background stop the list from painting an
		// opaque color behind rows while it scrolls over the dialog background.
		this.buttonList.setCacheColorHint(0);
		this.buttonList.setDrawingCacheBackgroundColor(0);
		this.cancelButton = ((TextView) findViewById(ResourceUtil.getIdResource(getContext(), "dialog_cance_btn")));
		this.resources = getContext().getResources();
		setupViews();
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		// horizontalMargin is a fraction of the screen width, not pixels, so the 30 dp value is
		// divided by widthPixels; for example, 90 px on a 1080 px wide screen gives about 0.083.
		attributes.horizontalMargin = DensityUtils.dpToPx(getContext(), 30.0F)
				/ (float) this.resources.getDisplayMetrics().widthPixels;
		window.setAttributes(attributes);
		buttonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (BottomButtonDialog.this.clickListener != null) {
					int headerViewsCount = buttonList.getHeaderViewsCount();
					// Header rows occupy the first list positions, so subtracting them maps the
					// first button to 0 even when a header is present; a click on the header
					// itself arrives as -1.
					BottomButtonDialog.this.clickListener.onClickPb(position - headerViewsCount);
				}

			}
		});
	}

	private void setupViews() {
		// The title is read only here, during onCreate, so setTitleText has an effect only before
		// the dialog is first shown.
		if (this.title == null) {
			this.titleView.setVisibility(View.GONE);
		} else {
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText(this.title);
		}

		// titleColor is a color resource id, and 0 means none was given, which is the case for
		// every constructor without a color argument.
		if (titleColor != 0) {
			titleView.setTextColor(getContext().getResources().getColor(titleColor));
		}
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BottomButtonDialog.this.dismiss();
			}
		});
		adapter = new ButtonAdapter(buttons);
		// The header is added before setAdapter because older ListView releases reject headers
		// added after an adapter is set.
		if (headerView != null) {
			this.buttonList.addHeaderView(headerView);
		}
		this.buttonList.setAdapter(adapter);
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void setButtons(List<SlideFromBottomDialogButtonModel> buttons) {
		// The copy is taken before clearing because adapter.buttons may be the very list passed
		// in; clearing first would then empty the source and add nothing back.
		List<SlideFromBottomDialogButtonModel> newButtons = new ArrayList<SlideFromBottomDialogButtonModel>(buttons);
		adapter.buttons.clear();
		adapter.buttons.addAll(newButtons);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A new ButtonView is built on every call and bound to the model, with its icon drawn to the
	 * right of the text; a null model yields null.
	 */
	private SlideFromBottomDialogButtonModel prepareButton(SlideFromBottomDialogButtonModel grid) {
		TextView button;
		if (grid == null) {
			return null;
		}
		if (grid.getIcon() > 0) {
			button = this.new ButtonView(getContext(), grid.getIcon());
		} else {
			button = this.new ButtonView(getContext());
		}
		if (grid.getColorId() != 0) {
			button.setTextColor(this.resources.getColor(grid.getColorId()));
		}
		button.setText(grid.getText());
		button.setFocusable(false);
		grid.setUiBtn(button);
		return grid;
	}

	/**
	 * A fresh TextView is created on each call with no convertView reuse, showing white 12 sp text
	 * centered below an optional top icon.
	 */
	private View createItemView(SlideFromBottomDialogButtonModel grid, int position) {
		TextView view = null;
		if (grid != null) {
			view = new TextView(getContext());
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			// The icon goes above the text.
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
			view.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 3.0F));
			if (grid.getIcon() > 0) {
				view.setCompoundDrawablesWithIntrinsicBounds(0, grid.getIcon(), 0, 0);
			}
			view.setTextColor(this.resources.getColor(ResourceUtil.getColorResource(getContext(), "white")));
			view.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
			view.setText(grid.getText());
			view.setGravity(Gravity.CENTER);
			grid.setUiBtn(view);
		}
		return view;
	}

	/**
	 * When given null, it keeps its own empty list, so getCount returns 0 and the list shows no
	 * rows.
	 */
	class ButtonAdapter extends BaseAdapter {
		private List<SlideFromBottomDialogButtonModel> buttons = new ArrayList();

		public ButtonAdapter(List<SlideFromBottomDialogButtonModel> paramList) {
			if (paramList != null) {
				this.buttons = paramList;
			}
		}

		@Override
		public int getCount() {
			return this.buttons.size();
		}

		public SlideFromBottomDialogButtonModel getButton(int index) {
			return this.buttons.get(index);
		}

		@Override
		public Object getItem(int position) {
			return getButton(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Mode 0 shows an icon-on-top item, any other mode a centered text button
			if (layoutMode == 0) {
				view = createItemView(getButton(position), position);
			} else {
				FrameLayout convertViewFl;
				// A recycled row still holds the previous ButtonView, so its children are removed
				// before the newly built one is added; otherwise rows would stack buttons.
				if (view instanceof FrameLayout) {
					convertViewFl = (FrameLayout) view;
					convertViewFl.removeAllViews();
				} else {
					convertViewFl = new FrameLayout(getContext());
					view = convertViewFl;
					convertViewFl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
				}
				SlideFromBottomDialogButtonModel button = prepareButton(getButton(position));
				// Hidden buttons keep their row, but the child is GONE, so the wrap-content
				// FrameLayout collapses to no visible height.
				if (button.isVisible()) {
					button.getUiBtn().setVisibility(View.VISIBLE);
				} else {
					button.getUiBtn().setVisibility(View.GONE);
				}
				convertViewFl.addView(button.getUiBtn());
			}
			return view;
		}
	}


	private class ButtonView extends TextView {
		private WindowManager.LayoutParams layoutParams;

		public ButtonView(Context context) {
			this(context, 0);
		}

		/**
		 * A rightIconRes of 0 draws no compound drawable, which is what the one-argument
		 * constructor passes.
		 */
		public ButtonView(Context context, int rightIconRes) {
			super(context);
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.CENTER;
			// getDimensionPixelSize already returns pixels.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResourceUtil.getDimenResource(getContext(), "g_text_size_18sp")));
			setTextColor(getResources().getColor(ResourceUtil.getColorResource(getContext(), "blue")));
			setShadowLayer(0.1F, 0.5F, 0.5F, 0);
			setBackgroundColor(0);
			setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIconRes, 0);
			setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 3.0F));
			// 10 dp of vertical padding sets the touch height of each text row.
			setPadding(0, DensityUtils.dpToPx(context, 10.0F),
					0, DensityUtils.dpToPx(context, 10.0F));
		}
	}

	/**
	 * Returns this so it can be chained after construction.
	 */
	public BottomButtonDialog setClickListener(ButtonClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	public void setTitleText(String titleText) {
		this.title = titleText;
	}

	/**
	 * Returns -1 when no list was given or the index is outside 0..size-1, and otherwise returns
	 * the type of the model at that index.
	 */
	public int getButtonType(int index) {
		int type = -1;
		if (this.buttons != null) {
			if ((index >= 0) && (index < this.buttons.size())) {
				type = this.buttons.get(index).getType();
			} else {
				new IndexOutOfBoundsException("index 超过范围");
			}
		}
		return type;
	}

	/**
	 * Returns null for a missing list or an out-of-range index, and otherwise returns that model's
	 * text.
	 */
	public String getButtonText(int index) {
		String str = null;
		if (this.buttons != null) {
			if ((index >= 0) && (index < this.buttons.size())) {
				str = this.buttons.get(index).getText();
			} else {
				new IndexOutOfBoundsException("index 超过范围");
			}
		}

		return str;
	}


	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public interface ButtonClickListener {
		void onClickPb(int position);
	}

	public final int itemViewTypeCount = 3;
}
