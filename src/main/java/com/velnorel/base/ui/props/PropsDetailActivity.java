/*
 * Shows one props group fetched by id, lets the user pick a props item and one of its prices, and
 * places and pays an order for that price. The launch extras carry the group id, plus the object
 * type and id that the order is placed against. loadData fetches the group, and bindPropsGroup
 * fills the header and both adapters. The selected positions in the two adapters hold the
 * selection state, and selectPrice keeps the price label and buy button in step with them. Buying
 * opens a tip dialog: confirming pays by coin or Alipay, and dismissing it cancels the order.
 */
package com.velnorel.base.ui.props;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;

import app.util.IntentThrottle;
import app.util.ByteUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.StatEvents;
import app.util.ViewUtils;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.eventBus.BuyPropsSuccessEvent;
import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.base.widget.pullToRefresh.base.RefreshableListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Props;
import com.zx.datamodels.store.entity.PropsGroupBo;
import com.zx.datamodels.store.entity.PropsOrder;
import com.zx.datamodels.store.entity.PropsPrice;

import app.props.PropsAdapter;
import app.props.PropsPriceAdapter;

import app.prefs.UserPrefs;

import app.dialog.PropsBuyingTipDialog;

import app.login.LoginManager;

import app.pay.AlipayPayer;
import app.pay.AlipayResult;

import api.ApiEndpoints;

import app.inject.ViewInjector;

import cc.fentefen.youbiquan.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 道具详情的Activity
 * 
 *
 */
public class PropsDetailActivity extends ListBaseActivity {

	/**
	 * Read from the launch extras in shouldInit, where a missing extra becomes 0; buyProps returns
	 * at once when objType or objId is 0.
	 */
	private long propsGroupId;
	private int objType;
	private long objId;
	/**
	 * Last group returned by a successful response; it stays null until then, and the click
	 * listeners ignore input while it is null.
	 */
	private PropsGroupBo propsGroup;

	/**
	 * These fields are injected from the inflated header view in initView, so they are null until
	 * that call.
	 */
	@ViewInject("props_group_iv")
	private ImageView iconView;
	@ViewInject("props_group_name_tv")
	private TextView nameView;
	@ViewInject("props_group_intr_tv")
	private TextView introView;
	@ViewInject("category_info_layout")
	private View categoryInfoLayout;
	@ViewInject("props_category_layout")
	private View categoryLayout;
	@ViewInject("category_icon")
	private ImageView categoryIcon;
	@ViewInject("category_name")
	private TextView categoryName;
	@ViewInject("props_intr_tv")
	private TextView propsIntroView;
	@ViewInject("category_container")
	private CustomContainerGridLayout categoryContainer;
	@ViewInject("gold_tv")
	private TextView goldView;
	@ViewInject("alert_tv")
	private TextView alertView;

	/**
	 * Looked up through the activity's findViewById before the header is attached; selectPrice
	 * writes the selected price's credit into it.
	 */
	private TextView goldTextView;

	private View bottomBarLayout;
	private View buyButton;
	private View headerView;

	private PropsAdapter categoryAdapter;
	private PropsPriceAdapter priceAdapter;

	/**
	 * Runs the delayed close after a payment; onDestroy clears its queue so a destroyed activity
	 * does not post the event or finish.
	 */
	private Handler handler = new Handler();

