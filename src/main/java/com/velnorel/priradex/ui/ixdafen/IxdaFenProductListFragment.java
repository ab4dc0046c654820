/*
 * Shows a paged list of spot goods and keeps its query in step with the user's choices. The
 * arguments choose one of two query modes. List type 3 queries by category id and sort direction.
 * Any other type queries by product meta id, with sort fields built from the filter bar. Both
 * modes share selectedOptions, a list of option-id/value-id pairs that the filter bar, the sidebar
 * event and a preset child category all merge into. Every change ends in resetPaging: a filter, a
 * search, or a publish, edit or delete event. resetPaging calls loadFromSource again with the
 * network-else-cache policy.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.os.Bundle;
import android.view.View;

import app.list.PageListFragment;
import app.store.StoreApi2;
import app.priradex.common.GoodsCategoryLoader;
import app.util.BooleanUtils;
import app.util.LongUtils;
import app.util.Logger;

import com.velnorel.priradex.model.BisFilterBtnModel;
import com.velnorel.priradex.model.eventBus.ChooseIxdaFenCategoryEvent;
import com.velnorel.priradex.model.eventBus.DeleteIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.EditIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.PublishIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.SearchProductChangeEvent;
import com.velnorel.priradex.widget.IxdaFenFilterView;
import com.zx.datamodels.common.entity.OrderBy;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;
import com.zx.datamodels.store.entity.AttributeOption;
import com.zx.datamodels.store.entity.ProductMeta;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import priradex.adapter.StoreProductAdapter;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 现货商品列表
 * 
 * 
 */
public class IxdaFenProductListFragment extends PageListFragment {

