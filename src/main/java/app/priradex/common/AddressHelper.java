/*
 * Turns the delivery, billing and agent contact fields of orders and saved addresses into display
 * strings, and offers a bottom menu that copies one of those strings to the system clipboard. The
 * formatters return an empty string for null input. The kind value BILLING, DELIVERY or AGENT
 * picks which set of Order fields the private getters and formatContactByKind read, and any other
 * kind yields an empty string. showCopyMenu builds the dialog, and its click listener calls those
 * getters only when a button is tapped.
 */
package app.priradex.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.dialog.BottomButtonDialog;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.ProductRecieiveDelivery;
import com.zx.datamodels.store.entity.UserDelivery;

import java.util.ArrayList;
import java.util.List;

public class AddressHelper {
	/**
	 * Kind codes with the same values as AddressKind (1, 2, 3); every kind-based helper below
	 * compares against these.
	 */
	public static final int BILLING = 1;
	public static final int DELIVERY = 2;
	public static final int AGENT = 3;

	/**
	 * 格式化地址，精确到街道
	 */
	public static String formatAddress(UserDelivery address) {
		// Parts are joined with no separator, so state A, city B, district C and street D give
		// ABCD; a null part appears as the text null through string concatenation.
		return address == null ? ""
				: (address.getDeliveryState()
						+ address.getDeliveryCity()
						+ address.getDeliveryDistrict()
						+ address.getDeliveryStreetAddress());
	}

	public static String formatAddress(ProductRecieiveDelivery address) {
		return address == null ? ""
				: (address.getDeliveryState()
						+ address.getDeliveryCity()
						+ address.getDeliveryDistrict()
						+ address.getDeliveryStreetAddress());
	}

	/**
	 * 格式化地址//// 收货人格式： 姓名 手机号 省 市 区 街道
	 */
	public static String formatContact(UserDelivery address) {
		// Name and telephone are each followed by two spaces, then the joined address: name N and
		// phone P give "N  P  ABCD".
		return address == null ? ""
				: (address.getDeliveryFirstName() + "  "
						+ address.getDeliveryTelephone() + "  "
						+ formatAddress(address));
	}

	public static String formatContact(ProductRecieiveDelivery address) {
		return address == null ? ""
				: (address.getDeliveryFirstName() + "  "
						+ address.getDeliveryTelephone() + "  "
						+ formatAddress(address));
	}

	/**
	 * 格式化中介联系人 姓名 手机号 省 市 区 街道
	 */
	public static String formatAgentContact(Order order) {
		// Builds the agent address inline from Order fields rather than through formatAddress,
		// using the same two-space and no-separator layout.
		return order == null ? ""
				: (order.getAgentFirstName() + "  "
						+ order.getAgentTelephone() + "  "
						+ order.getAgentState() + order.getAgentCity()
						+ order.getAgentDistrict()
						+ order.getAgentStreetAddress());
	}

	/**
	 * 格式化账单联系人 姓名 手机号 省 市 区 街道
	 */
	public static String formatBillingContact(Order order) {
		return order == null ? ""
				: (order.getBillingFirstName() + "  "
						+ order.getBillingTelephone() + "  "
						+ order.getBillingState() + order.getBillingCity()
						+ order.getBillingDistrict()
						+ order.getBillingStreetAddress());
	}

	/**
	 * 格式化收货人 姓名 手机号 省 市 区 街道
	 */
	public static String formatDeliveryContact(Order order) {
		return order == null ? ""
				: (order.getDeliveryFirstName() + "  "
						+ order.getDeliveryTelephone() + "  "
						+ order.getDeliveryState() + order.getDeliveryCity()
						+ order.getDeliveryDistrict()
						+ order.getDeliveryStreetAddress());
	}

	/**
	 * 显示复制底部菜单(账单 收货人 中介)
	 */
	public static void showCopyMenu(final Context context, final Order order,
			final int kind) {
		// A null order shows no menu at all.
		if (order != null) {
			// Button order fixes the indices the listener receives: 0 all, 1 name, 2 phone, 3
			// address.
			List<SlideFromBottomDialogButtonModel> buttonModels = new ArrayList<SlideFromBottomDialogButtonModel>();
			buttonModels
					.add(new SlideFromBottomDialogButtonModel("复制全部"));
			buttonModels
					.add(new SlideFromBottomDialogButtonModel("复制姓名"));
			buttonModels
					.add(new SlideFromBottomDialogButtonModel("复制电话号码"));
			buttonModels
					.add(new SlideFromBottomDialogButtonModel("复制地址"));
			final BottomButtonDialog dialog = new BottomButtonDialog(context,
					buttonModels);
			dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {

				@Override
				public void onClickPb(int pb) {
					// Every copy uses the clip label address, and the dialog is dismissed after
					// any tap, including an index outside 0 to 3.
					ClipboardManager cm = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					switch (pb) {
					case 0:
						cm.setPrimaryClip(ClipData.newPlainText("address",
								formatContactByKind(order, kind)));
						break;
					case 1:
						cm.setPrimaryClip(ClipData.newPlainText("address",
								getFirstName(order, kind)));
						break;
					case 2:
						cm.setPrimaryClip(ClipData.newPlainText("address",
								getTelephone(order, kind)));
						break;
					case 3:
						cm.setPrimaryClip(ClipData.newPlainText("address",
								getAddress(order, kind)));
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

	private static String getFirstName(Order order, int kind) {
		// Checks kind in the order BILLING, DELIVERY, AGENT; kind 5, for example, falls through to
		// an empty string.
		return order == null ? "" : (kind == BILLING ? order
				.getBillingFirstName() : kind == DELIVERY ? order
				.getDeliveryFirstName() : kind == AGENT ? order
				.getAgentFirstName() : "");

	}

	private static String getTelephone(Order order, int kind) {
		return order == null ? "" : (kind == BILLING ? order
				.getBillingTelephone() : kind == DELIVERY ? order
				.getDeliveryTelephone() : kind == AGENT ? order
				.getAgentTelephone() : "");

	}

	private static String getAddress(Order order, int kind) {
		// Same address join as formatAddress, picked by kind; this is what the copy address button
		// places on the clipboard.
		return order == null ? "" : (kind == BILLING ? (order
				.getBillingState()
				+ order.getBillingCity()
				+ order.getBillingDistrict() + order
				.getBillingStreetAddress()) : kind == DELIVERY ? (order
				.getDeliveryState()
				+ order.getDeliveryCity()
				+ order.getDeliveryDistrict() + order
				.getDeliveryStreetAddress())
				: kind == AGENT ? (order.getAgentState()
						+ order.getAgentCity()
						+ order.getAgentDistrict() + order
						.getAgentStreetAddress()) : "");
	}

	/**
	 * 获取地址信息
	 */

	public static String formatContactByKind(Order order, int kind) {
		// Maps kind to the matching contact formatter; this full string is what the copy all
		// button uses.
		return order == null ? "" : (kind == BILLING ? formatBillingContact(order)
				: kind == DELIVERY ? formatDeliveryContact(order)
						: kind == AGENT ? formatAgentContact(order) : "");
	}
}