	/**
	 * The extra keys must match the ones shouldInit reads back.
	 */
	public static void start(final Context context, final long propsGroupId, final int objType,
			final long objId) {

		Intent intent = new Intent(context, PropsDetailActivity.class);
		intent.putExtra("extra_propsgroup_id", propsGroupId);
		intent.putExtra("extra_obj_type", objType);
		intent.putExtra("extra_obj_id", objId);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected boolean shouldInit() {
		propsGroupId = getIntent().getLongExtra("extra_propsgroup_id", 0);
		objType = getIntent().getIntExtra("extra_obj_type", 0);
		objId = getIntent().getLongExtra("extra_obj_id", 0);
		return true;
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		toolbar.setTitle("道具");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.app_activity_props_detail;
	}

	@Override
	protected boolean hasFooter() {
		return false;
	}

	@Override
	protected void initView() {
		super.initView();

		// 初始化header和footer
		headerView = LayoutInflater.from(PropsDetailActivity.this).inflate(
				R.layout.include_props_headview, null);

		// Must run before any injected field is used below, such as goldView or categoryContainer.
		ViewInjector.injectViews(PropsDetailActivity.this, headerView);

		bottomBarLayout = findViewById(R.id.bottom_btn_layout);
		goldTextView = (TextView) findViewById(R.id.gold_tv);
		buyButton = findViewById(R.id.buy_btn);
		// Stays disabled until selectPrice picks a price in a buyable group that the user does not
		// already hold.
		buyButton.setEnabled(false);
		// payByCoin lowers this same preference after a coin purchase.
		goldView.setText("(可用邮币" + String.valueOf(UserPrefs.getInt(this, "pref_coin")) + ")");

		// The header is not selectable, and the price rows share the list with it.
		pullListView.addHeaderView(headerView, null, false);

		categoryAdapter = new PropsAdapter(this);
		categoryContainer.setAdapter(categoryAdapter);

		priceAdapter = new PropsPriceAdapter(this);
		pullListView.setAdapter(priceAdapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		pullListView.setOnUpdateTask(new RefreshableListView.OnUpdateListener() {
			@Override
			public void onRefreshFinished() {

			}

			@Override
			public void onRefresh() {
				// A pull refresh bypasses the cache, while the first load in loadData accepts
				// cached data.
				loadPropsGroup("network_only");
			}
		});

		pullListView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
			@Override
			public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Clicking the price that is already selected does nothing.
				if (position != priceAdapter.getSelectedPosition() && propsGroup != null) {
					PropsPrice price = priceAdapter.getItem(position);
					selectPrice(price, position);

					priceAdapter.notifyDataSetChanged();
				}
			}
		});

		categoryContainer.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The position indexes the group's props list directly, because bindPropsGroup
				// gives categoryAdapter that same list.
				if (categoryAdapter.getSelectedPosition() == position || propsGroup == null) {
					return;
				}

				Props props = propsGroup.getPropsGroup().getProps().get(position);
				if (props != null) {
					ViewUtils.setTextOrHide(propsIntroView, props.getPropsFunction());
				} else {
					propsIntroView.setVisibility(View.GONE);
				}

				categoryAdapter.setSelectedPosition(position);
				categoryAdapter.notifyDataSetChanged();