	/**
	 * Builds a category-mode list (type 3) for the given category id; the page index later decides
	 * the sort direction.
	 */
	public static IxdaFenProductListFragment newInstance(int pageIndex, long cateId) {

		IxdaFenProductListFragment fragment = new IxdaFenProductListFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("cur_page", pageIndex);
		bundle.putLong("extra_id", cateId);
		bundle.putInt("extra_type", 3);

		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Like newInstance, but also stores a parent option id and a child value id; when no meta is
	 * given, shouldLoadContent turns these into a preselected attribute option.
	 */
	public static IxdaFenProductListFragment newInstanceWithParents(int pageIndex, long cateId, long parentId, long childCateId) {

		IxdaFenProductListFragment fragment = new IxdaFenProductListFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("cur_page", pageIndex);
		bundle.putLong("extra_id", cateId);
		bundle.putLong("extra_parent_id", parentId);
		bundle.putLong("extra_child_id", childCateId);
		bundle.putInt("extra_type", 3);

		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * The mode comes from type; any type other than 3 queries by this meta, so the meta must be
	 * non-null for those types.
	 */
	public static IxdaFenProductListFragment newInstanceWithMeta(int pageIndex, int type, ProductMeta meta) {

		IxdaFenProductListFragment fragment = new IxdaFenProductListFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("cur_page", pageIndex);
		bundle.putInt("extra_type", type);

		bundle.putSerializable("extra_meta", meta);

		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Page index values are read as sort direction in shouldLoadContent: 0 leaves descOrder null,
	 * 1 sets it false, 2 sets it true.
	 */
	private final static int SORT_NONE = 0;
	private final static int SORT_ASC = 1;
	private final static int SORT_DESC = 2;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void searchKeywordChanged(SearchProductChangeEvent event) {
		// Only type 1 lists follow search changes; the new meta replaces the old one, and its
		// first-level category becomes cateId before the reload.
		if (listType == 1 && event != null && event.getProductMeta() != null) {
			productMeta = event.getProductMeta();
			if (productMeta != null) {
				cateId = LongUtils.longOrZero(productMeta.getCateLevel1());
			}
			resetPaging();
		}
	}

	/**
	 * Merges the sidebar's options into selectedOptions by option id: a nonzero value id replaces
	 * or adds the pair, and a zero value id removes it. For example, with {5→9} selected, an event
	 * with {5→0, 7→3} leaves {7→3}. A null option list changes nothing but still reloads.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void filter(ChooseIxdaFenCategoryEvent event) {
		if (event != null) {
			List<AttributeOption> options = event.getOptions();
			if (options != null) {
				for (int i = 0; i < options.size(); i++) {
					boolean needAdd = true;
					for (Iterator<AttributeOption> iterator = selectedOptions.iterator(); iterator.hasNext();) {
						AttributeOption attributeOption = iterator.next();
						if (attributeOption.getOptionId() == LongUtils.longOrZero(options.get(i).getOptionId())) {
							long valueId = LongUtils.longOrZero(options.get(i).getOptionValueId());
							if (valueId != 0) {
								attributeOption.setOptionValueId(valueId);
							} else {
								iterator.remove();
							}
							needAdd = false;
							// Option ids stay unique in selectedOptions, so the scan can stop at
							// the first match.
							break;
						}
					}
					if (needAdd) {
						long valueId = LongUtils.longOrZero(options.get(i).getOptionValueId());
						if (valueId != 0) {
							AttributeOption optionAdd = new AttributeOption();
							optionAdd.setOptionId(LongUtils.longOrZero(options.get(i).getOptionId()));
							optionAdd.setOptionValueId(valueId);
							selectedOptions.add(optionAdd);
						}
					}
				}
			}
			resetPaging();
		}
	}

	/**
	 * Deleting, publishing or editing a product reloads the list so it shows the change.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void deletedProduct(DeleteIxdaFenProductEvent event) {
		resetPaging();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void publishProduct(PublishIxdaFenProductEvent event) {
		resetPaging();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void editProduct(EditIxdaFenProductEvent event) {
		resetPaging();
	}

	private StoreProductAdapter productAdapter;

	/**
	 * 3 means category mode; 1 is meta mode that also follows search events; other values use meta
	 * mode.
	 */
	private int listType;

	private long childCateId;
	private long parentCateId;

	// 已选的属性筛选项
	private List<AttributeOption> selectedOptions = new ArrayList<AttributeOption>();

	private long cateId;
	private ProductMeta productMeta;
	/**
	 * Sort fields rebuilt from the filter bar on every change and sent only in meta mode.
	 */
	private List<OrderBy> orderBys = new ArrayList<OrderBy>();

	/**
	 * Sort direction sent by both queries; null for page index 0 or any value the switch does not
	 * match.
	 */
	private Boolean descOrder;

	@Override
	protected boolean shouldLoadContent() {
		super.shouldLoadContent();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Missing keys read as 0, so a list built by newInstance has no parent or child id.
			cateId = bundle.getLong("extra_id");
			childCateId = bundle.getLong("extra_child_id");
			parentCateId = bundle.getLong("extra_parent_id");
			Logger.logYoubiquan("initStatus, mChildCateId:" + childCateId, 2);

			listType = bundle.getInt("extra_type");

			productMeta = (ProductMeta) bundle.getSerializable("extra_meta");
			// A meta overrides the category id with its first-level category; only without a meta
			// does a nonzero child id become a preselected pair (parent id → child id).
			if (productMeta != null) {
				cateId = LongUtils.longOrZero(productMeta.getCateLevel1());
			} else {
				if (childCateId != 0) {
					AttributeOption attributeOption = new AttributeOption();
					attributeOption.setOptionId(LongUtils.longOrZero(parentCateId));
					attributeOption.setOptionValueId(LongUtils.longOrZero(childCateId));
					selectedOptions.add(attributeOption);
				}
			}

		}
		// Undone in onDestroy; the @Subscribe methods receive nothing until this line runs.
		EventBus.getDefault().register(this);
		switch (pageIndex) {
		case SORT_NONE:
			descOrder = null;
			break;
		case SORT_ASC:
			descOrder = false;
			break;
		case SORT_DESC:
			descOrder = true;
			break;
		}
		// Returns true regardless of the arguments, so content loads even without them.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ixdafen_product_list_fragment;
	}

	private IxdaFenFilterView filterView;

	@Override
	protected void findViews() {
		super.findViews();

		filterView = (IxdaFenFilterView) findViewByName("filter_view");

		// Category mode uses adapter type 1, meta mode type 2.
		int adapterType = listType == 3 ? 1 : 2;
		productAdapter = new StoreProductAdapter(getActivity(), adapterType, 2);
		listView.setAdapter(productAdapter);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		// Each filter change rebuilds orderBys from scratch, merges attribute choices into
		// selectedOptions, then reloads.
		filterView.setOnFilterChangedListener(new IxdaFenFilterView.OnFilterChangedListener() {
			@Override
			public void onFilterChanged(List<BisFilterBtnModel> filters) {
				if (filters != null) {
					orderBys.clear();
					for (int i = 0; i < filters.size(); i++) {
						// Type 1 items are sort buttons: order 0 adds nothing, order 2 sorts
						// descending, and any other nonzero order sorts ascending; for example,
						// price with order 2 gives product_price descending.
						if (filters.get(i).getType() == 1) {
							if (filters.get(i).getOrder() != 0) {
								OrderBy orderBy = new OrderBy();
								orderBy.setFieldName(filters.get(i).getOrderName());
								orderBy.setDescOrder(filters.get(i).getOrder() == 2);
								orderBys.add(orderBy);
							}
							continue;
						}
						boolean needAdd = true;
						for (Iterator<AttributeOption> iterator = selectedOptions.iterator(); iterator.hasNext();) {
							AttributeOption attributeOption = iterator.next();
							if (attributeOption.getOptionId() == LongUtils
									.longOrZero(filters.get(i).getGoodsOptionItem().getItemId())) {
								// A selected index of -1 clears the option and removes its pair;
								// otherwise the index picks the sub-option whose item id becomes
								// the value id.
								if (filters.get(i).getSelectedItem() != -1) {
									attributeOption.setOptionValueId(LongUtils.longOrZero(filters.get(i)
											.getGoodsOptionItem().getSubOptions().get(filters.get(i).getSelectedItem()).getItemId()));
								} else {
									iterator.remove();
								}
								needAdd = false;
								break;
							}
						}

						// A new pair is added only when something is selected, so cleared options
						// never enter the list.
						if (needAdd) {
							if (filters.get(i).getSelectedItem() != -1) {
								long valueId = LongUtils.longOrZero(filters.get(i).getGoodsOptionItem().getSubOptions()
										.get(filters.get(i).getSelectedItem()).getItemId());
								AttributeOption optionAdd = new AttributeOption();
								optionAdd.setOptionId(LongUtils.longOrZero(filters.get(i).getGoodsOptionItem().getItemId()));
								optionAdd.setOptionValueId(valueId);
								selectedOptions.add(optionAdd);
							}
						}
					}
				}

				resetPaging();
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		// The filter bar is built and shown only in meta mode; category mode hides it.
		if (listType != 3) {
			loadCategoryFilters();
			filterView.setVisibility(View.VISIBLE);
		} else {
			filterView.setVisibility(View.GONE);
		}
	}

	private void loadCategoryFilters() {
		// Builds the filter bar for cateId in this order: a price sort button, then a rating sort
		// button when the page index is nonzero (buyer rating for 1, seller rating for 2), then
		// one attribute button for each option marked filterable in the list.
		GoodsCategoryLoader.loadCategory(getActivity(), cateId, new GoodsCategoryLoader.CategoryCallback() {
			@Override
			public void onCategory(GoodsCategory category) {
				List<GoodsOptionItem> options = category.getCateOptions();
				List<BisFilterBtnModel> bisFilterBtnModels = new ArrayList<BisFilterBtnModel>();
				BisFilterBtnModel priceFilter = new BisFilterBtnModel();
				priceFilter.setTitle("价格");
				priceFilter.setOrderName("product_price");
				priceFilter.setType(1);
				bisFilterBtnModels.add(priceFilter);

				if (pageIndex != 0) {
					BisFilterBtnModel scoreFilter = new BisFilterBtnModel();
					scoreFilter.setTitle("评价");
					if (pageIndex == 1) {
						scoreFilter.setOrderName("buyer_review_avg");
					} else if (pageIndex == 2) {
						scoreFilter.setOrderName("seller_review_avg");
					}
					scoreFilter.setType(1);
					bisFilterBtnModels.add(scoreFilter);
				}

				for (int i = 0; i < options.size(); i++) {
					if(BooleanUtils.unboxBoolean(options.get(i).getFilterableInList())){
						BisFilterBtnModel filterBtnModel = new BisFilterBtnModel();
						filterBtnModel.setType(2);
						filterBtnModel.setGoodsOptionItem(options.get(i));
						bisFilterBtnModels.add(filterBtnModel);
					}
					
				}
				filterView.setFilterItems(bisFilterBtnModels);
			}
		});
	}

	@Override
	protected boolean isToolbarHidden() {

		return true;
	}

	@Override
	protected void resetPaging() {
		super.resetPaging();

		// A reset loads with the network-else-cache policy, while nextPage passes null instead.
		loadFromSource("network_else_cache");

	}

	@Override
	protected void nextPage() {
		super.nextPage();
		loadFromSource(null);
	}

	@Override
	protected void loadFromSource(String cacheUrl) {

		// Both queries share selectedOptions, descOrder and the paging position; only meta mode
		// sends orderBys, and it needs productMeta to be set.
		if (listType == 3) {
			StoreApi2.pullProducts(getActivity(), descOrder, cateId, 2, null, selectedOptions,
					pageNumber, startPos, cacheUrl, new ProductListByIdCallback(this, productAdapter, "没有现货信息",
							R.drawable.app_alert_common));
		} else {
			StoreApi2.pullProductsByMeta(getActivity(), LongUtils.longOrZero(productMeta.getProductMetaId()), orderBys, selectedOptions, descOrder,
					2, pageNumber, startPos, cacheUrl, new ProductListByMetaCallback(this,
							productAdapter, "没有现货信息", R.drawable.app_alert_common));
		}

	}

}
