/*
 * Builds a sidebar of attribute filters for one category and reports the user's picks as a
 * ChooseIxdaFenCategoryEvent on the default EventBus. Each option marked filterable in the sidebar
 * gets a row. The row's adapter lists an all item with id 0, followed by the option's sub-options.
 * A tap only records a pending choice. The confirm button commits every row and posts one option
 * per row. The all button resets every row to the all item and posts zero value ids, which the
 * list fragment treats as removal.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.inject.ViewInjector;
import app.util.BooleanUtils;
import app.util.LongUtils;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.ChooseIxdaFenCategoryEvent;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;
import com.zx.datamodels.store.entity.AttributeOption;

import org.greenrobot.eventbus.EventBus;

import ixdafen.adapter.CategoryOptionAdapter;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class IxdaFenRightMenuFragment extends BaseFragment {

	/**
	 * Parallel to checkedTextViews: row i's adapter and label share index i, and resetFilters
	 * relies on this.
	 */
	private List<CategoryOptionAdapter> filterAdapters = new ArrayList<CategoryOptionAdapter>();;

	@ViewInject("category_layout")
	private LinearLayout categoryContainer;

	@ViewInject("all_btn")
	private View allButton;

	@ViewInject("sure_btn")
	private View sureButton;

	private List<TextView> checkedTextViews = new ArrayList<TextView>();

	public static IxdaFenRightMenuFragment newInstance(GoodsCategory category) {

		IxdaFenRightMenuFragment fragment = new IxdaFenRightMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_goods_category", category);
		fragment.setArguments(bundle);

		return fragment;
	}

	private GoodsCategory category;

	@Override
	protected int getLayoutId() {
		return R.layout.ixdafen_search_goods_right_menu_layout;
	}

	@Override
	protected boolean shouldLoadContent() {

		if (getArguments() != null) {
			category = (GoodsCategory) getArguments().getSerializable("extra_goods_category");
		}

		// Without a category argument the fragment loads no content, so findViews can read
		// category directly.
		return category != null;
	}

	@Override
	protected void findViews() {

		ViewInjector.injectViews(this, rootView);
		if(!CollectionUtils.isEmpty(category.getCateOptions())) {
			for (int i = 0; i < category.getCateOptions().size(); i++) {
				if(BooleanUtils.unboxBoolean(category.getCateOptions().get(i).getFilterableInSidebar())){
					addFilterRow(category.getCateOptions().get(i));
				}
				
			}
		}

		
		
	}

	/**
	 * Drops uncommitted taps and sets each label back to its committed item's name, or blank when
	 * there is none.
	 */
	public void resetFilters() {
		for (int i = 0; i < filterAdapters.size(); i++) {
			filterAdapters.get(i).setPendingPosition(-1);
			filterAdapters.get(i).notifyDataSetChanged();
		}
		for (int i = 0; i < checkedTextViews.size(); i++) {
			GoodsOptionItem committedItem = filterAdapters.get(i).getCommittedItem();
			if (committedItem != null) {
				checkedTextViews.get(i).setText(committedItem.getItemName());
			} else {
				checkedTextViews.get(i).setText("");
			}
		}
	}

	private void addFilterRow(final GoodsOptionItem goodsOptionItem) {
		if (goodsOptionItem == null) {
			return;
		}

		View layout = layoutInflater.inflate(R.layout.ixdafen_row_goods_category_filter_layout, null);

		TextView cateNameTV = (TextView) layout.findViewById(R.id.cate_name_tv);
		final TextView checkedCateTv = (TextView) layout.findViewById(R.id.checked_cate_tv);
		CustomContainerGridLayout customContainerGridLayout = (CustomContainerGridLayout) layout
				.findViewById(R.id.cate_options_container);
		final CategoryOptionAdapter adapter = new CategoryOptionAdapter(getActivity());
		customContainerGridLayout.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
			@Override
			public void onItemClick(int pos) {
				// A tap only updates the label and the pending position; nothing is posted until
				// the confirm button.
				checkedCateTv.setText(adapter.getItem(pos).getItemName());
				adapter.setPendingPosition(pos);
				adapter.notifyDataSetChanged();
			}
		});

		filterAdapters.add(adapter);
		// The adapter keeps the parent option so that confirm and all can read its id as the
		// option id.
		adapter.setSelectedItem(goodsOptionItem);
		checkedTextViews.add(checkedCateTv);
		customContainerGridLayout.setAdapter(adapter);

		cateNameTV.setText(goodsOptionItem.getItemName());
		// The all item sits at position 0 with id 0, so committing it sends a value id of 0 and
		// clears that option.
		GoodsOptionItem allItem = new GoodsOptionItem();
		allItem.setItemId(0L);
		allItem.setItemName("全部");
		allItem.setSelected(true);
		adapter.addItem(allItem);
		adapter.addItems(goodsOptionItem.getSubOptions());
		adapter.notifyDataSetChanged();

		categoryContainer.addView(layout);

	}

	@Override
	protected void bindListeners() {
		allButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == allButton) {
			List<AttributeOption> options = new ArrayList<AttributeOption>();
			for (int i = 0; i < filterAdapters.size(); i++) {
				CategoryOptionAdapter adapter = filterAdapters.get(i);
				adapter.setPendingPosition(-1);
				// Position 0 is the all item added in addFilterRow.
				adapter.setCommittedPosition(0);
				adapter.notifyDataSetChanged();

				AttributeOption option = new AttributeOption();
				option.setOptionId(LongUtils.longOrZero(adapter.getSelectedItem().getItemId()));
				// A value id of 0 makes IxdaFenProductListFragment.filter remove this option
				// from its selection.
				option.setOptionValueId(0L);
				options.add(option);
			}
			for (int i = 0; i < checkedTextViews.size(); i++) {
				checkedTextViews.get(i).setText("");
			}

			EventBus.getDefault().post(new ChooseIxdaFenCategoryEvent(options));
		} else if (v == sureButton) {
			List<AttributeOption> options = new ArrayList<AttributeOption>();
			for (int i = 0; i < filterAdapters.size(); i++) {
				CategoryOptionAdapter adapter = filterAdapters.get(i);
				// Each row's pending tap is committed before its committed item is read.
				adapter.commitPendingPosition();
				AttributeOption option = new AttributeOption();
				option.setOptionId(LongUtils.longOrZero(adapter.getSelectedItem().getItemId()));
				// With no committed item the value id is 0, which removes the option from the
				// list's selection.
				if (adapter.getCommittedItem() != null) {
					option.setOptionValueId(LongUtils.longOrZero(adapter.getCommittedItem().getItemId()));
				} else {
					option.setOptionValueId(0L);
				}
				options.add(option);
			}
			// With no rows, a null option list is posted; the list fragment then keeps its
			// selection but still reloads.
			if(options.size() > 0){
				EventBus.getDefault().post(new ChooseIxdaFenCategoryEvent(options));
			}else{
				EventBus.getDefault().post(new ChooseIxdaFenCategoryEvent(null));
			}
			
		}
	}

}