				List<PropsPrice> propPrices = props.getPropPrices();
				priceAdapter.clearItems();
				// Choosing a props item resets the selection to its first price, or clears the
				// price and disables buying when it has none.
				if (!CollectionUtils.isEmpty(propPrices)) {
					priceAdapter.setItems(propPrices);
					selectPrice(propPrices.get(0), 0);
				} else {
					selectPrice((PropsPrice) null, 0);
				}
				priceAdapter.notifyDataSetChanged();
			}
		});

		// Before the first draw, pads the list bottom by the bar's measured height so the last
		// rows can scroll clear of the bar. The listener removes itself, so this runs only once.
		bottomBarLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				bottomBarLayout.getViewTreeObserver().removeOnPreDrawListener(this);

				pullListView.setPadding(0, 0, 0, bottomBarLayout.getHeight());
				pullListView.setClipToPadding(false);
				return true;
			}
		});

		buyButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		showLoading();
		loadPropsGroup("network_else_cache");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	private void loadPropsGroup(final String cachePolicy) {
		// Only a successful response replaces propsGroup; a failed one leaves the earlier data on
		// screen, and onFinish hides loading in both cases.
		ApiEndpoints.pullPropsGroupById(PropsDetailActivity.this, propsGroupId, cachePolicy, new ResponseCallback() {
			@Override
			protected void onSuccess(Object responseEntity) {
				handleResponse((DataResponse<PropsGroupBo>) responseEntity);
			}

			protected void handleResponse(DataResponse<PropsGroupBo> response) {
				if (response.success()) {
					propsGroup = response.getData();
					bindPropsGroup();
				}
			}

			@Override
			protected void onFinish() {
				hideLoading();
				pullListView.finishLoadMore();
			}
		});
	}

	/**
	 * With one props item, the category picker is hidden and that item's prices show with the
	 * first one selected. With several items, the picker shows and the price list stays empty
	 * until an item is clicked. With none, buying stays disabled.
	 */
	private void bindPropsGroup() {
		if (propsGroup != null) {
			StatEvents.logEventWithLabel(activity, "click_props_detail_275",
					propsGroup.getPropsGroup().getPropsGroupName());
			ImageLoader.getInstance().displayImage(propsGroup.getPropsGroup().getPropsIcon(), iconView,
					DisplayOptionsFactory.grayRoundOptions());
			nameView.setText(propsGroup.getPropsGroup().getPropsGroupName());
			introView.setText(propsGroup.getPropsGroup().getPropsDesc());

			if (propsGroup.isBuyable()) {
				alertView.setVisibility(View.GONE);
			} else {
				alertView.setText(propsGroup.getBuyableAfterStr());
				alertView.setVisibility(View.VISIBLE);
			}

			categoryAdapter.clearItems();
			// -1 means no props item is chosen; buyProps then logs only the group name.
			categoryAdapter.setSelectedPosition(-1);
			List<Props> props = propsGroup.getPropsGroup().getProps();

			priceAdapter.clearItems();
			if (!CollectionUtils.isEmpty(props)) {
				if (props.size() == 1) {
					categoryLayout.setVisibility(View.GONE);
					List<PropsPrice> propPrices = props.get(0).getPropPrices();
					if (!CollectionUtils.isEmpty(propPrices)) {
						selectPrice(propPrices.get(0), 0);
						priceAdapter.setItems(propPrices);
					} else {
						selectPrice((PropsPrice) null, 0);
					}
				} else {

					// Two props give 2 columns, and three or more give 3.
					if (props.size() < 3) {
						categoryContainer.setColumnCount(2);
					} else {
						categoryContainer.setColumnCount(3);
					}

					// Up to three items fit in one row, so the label is centred vertically; four
					// or more wrap onto more rows, so the label moves to the top with a 10 dp
					// margin.
					if (props.size() <= 3) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) categoryInfoLayout.getLayoutParams();
						layoutParams.topMargin = 0;
						layoutParams.gravity = Gravity.CENTER_VERTICAL;

						categoryInfoLayout.setLayoutParams(layoutParams);
					} else {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) categoryInfoLayout.getLayoutParams();
						layoutParams.topMargin = DensityUtils.dpToPx(activity, 10.0F);
						layoutParams.gravity = Gravity.TOP;

						categoryInfoLayout.setLayoutParams(layoutParams);
					}

					categoryLayout.setVisibility(View.VISIBLE);
					categoryAdapter.setItems(props);
					categoryName.setText(propsGroup.getPropsGroup().getGroupAttr());

					ImageLoader.getInstance().displayImage(propsGroup.getPropsGroup().getGroupAttrIcon(), categoryIcon,
							DisplayOptionsFactory.roundOptions());
					// When there are several items no price is preselected, and buying stays off
					// until a props item is clicked.
					selectPrice((PropsPrice) null, 0);
				}
			} else {
				categoryLayout.setVisibility(View.GONE);
				selectPrice((PropsPrice) null, 0);
			}

			categoryAdapter.notifyDataSetChanged();
			priceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == buyButton) {
			// When it returns true the purchase starts at once; otherwise the listener starts it
			// after a successful login.
			boolean isLogin = LoginManager.getInstance().loginWithListener(this, new LoginManager.LoginListener() {
				@Override
				public void onLoginSuccess(boolean jumpToPush) {
					buyProps();
				}
			});

			if (isLogin) {
				buyProps();
			}
		}
	}

	/**
	 * A non-null price shows its credit, marks its row and enables buying only for a buyable group
	 * that is not already held, so propsGroup must be loaded. Null clears the label, disables
	 * buying and resets the marked row to 0.
	 */
	private void selectPrice(PropsPrice price, int position) {
		if (price != null) {
			goldTextView.setText(IntegerUtils.formatIntegerOrZero(price.getPropPriceCredit()));
			priceAdapter.setSelectedPosition(position);
			buyButton.setEnabled(propsGroup.isBuyable() && !propsGroup.isHoldingThis());
		} else {
			goldTextView.setText("");
			priceAdapter.setSelectedPosition(0);
			buyButton.setEnabled(false);
		}
	}

	private void buyProps() {
		// Without a target object no order can be placed, so the click is ignored.
		if (objId == 0 || objType == 0) {
			return;
		}

		if (priceAdapter.getSelectedPosition() < 0) {
			return;
		}

		// Analytics only: the label is "group-item" when a props item is selected, and any
		// exception is printed so the purchase still goes on.
		try {
			if (categoryAdapter.getSelectedPosition() != -1
					&& categoryAdapter.getCount() > categoryAdapter.getSelectedPosition()
					&& categoryAdapter.getItem(categoryAdapter.getSelectedPosition()) != null) {
				StatEvents.logEventWithLabel(
						activity,
						"click_buy_props_btn_275",
						propsGroup.getPropsGroup().getPropsGroupName() + "-"
								+ categoryAdapter.getItem(categoryAdapter.getSelectedPosition()).getPropsName());
			} else {
				StatEvents.logEventWithLabel(activity, "click_buy_props_btn_275", propsGroup.getPropsGroup()
						.getPropsGroupName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		showLoading();
		// The price is read at send time, and the callbacks below capture it for the pay credit.
		final PropsPrice price = priceAdapter.getItem(priceAdapter.getSelectedPosition());
		ApiEndpoints.putPropOrder(PropsDetailActivity.this, LongUtils.longOrZero(price.getPropPriceId()), objType,
				objId,

				new ResponseCallback() {
					@Override
					protected void onSuccess(Object responseEntity) {
						handleResponse((DataResponse<PropsOrder>) responseEntity);
					}

					protected void handleResponse(final DataResponse<PropsOrder> response) {
						if (response.success()) {
							final PropsOrder data = response.getData();
							// The credit is set on the order before the order is handed to the
							// dialog.
							data.setPayCredit(IntegerUtils.intOrZero(price.getPropPriceCredit()));

							new PropsBuyingTipDialog(activity, data).setConfirmListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 1为邮币支付，0为支付宝支付
									if (ByteUtils.unboxByte(data.getPayMethod()) == 1) {
										payByCoin(data.getPropsOrderCode(),
												IntegerUtils.intOrZero(price.getPropPriceCredit()));
									} else if (ByteUtils.unboxByte(data.getPayMethod()) == 0) {
										payByAlipay(data.getPropsOrderCode(), NumberFormatter.valueOrZero(data.getPayMoney()));
									}
								}
							}).setDismissListener(new PropsBuyingTipDialog.DismissListener() {
								@Override
								public void onDismissed() {
									cancelOrder(data.getPropsOrderCode());
								}
							}).show();
						} else {
							// A server refusal shows its message, while a network error only
							// dismisses the tip dialog.
							tipDialog.showError(response.getMsg());
						}
					}

					@Override
					protected void onError(VolleyError err) {
						tipDialog.dismiss();
					}

					@Override
					protected void onFinish() {
						hideLoading();
					}
				});
	}

	/**
	 * Starts an Alipay payment for the order, passing the group name twice; the result comes back
	 * to this handler as message 1 carrying a result string.
	 */
	private void payByAlipay(final String orderCode, final double payMoney) {
		StatEvents.logEventWithLabel(activity, "click_pay_props_order_275", "现金");

		AlipayPayer alipayPayer = new AlipayPayer(activity, "https://shop.example/frontend/store/props/pay/alipay/notify", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					AlipayResult result = new AlipayResult((String) msg.obj);
					result.parse();
					String resultStatus = result.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						tipDialog.showSuccess("付款成功");
						// The 800 ms delay lets the success tip show before the event is posted
						// and the screen closes.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new BuyPropsSuccessEvent(propsGroupId));
								finish();
							}
						}, 800);
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							tipDialog.showError("支付结果正在确认中");
						} else {
							// 其他值判断为支付失败
							tipDialog.showError("支付失败, 请重新支付");
							// Only a failed payment cancels the order; one still confirming may yet be paid.
							cancelOrder(orderCode);
						}
					}
					break;
				}
				default:
					break;
				}
			};
		});

		alipayPayer.pay(orderCode, propsGroup.getPropsGroup().getPropsGroupName(), propsGroup.getPropsGroup()
				.getPropsGroupName(), Double.valueOf(payMoney));
	}

	/**
	 * Pays on the server with coins; on success the cached balance drops by the price, for example
	 * from 500 to 380 for a price of 120, and on refusal the order is cancelled.
	 */
	private void payByCoin(final String orderCode, final int coin) {
		StatEvents.logEventWithLabel(activity, "click_pay_props_order_275", "邮币");
		tipDialog.showLoading("正在购买..");
		ApiEndpoints.payPropOrderByCredit(PropsDetailActivity.this, orderCode, new ResponseCallback() {
			@Override
			protected void onSuccess(Object responseEntity) {
				handleResponse((Response) responseEntity);
			}

			protected void handleResponse(final Response response) {
				if (response.success()) {
					tipDialog.showSuccess("购买成功");
					int balance = UserPrefs.getInt(activity, "pref_coin");
					UserPrefs.setInt(activity, "pref_coin", balance - coin);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new BuyPropsSuccessEvent(propsGroupId));
							finish();
						}
					}, 800);
				} else {
					tipDialog.showError(response.getMsg());
					cancelOrder(orderCode);
				}
			}

			@Override
			protected void onError(VolleyError err) {
				tipDialog.dismiss();
			}
		});
	}

	/**
	 * Fire and forget: the callback is null, so no result is handled.
	 */
	private void cancelOrder(String orderCode) {
		StatEvents.logEvent(activity, "click_cancel_props_order_275");
		ApiEndpoints.cancelPropOrder(PropsDetailActivity.this, orderCode, null);
	}
}
