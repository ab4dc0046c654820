/*
 * Shows the result of a priradex order, and depending on the open mode either lets the user enter
 * a delivered quantity, a remark and proof photos and submit them, or lets the buyer confirm the
 * result. initData loads the order detail, showOrder fills the views, and refreshAmounts derives
 * the money split from the quantity field, rerun by quantityWatcher on each edit. Submitting
 * validates the inputs, uploads the photo paths through ImageUploader, then sends the order with
 * the returned string. Confirming posts a buyer receipt. Both success paths broadcast
 * action_priradex_order_changed and finish the activity.
 */
package com.velnorel.priradex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.SendPicModel;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.photo.PhotoPreviewActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderProduct;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.photo.ui.SendPicAdapter;
import app.prefs.UserPrefs;
import cc.fentefen.youbiquan.R;
import app.store.StoreApi2;
import app.util.DialogFactory;
import app.util.DisplayOptionsFactory;
import app.util.ImageUploader;
import app.util.NumberFormatter;
import app.util.PhotoSelection;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen for the priradex result. openMode 0 lets the order be edited and submitted with proof
 * photos. Mode 1 is read-only. Mode 2 is read-only, but the order can be confirmed from it.
 */
public class PriradexTradingResultFragment extends
		DragSortFragment<SendPicModel> {

	private LayoutInflater inflater;
	/**
	 * Its keyboard listener, set in bindListeners, scrolls the remark field into view.
	 */
	@ViewInject("priradex_order_detail_main_view")
	private LinearLayoutFitSysWin detailMainView;
	@ViewInject("priradex_order_result_seller_remark_wrapper")
	private View sellerRemarkWrapper;
	@ViewInject("dragScrollView")
	private ScrollView dragScrollView;
	private Handler handler = new Handler();
	/**
	 * Set only by showOrder, so it stays null until the detail request succeeds, while
	 * refreshAmounts, calculateTotal and submitResult dereference it directly.
	 */
	private BizOrder order;
	@ViewInject("priradex_order_product_name")
	private TextView productNameView;
	@ViewInject("priradex_order_product_price")
	private TextView productPriceView;
	@ViewInject("priradex_order_product_quantity")
	private TextView productQuantityView;
	@ViewInject("priradex_order_delivery_quantity_tv")
	private EditText deliveryQuantityEdit;
	@ViewInject("priradex_order_result_seller_remark_tv")
	private EditText sellerRemarkEdit;
	@ViewInject("priradex_order_charge_fee")
	private TextView chargeFeeView;
	private SendPicAdapter photoAdapter;
	/**
	 * Caps the photo grid: appendAddPlaceholder adds the add tile only below this count, and the
	 * picker and preview are given the same limit.
	 */
	private int maxPhotoCount = 9;
	private int openMode;
	private long orderId;
	/**
	 * Used by both the permission or picker path and the preview, so handleActivityResult treats
	 * both results the same way.
	 */
	private static final int REQUEST_CODE_PHOTO = 100;
	/**
	 * Rebuilt on each submitDelivery from the adapter items that have a non-empty file, so the add
	 * tile is never uploaded.
	 */
	private List<String> uploadPaths = new ArrayList<String>();
	@ViewInject("priradex_order_refund_apply_button_wrapper")
	private View applyRefundButtonWrapper;
	@ViewInject("priradex_order_refund_apply_button")
	private TextView applyRefundButton;
	@ViewInject("priradex_order_buyer_confirm")
	private TextView buyerConfirmView;
	@ViewInject("priradex_upload_title")
	private TextView uploadTitleView;
	@ViewInject("priradex_upload_title_desc")
	private TextView uploadTitleDescView;
	/**
	 * Reset to null before each submission and then set from ImageUploader's onSuccess;
	 * submitResult stores it as the seller remark pictures.
	 */
	private String uploadedPicturesUrl;
	// 总计金额
	@ViewInject("priradex_order_total_tv")
	private TextView totalView;
	// 周转货款
	@ViewInject("priradex_order_delivery_turn_over_tv")
	private TextView turnOverView;
	// 返还给买家
	@ViewInject("priradex_order_refund_to_buyer_tv")
	private TextView refundToBuyerView;
	// 转给卖家
	@ViewInject("priradex_order_delivery_give_seller_tv")
	private TextView giveSellerView;
	@ViewInject("priradex_order_charge_rate_desc_tv")
	private TextView chargeRateDescView;
	@ViewInject("priradex_order_turn_over_wrapper")
	private View turnOverWrapper;
	@ViewInject("priradex_order_fee_wrapper")
	private View feeWrapper;
	/**
	 * Only the head goes through String.format, so the literal % in the tail is never parsed as a
	 * specifier; a rate of 2.5 gives (扣除2.5 followed by the tail unchanged.
	 */
	private static final String chargeRateFormatHead = "(扣除%.1f";
	private static final String chargeRateFormatTail = "%手续费,示例平台按照此金额给您打款,结算该订单)";

	public static PriradexTradingResultFragment newInstance(long orderId,
			int openMode) {
		PriradexTradingResultFragment fragment = new PriradexTradingResultFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("extra_order_id", orderId);
		bundle.putInt("extra_open_mode", openMode);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.priradex_order_trading_result_fragment;
	}

	@Override
	protected boolean isToolbarHidden() {
		return true;

	}

	@Override
	protected boolean shouldLoadContent() {
		// Without arguments, orderId stays 0 and openMode stays 0, the editable mode.
		Bundle bundle = getArguments();
		if (bundle != null) {
			orderId = bundle.getLong("extra_order_id");
			openMode = bundle.getInt("extra_open_mode");

		}

		return true;
	}

	@Override
	protected void findViews() {
		super.findViews();
		ViewInjector.injectViews(this, rootView);
		// offset is 5dp in pixels; prepareDragView pads the floating tile by it on each side.
		offset = DensityUtils.dpToPx(getActivity(), 5.0f);
		tableLayout.setSizes(screenWidth, -1, 5, 0);

		photoAdapter = new SendPicAdapter(this, true);
		tableLayout.setController(photoAdapter);
		// Mode 0 starts with a single ignored item, the add tile. onItemClicked treats it as a
		// request to pick photos, and the submit check sees it as the only item while no photo is
		// chosen.
		if (openMode == 0) {
			photoAdapter.setEditable(true);
			List<SendPicModel> photos = new ArrayList<SendPicModel>();
			SendPicModel photoItem = new SendPicModel();
			photoItem.setIgnored(true);
			photos.add(photoItem);
			photoAdapter.setItems(photos);
			applyRefundButtonWrapper.setVisibility(View.VISIBLE);
			applyRefundButton.setVisibility(View.VISIBLE);
		} else if (openMode == 1) {
			// Read-only mode hides the submit area and turns off dragging, so the photos can only
			// be viewed.
			applyRefundButtonWrapper.setVisibility(View.INVISIBLE);
			photoAdapter.setEditable(false);
			scrollView.setIsDragable(false);
			uploadTitleView.setText("托管结果凭证");
			uploadTitleDescView.setVisibility(View.GONE);
		} else if (openMode == 2) {
			// Mode 2 shows the confirm button, and showOrder later disables the two edit fields.
			applyRefundButtonWrapper.setVisibility(View.VISIBLE);
			buyerConfirmView.setVisibility(View.VISIBLE);
			uploadTitleView.setText("托管结果凭证");
			uploadTitleDescView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		// Only the confirm view is routed here through bindListeners; the submit button has its
		// own listener.
		if (v == buyerConfirmView) {
			// 确认结果
			if (openMode == 2) {
				DialogFactory
						.newAlertDialogBuilder(getActivity())
						.setTitle("确认")
						.setMessage("确认后,订单将被完成,相关款项将打给包托商")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										PriradexTradingResultFragment.this
												.showLoadingView();
										// order.getOrder() is read when the dialog button is
										// pressed, which relies on showOrder having already stored
										// the order.
										StoreApi2
												.confirmBuyerReceipt(
														getActivity(),
														order.getOrder(),
														new ResponseCallback() {

															@Override
															protected void onSuccess(
																	Object t) {
																handleResponse((Response) t);
															}

															protected void handleResponse(
																	Response response) {
																// The reply can arrive after the fragment is
																// detached, and returning early keeps the null
																// activity from being used.
																if (getActivity() == null) {
																	return;
																}

																if (response
																		.getCode() == 0) {
																	DialogFactory
																			.newAlertDialogBuilder(
																					getActivity())
																			.setTitle(
																					"确认包托结果成功")
																			.setMessage(
																					response.getMsg())
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {

																						@Override
																						public void onClick(
																								DialogInterface dialog,
																								int which) {
																							LocalBroadcastManager
																									.getInstance(
																											getActivity())
																									.sendBroadcast(
																											new Intent(
																													"action_priradex_order_changed"));
																							// The comment screen opens only when the order has
																							// products, and then for the first product only; in
																							// every case the activity then finishes with
																							// RESULT_FIRST_USER.
																							if (order != null
																									&& order.getOrder() != null
																									&& !CollectionUtils
																											.isEmpty(order
																													.getOrder()
																													.getOrderProducts())) {
																								PriradexOrderCommentActivity
																										.start(getActivity(),
																												2,
																												orderId,
																												order.getOrder()
																														.getOrderProducts()
																														.get(0)
																														.getOrderProductId(),
																												order.getOrder()
																														.getOrderProducts()
																														.get(0)
																														.getProductName());
																							}

																							getActivity()
																									.setResult(
																											Activity.RESULT_FIRST_USER);
																							getActivity()
																									.finish();
																						}
																					})
																			.show();
																} else {
																	DialogFactory
																			.newAlertDialogBuilder(
																					getActivity())
																			.setTitle(
																					"确认包托结果失败")
																			.setMessage(
																					response.getMsg())
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {

																						@Override
																						public void onClick(
																								DialogInterface dialog,
																								int which) {

																						}
																					})
																			.show();

																}
															}

															@Override
															protected void onFinish() {
																// Runs on success and failure alike, so the loading
																// view is always hidden.
																hideLoadingView();
															}

														});
									}
								}).show();

			}
		}
	}

	@Override
	protected void bindListeners() {

		super.bindListeners();
		detailMainView
				.setOnkeyboardShowListener(new OnKeyboardShowListener() {

					@Override
					public void onKeyboardShow(boolean visible) {

						// If the keyboard opens while the remark field has focus, the wrapper's
						// top is read at once and the scroll to it is posted through handler
						// instead of run inline. If the keyboard closes with focus still there,
						// the view scrolls back to the top.
						if (visible && sellerRemarkEdit.isFocused()) {
							final int top = sellerRemarkWrapper.getTop();
							handler.post(new Runnable() {

								@Override
								public void run() {
									dragScrollView.scrollTo(0, top);
								}
							});
						} else if (sellerRemarkEdit.isFocused()) {
							dragScrollView.fullScroll(ScrollView.FOCUS_UP);
						}
					}
				});
		// The watcher also fires for the setText calls in showOrder, which run after order is set,
		// so the amounts are filled on load.
		deliveryQuantityEdit.addTextChangedListener(quantityWatcher);
		applyRefundButton.setOnClickListener(submitClickListener);
		buyerConfirmView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showLoadingView();
		loadOrder();
	}

	private void loadOrder() {
		StoreApi2.pullOrderDetail(getActivity(), orderId, new ResponseCallback() {

			@Override
			protected void onSuccess(Object t) {
				handleOrderResponse((DataResponse<BizOrder>) t);
			}

			@Override
			protected void onFinish() {
				hideLoadingView();
			}

			protected void handleOrderResponse(DataResponse<BizOrder> response) {
				// Only a successful response reaches showOrder; otherwise only the loading view is
				// hidden and the fields stay empty.
				if (response.success()) {
					showOrder(response.getData());
				}
			}
		});
	}

	protected void showOrder(BizOrder bizOrder) {
		if (getActivity() == null || bizOrder == null) {
			return;
		}
		this.order = bizOrder;
		Order o = order.getOrder();
		if (openMode == 1) {
			deliveryQuantityEdit.setEnabled(false);
			sellerRemarkEdit.setEnabled(false);
			applyRefundButton.setVisibility(View.INVISIBLE);
		}
		if (openMode == 2) {
			deliveryQuantityEdit.setEnabled(false);
			sellerRemarkEdit.setEnabled(false);
		}

		// The turnover and fee rows are hidden when the logged-in user owns the order or when the
		// order is PAY_YOUSELF. The amounts behind them are still computed.
		Long userId = UserPrefs.getUserId(getContext());

		if ((userId != null && userId.equals(o.getUserId()))) {
			turnOverWrapper.setVisibility(View.GONE);
			feeWrapper.setVisibility(View.GONE);
		}
		if (o.getOrderType().equals(Order.OrderTypeDef.PAY_YOUSELF)) {
			turnOverWrapper.setVisibility(View.GONE);
			feeWrapper.setVisibility(View.GONE);
		}
		String s = String.format(chargeRateFormatHead, o.getChargeRate())
				+ chargeRateFormatTail;
		chargeRateDescView.setText(s);
		// Only the first order product is shown, and it feeds every amount calculation.
		OrderProduct product = o.getOrderProducts().get(0);
		productNameView.setText(product.getProductName());
		productPriceView.setText(String.valueOf(product.getProductPrice()));
		productQuantityView.setText(String
				.valueOf(product.getProductQuantity()));
		chargeFeeView.setText(String.valueOf(o.getChargeFee()));
		// A saved delivery quantity takes priority; otherwise the ordered quantity is prefilled,
		// so 10 ordered with none delivered shows 10.
		if (product.getDeliveryQuanlity() != null) {
			deliveryQuantityEdit.setText(String.valueOf(product
					.getDeliveryQuanlity()));
		} else {
			deliveryQuantityEdit.setText(String.valueOf(product
					.getProductQuantity()));
		}
		sellerRemarkEdit.setText(o.getSellerRemark());
		refreshAmounts();

		// Stored pictures come as one comma-separated string, and each piece becomes a photo item.
		// In mode 0 an add tile is appended while there is room, and the same paths are added to
		// the static PhotoSelection list.
		String sellerRemarkPictures = o.getSellerRemarkPictures();
		if (!TextUtils.isEmpty(sellerRemarkPictures)) {
			String[] pictures = sellerRemarkPictures.split(",");
			List<SendPicModel> photos = new ArrayList<SendPicModel>();
			for (int i = 0; i < pictures.length; i++) {
				SendPicModel picModel = new SendPicModel();
				picModel.setFile(pictures[i]);
				photos.add(picModel);
			}
			if (openMode == 0) {
				appendAddPlaceholder(photos);
			}
			photoAdapter.setItems(photos);
			PhotoSelection.selectedPhotos
					.addAll(new ArrayList<>(Arrays.asList(pictures)));
		}
	}

	protected void refreshAmounts() {
		// Splits the total by delivered value. Turnover is quantity × price, refund is total −
		// turnover, and seller = total − refund − fee, which reduces to turnover − fee. With total
		// 100, price 8, quantity 10 and fee 2, this gives turnover 80, refund 20 and seller 78.
		Order o = order.getOrder();
		// 总计
		totalView.setText(NumberFormatter.formatBigDecimal(o.getOrderTotal()));
		// 周转货款
		turnOverView.setText(NumberFormatter
				.formatPlainTwoDecimals(calculateTotal()));
		// 返回给买家
		refundToBuyerView.setText(NumberFormatter
				.formatPlainTwoDecimals(o.getOrderTotal().doubleValue()
						- calculateTotal()));
		// 转给卖家
		double giveAmount = o.getOrderTotal().doubleValue()
				- (o.getOrderTotal().doubleValue() - calculateTotal())
				- o.getChargeFee().doubleValue();
		giveSellerView.setText(NumberFormatter.formatPlainTwoDecimals(giveAmount));
		//周转货款大于下单金额，禁用提交结果按钮
		if (calculateTotal()>o.getOrderTotal().doubleValue()) {
			applyRefundButton.setEnabled(false);
		}
		else{
			applyRefundButton.setEnabled(true);
		}
	}

	/**
	 * 根据数量计算总金额
	 */
	private Double calculateTotal() {

		// Parses the quantity text as an integer and multiplies it by the first product's price;
		// the watcher calls this only for non-empty text.
		return Integer.valueOf(deliveryQuantityEdit.getText().toString())
				* order.getOrder().getOrderProducts().get(0).getProductPrice();

	}

	private TextWatcher quantityWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text is skipped, so clearing the field leaves the last amounts on screen.
			if (!StringUtils.isEmpty(s.toString())) {
				refreshAmounts();
			}
		}
	};

	/**
	 * Besides checking, copies the edited quantity and remark into the order so that submitResult
	 * sends them. It returns an empty string unless order is null, and only an empty result lets
	 * submitDelivery run.
	 */
	private String validateOrder() {
		String errorMessage = "";
		if (order == null) {
			errorMessage = "订单不存在";
		} else {
			Integer deliveryQuantity = Integer.valueOf(deliveryQuantityEdit
					.getText().toString());
			Order o = order.getOrder();
			OrderProduct product = o.getOrderProducts().get(0);
			product.setDeliveryQuanlity(deliveryQuantity);
			order.getOrder().setSellerRemark(sellerRemarkEdit.getText().toString());

		}
		return errorMessage;
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Checks run in order: empty quantity, non-positive quantity, then a list of size one.
			// Because a single photo always gets a tile appended, size one means only the add tile
			// is present.
			if (StringUtils.isEmpty(deliveryQuantityEdit.getText().toString())) {
				loadingDialog.showError("入库数量必须填写");

			} else if (Integer.valueOf(deliveryQuantityEdit.getText()
					.toString()) <= 0) {
				loadingDialog.showError("入库数量必须大于0");
			} else if (photoAdapter.getItems().size() == 1) {
				loadingDialog.showError("请上传包托管结果凭证图片");

			} else {
				DialogFactory
						.newAlertDialogBuilder(getActivity())
						.setTitle("确认提交包托结果么")
						.setMessage("")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (StringUtils.isEmpty(validateOrder())) {
											submitDelivery();
										} else {
											DialogFactory
													.newAlertDialogBuilder(
															getActivity())
													.setTitle("订单信息错误")
													.setMessage("")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																}
															}).show();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		}
	};

	@Override
	protected View createDragView() {
		// The floating copy uses the same item layout as the grid tiles.
		inflater = LayoutInflater.from(getActivity());
		View itemView = inflater.inflate(
				R.layout.app_send_view_photo_item, null);
		return itemView;
	}

	@Override
	protected void prepareDragView(View mDragView,
			ViewAttr<SendPicModel> attr, WindowManager.LayoutParams layoutParams) {
		// The floating tile is the source tile plus offset on each side: a 200px tile with offset
		// 10 becomes 220px wide.
		layoutParams.width = attr.getView().getWidth() + 2 * offset;
		layoutParams.height = tableLayout.itemHeight + 2 * offset;
		ImageView photoImageView = (ImageView) mDragView
				.findViewById(R.id.photo_iv);
		if (attr.getModel().getFile() != null
				&& attr.getModel().getFile().startsWith("http")) {
			ImageLoader.getInstance().displayImage(
					attr.getModel().getFile(),
					photoImageView,
					DisplayOptionsFactory.grayPlaceholderOptions());
		} else {
			ImageLoader.getInstance().displayImage(
					"file://" + attr.getModel().getFile(),
					photoImageView,
					DisplayOptionsFactory.grayPlaceholderOptions());
		}
	}

	@Override
	protected void onItemMoved(int originalIndex, int currentIndex) {
	}

	@Override
	protected void onItemPressed(View attrView) {
	}

	@Override
	protected void resetItemView(View attrView) {
	}

	@Override
	protected void onItemClicked(int pos, View v) {
		if (openMode == 1) {

			ArrayList<ImageModel> imageItems = new ArrayList<ImageModel>();
			for (int i = 0; i < photoAdapter.getItems().size(); i++) {
				ImageModel imageModel = new ImageModel();
				String url = photoAdapter.getItems().get(i).getFile();
				if (!TextUtils.isEmpty(url)) {
					if (url.startsWith("http")) {
						imageModel.setUrl(url);
					} else {
						imageModel.setUrl("file://" + url);
					}
				}
				imageItems.add(imageModel);
			}
			ShowPicsActivity.startWithList(getActivity(), imageItems, pos, null);
		} else {
			SendPicModel item = photoAdapter.getItem(pos);
			// In the editable modes, the add tile asks for photo permissions with the cap and
			// request code. A real photo opens the preview with only the non-empty paths.
			if (item.isIgnored()) {
				BaseActivity activity = (BaseActivity) getActivity();
				// 查看权限
				activity.checkPhotoPermissions(activity, this.maxPhotoCount,
						REQUEST_CODE_PHOTO);
			} else {
				ArrayList<String> imageItems = new ArrayList<String>();
				for (int i = 0; i < photoAdapter.getItems().size(); i++) {
					String url = photoAdapter.getItems().get(i).getFile();
					if (!TextUtils.isEmpty(url)) {
						imageItems.add(url);
					}
				}
				PhotoPreviewActivity.start(getActivity(), imageItems, pos,
						maxPhotoCount, REQUEST_CODE_PHOTO);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker or preview result replaces the whole list instead of appending to it, and in
		// mode 0 the add tile is appended again. An empty result only refreshes the adapter.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_PHOTO && data != null) {
				List<String> selectedPhotos = (List<String>) data
						.getSerializableExtra("result_photos");
				if (!CollectionUtils.isEmpty(selectedPhotos)) {
					List<SendPicModel> photos = new ArrayList<SendPicModel>();
					for (int i = 0; i < selectedPhotos.size(); i++) {
						SendPicModel photoItem = new SendPicModel();
						photoItem.setFile(selectedPhotos.get(i));
						photos.add(photoItem);
					}
					if (openMode == 0) {
						appendAddPlaceholder(photos);
					}
					photoAdapter.setItems(photos);
				} else {
					photoAdapter.notifyChanged();
				}
			}
		}
	}

	private void appendAddPlaceholder(List<SendPicModel> photos) {
		// Adds the tile when the list is empty, or when it holds 1 to 8 items and the last one is
		// not already a tile; 3 photos become 4 items, and 9 photos get no tile.
		if (photos.size() == 0
				|| (photos.size() > 0 && photos.size() < maxPhotoCount && !photos
						.get(photos.size() - 1).isIgnored())) {
			SendPicModel ignoredItem = new SendPicModel();
			ignoredItem.setIgnored(true);
			photos.add(ignoredItem);
		}

	}

	@Override
	public void onDestroy() {
		// selectedPhotos is static, outlives this fragment and was added to in showOrder, so it is
		// emptied when the fragment is destroyed.
		super.onDestroy();
		// 清空已选择的图片
		PhotoSelection.selectedPhotos.clear();

	}

	private void submitDelivery() {
		if (order != null) {
			loadingDialog.showLoading("提交中..");
			// Upload state is reset on each attempt, so a retry sends every path again and starts
			// from a null result.
			uploadPaths.clear();
			uploadedPicturesUrl = null;
			List<SendPicModel> photoItems = photoAdapter.getItems();
			// With items present, submitResult runs only from the uploader's onSuccess, and an
			// upload error stops the submission. With an empty adapter the order is submitted at
			// once with null pictures.
			if (!CollectionUtils.isEmpty(photoItems)) {
				for (int i = 0; i < photoItems.size(); i++) {
					if (!TextUtils.isEmpty(photoItems.get(i).getFile())) {
						uploadPaths.add(photoItems.get(i).getFile());
					}
				}
				ImageUploader uploader = new ImageUploader();
				uploader.uploadAll(getActivity(), uploadPaths,
						"priradex",
						new ImageUploader.UploadCallback() {

							@Override
							public void onSuccess(String urls) {

								uploadedPicturesUrl = urls;
								submitResult();
							}

							@Override
							public void onError() {
								loadingDialog.showError("上传图片失败");
							}
						});
			} else {
				submitResult();
			}

		}
	}

	/**
	 * 提交结果
	 */
	private void submitResult() {
		// Overwrites the remark pictures with the upload result, which stays null when nothing was
		// uploaded.
		order.getOrder().setSellerRemarkPictures(uploadedPicturesUrl);
		StoreApi2.uploadBaotuoResult(getActivity(), order.getOrder(),
				new ResponseCallback() {

					@Override
					protected void onSuccess(Object t) {
						handleResponse((Response) t);

					}

					protected void handleResponse(Response response) {
						if (response.getCode() == 0) {
							if (!TextUtils.isEmpty(response.getMsg())) {
								loadingDialog.showSuccess(response.getMsg());
							} else {
								loadingDialog.showSuccess("提交成功");
							}
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(
											new Intent(
													"action_priradex_order_changed"));

							// After finish() the detail screen is started for the same order,
							// using the activity reference still held.
							getActivity().setResult(
									Activity.RESULT_FIRST_USER);
							getActivity().finish();
							PriradexOrderDetailActivity.start(getActivity(),
									order.getOrder().getOrderId());

						} else {
							loadingDialog.showError(response.getMsg());
						}

					}

					@Override
					protected void onError(VolleyError error) {
						// The base error handling runs first, then the generic failure message is
						// shown.
						super.onError(error);
						loadingDialog.showError("提交失败");
					}

				});
	}
}
