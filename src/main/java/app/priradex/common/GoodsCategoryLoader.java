/*
 * Fetches the full goods category list through StoreApi and hands callers either the whole list,
 * one category, or a category name matching an id. Each method makes its own request with the same
 * cache policy string, so none shares state, and results arrive later on the supplied callback.
 * When the response is not successful no callback is made, and a null callback is skipped.
 */
package app.priradex.common;

import android.content.Context;

import app.util.IntegerUtils;

import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;

import app.callback.ResponseCallback;
import app.store.StoreApi;

import java.util.List;

public class GoodsCategoryLoader {

	/**
	 * Calls back once for every entry whose id matches, since the loop does not break; if no entry
	 * matches or the list is empty, the callback never fires.
	 */
	public static void loadCategoryName(Context context,
			final long categoryId, final CategoryNameCallback callback) {

		StoreApi.getFullGoodsCategories(context, "cache_else_network",
				new ResponseCallback() {
					@Override
					protected void onSuccess(Object response) {
						handleResponse((DataResponse<List<GoodsCategory>>) response);
					}

					protected void handleResponse(
							DataResponse<List<GoodsCategory>> response) {
						if (response.success()) {
							List<GoodsCategory> goodsCategories = response
									.getData();
							if (!CollectionUtils.isEmpty(goodsCategories)) {
								for (int i = 0; i < goodsCategories.size(); i++) {
									// The entry's id is passed through IntegerUtils.intOrZero
									// before the comparison with the long categoryId.
									if (categoryId == IntegerUtils
											.intOrZero(goodsCategories.get(i)
													.getCateId())
											&& callback != null) {
										callback.onCategoryName(goodsCategories
												.get(i).getCateName());
									}
								}
							}

						}

					}
				});

	}

	/**
	 * On success the list is handed over as received, without an emptiness check, so the callback
	 * may get an empty or null list.
	 */
	public static void loadCategories(Context context,
			final CategoryListCallback callback) {

		StoreApi.getFullGoodsCategories(context, "cache_else_network",
				new ResponseCallback() {
					@Override
					protected void onSuccess(Object response) {
						handleResponse((DataResponse<List<GoodsCategory>>) response);
					}

					protected void handleResponse(
							DataResponse<List<GoodsCategory>> response) {
						if (response.success()) {
							List<GoodsCategory> goodsCategories = response
									.getData();
							if (callback != null) {
								callback.onCategories(goodsCategories);
							}
						}

					}
				});

	}

	/**
	 * Unlike loadCategoryName, stops at the first match, so at most one category is delivered.
	 */
	public static void loadCategory(Context context, final long categoryId,
			final CategoryCallback callback) {

		StoreApi.getFullGoodsCategories(context, "cache_else_network",
				new ResponseCallback() {
					@Override
					protected void onSuccess(Object response) {
						handleResponse((DataResponse<List<GoodsCategory>>) response);
					}

					protected void handleResponse(
							DataResponse<List<GoodsCategory>> response) {
						if (response.success()) {
							List<GoodsCategory> goodsCategories = response
									.getData();
							if (!CollectionUtils.isEmpty(goodsCategories)) {
								for (int i = 0; i < goodsCategories.size(); i++) {
									if (categoryId == IntegerUtils
											.intOrZero(goodsCategories.get(i)
													.getCateId())) {
										if (callback != null) {
											callback.onCategory(goodsCategories
													.get(i));
										}
										break;
									}
								}
							}

						}

					}
				});

	}

	public interface CategoryNameCallback {
		void onCategoryName(String categoryName);
	}

	public interface CategoryCallback {
		void onCategory(GoodsCategory category);
	}

	public interface CategoryListCallback {
		void onCategories(List<GoodsCategory> categories);
	}

}
