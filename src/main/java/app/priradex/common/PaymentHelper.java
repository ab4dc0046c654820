/*
 * Formats payment account details for display and offers bottom menus that copy parts of them to
 * the clipboard. Only channel codes 1 and 3 are handled; other channels format to an empty string
 * and show no menu. The buyer and seller copy methods move the order's payment fields into a fresh
 * Payment so both can share showPaymentCopyMenu. That method's listeners read the Payment when a
 * button is tapped.
 */
package app.priradex.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.dialog.BottomButtonDialog;
import app.util.IntegerUtils;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.Payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentHelper {
	/**
	 * Same values as ChannelKind and StatusKind, 1 and 2.
	 */
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;

	/**
	 * 格式化付款方式
	 */
	public static String formatPayment(Payment payment) {
		// The channel goes through IntegerUtils.intOrZero first. Channel 1 gives name, the 支付宝
		// label and card number, and channel 3 gives name, channel name, channel address and card
		// number, each separated by two spaces. With name N and card C, channel 1 yields "N  支付宝
		// C".
		return payment == null ? "" : (IntegerUtils
				.intOrZero(payment.getPaymentChannel()) == 1 ? (payment
				.getAccountName() + "  支付宝  " + payment.getCardNumber())
				: IntegerUtils.intOrZero(payment.getPaymentChannel()) == 3 ? payment
						.getAccountName()
						+ "  "
						+ payment.getChannelName()
						+ "  "
						+ payment.getChannelAddress()
						+ "  "
						+ payment.getCardNumber() : "");

	}

	/**
	 * 获取买家付款方式
	 */
	
	public static String formatBuyerPayment(Order order) {
		// The order must be non-null, since its fields are read directly. Channel 1 puts single
		// spaces around the 支付宝 label, so name N and card C give "N 支付宝 C", and channel 3 uses the
		// two-space layout.
		return order.getBuyerPaymentChannel() == 1 ? (order
				.getBuyerPaymentAccountName() + " 支付宝 " + order
				.getBuyerPaymentAccountCardNumber()) : order
				.getBuyerPaymentChannel() == 3 ? order
				.getBuyerPaymentAccountName()
				+ "  "
				+ order.getBuyerPaymentChannelName()
				+ "  "
				+ order.getBuyerPaymentChannelAddress()
				+ "  "
				+ order.getBuyerPaymentAccountCardNumber() : "";
	}

	/**
	 * 获取卖家付款方式
	 */
	public static String formatSellerPayment(Order order) {
		// Same layout as formatBuyerPayment, built from the seller's payment fields.
		return order.getSellerPaymentChannel() == 1 ? (order
				.getSellerPaymentAccountName() + " 支付宝 " + order
				.getSellerPaymentAccountCardNumber()) : order
				.getSellerPaymentChannel() == 3 ? order
				.getSellerPaymentAccountName()
				+ "  "
				+ order.getSellerPaymentChannelName()
				+ "  "
				+ order.getSellerPaymentChannelAddress()
				+ "  "
				+ order.getSellerPaymentAccountCardNumber() : "";
	}

	/**
	 * 复制买家付款方式
	 */
	public static void copyBuyerPayment(Context context, Order order) {
		if (order != null) {
			// A null order shows nothing; otherwise the buyer fields are packed into a Payment so
			// the shared menu and formatPayment can read them.
			Payment payment = new Payment();
			payment.setPaymentChannel(order.getBuyerPaymentChannel());
			payment.setAccountName(order.getBuyerPaymentAccountName());
			payment.setChannelName(order.getBuyerPaymentChannelName());
			payment.setChannelAddress(order.getBuyerPaymentChannelAddress());
			payment.setCardNumber(order.getBuyerPaymentAccountCardNumber());
			showPaymentCopyMenu(context, payment);
		}
	}

	/**
	 * 复制卖家付款方式
	 */
	public static void copySellerPayment(Context context, Order order) {
		if (order != null) {
			// Same packing as copyBuyerPayment, using the seller fields.
			Payment payment = new Payment();
			payment.setPaymentChannel(order.getSellerPaymentChannel());
			payment.setAccountName(order.getSellerPaymentAccountName());
			payment.setChannelName(order.getSellerPaymentChannelName());
			payment.setChannelAddress(order.getSellerPaymentChannelAddress());
			payment.setCardNumber(order.getSellerPaymentAccountCardNumber());
			showPaymentCopyMenu(context, payment);
		}
	}

	/**
	 * 显示付款信息复制底部菜单
	 */
	public static void showPaymentCopyMenu(final Context context,
			final Payment payment) {
		if (payment != null) {
			// Channel 3 gets five buttons whose indices map to all, name, channel name, channel
			// address and card number; copy all reuses formatPayment.
			if (IntegerUtils.intOrZero(payment.getPaymentChannel()) == 3) {
				List<SlideFromBottomDialogButtonModel> buttonModels = new ArrayList<SlideFromBottomDialogButtonModel>();
				buttonModels
						.add(new SlideFromBottomDialogButtonModel("复制全部"));
				buttonModels
						.add(new SlideFromBottomDialogButtonModel("复制姓名"));
				buttonModels
						.add(new SlideFromBottomDialogButtonModel("复制银行"));
				buttonModels
						.add(new SlideFromBottomDialogButtonModel("复制支行"));
				buttonModels
						.add(new SlideFromBottomDialogButtonModel("复制卡号"));
				final BottomButtonDialog dialog = new BottomButtonDialog(
						context, buttonModels);
				dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {

					@Override
					public void onClickPb(int pb) {
						// Every copy uses the clip label payment, and the dialog closes after any
						// tap.
						ClipboardManager cm = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						switch (pb) {
						case 0:
							cm.setPrimaryClip(ClipData.newPlainText("payment",
									formatPayment(payment)));
							break;
						case 1:
							cm.setPrimaryClip(ClipData.newPlainText("payment",
									payment.getAccountName()));
							break;
						case 2:
							cm.setPrimaryClip(ClipData.newPlainText("payment",
									payment.getChannelName()));
							break;
						case 3:
							cm.setPrimaryClip(ClipData.newPlainText("payment",
									payment.getChannelAddress()));
							break;
						case 4:
							cm.setPrimaryClip(ClipData.newPlainText("payment",
									payment.getCardNumber()));
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});

				dialog.show();
			} else if (IntegerUtils.intOrZero(payment.getPaymentChannel()) == 1) {// 支付宝
				List<SlideFromBottomDialogButtonModel> buttonModels = new ArrayList<SlideFromBottomDialogButtonModel>();
				buttonModels
						.add(new SlideFromBottomDialogButtonModel("复制姓名"));
				buttonModels
						.add(new SlideFromBottomDialogButtonModel("复制账号"));
				final BottomButtonDialog dialog = new BottomButtonDialog(
						context, buttonModels);
				dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {

					@Override
					public void onClickPb(int pb) {
						ClipboardManager cm = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						switch (pb) {
						case 0:
							cm.setPrimaryClip(ClipData.newPlainText("payment",
									payment.getAccountName()));
							break;
						case 1:
							cm.setPrimaryClip(ClipData.newPlainText("payment",
									payment.getCardNumber()));
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}

	}
}
