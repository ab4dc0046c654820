/*
 * Builds an Alipay order string from the trade fields, signs it with RSA_PRIVATE and runs the SDK
 * PayTask on a new thread. The raw result string goes to the caller's Handler as a message whose
 * what is SDK_PAY_FLAG. pay stops with an alert when PARTNER, SELLER or RSA_PRIVATE is empty.
 * buildOrderParam, sign and getSignType together make the string that pay sends, and showVersion
 * only toasts the SDK version.
 */
package app.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import app.util.DialogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 功能：支付宝支付
 */
public class AlipayPayer {

	public final static String PARTNER = "";
	public final static String SELLER = "";
	public final static String RSA_PRIVATE = "";
	public static final int SDK_PAY_FLAG = 1; // 回调句柄

	 public static String notifyUrl;

	private Handler handler;
	private Activity activity;

	private String orderInfo;

	public AlipayPayer(Activity activity, String notifyUrl, Handler handler) {
		this.activity = activity;
		this.notifyUrl = notifyUrl;
		this.handler = handler;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(String out_trade_no, String subject, String body, Double total_fee) {
		// check to see if the partner is set
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
			    || TextUtils.isEmpty(SELLER)) {
			DialogFactory.newAlertDialogBuilder(activity)
				    .setTitle("")
				    .setMessage("\u9700\u8981\u914d\u7f6ePARTNER | RSA_PRIVATE| SELLER")
				    .setPositiveButton("", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialoginterface,
								     int i) {
					    }
				    }).show();
			return;
		}

		// String.valueOf on the Double gives its decimal text, so 12.5 becomes "12.5", and a null
		// fee becomes "null".
		String orderInfo = buildOrderParam(body, subject, String.valueOf(total_fee), out_trade_no);
		String orderParam = orderInfo;

		String sign = sign(orderParam);

		try {
			// Percent-encodes the signature so that characters such as '+', '=' or '&' in it
			// cannot break the '&'-joined key=value string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The final string is the order params, then sign="..." and sign_type="RSA", with each
		// value in double quotes like the rest.
		final String payInfo = orderParam + "&sign=\"" + sign + "\"&"
			    + getSignType();

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Delivers the result to the handler's own thread, where the caller reads it from
				// msg.obj.
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void showVersion() {
		PayTask alipay = new PayTask(activity);
		String version = alipay.getVersion();
		Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();

	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String buildOrderParam(String body, String subject,
				       String total_fee, String out_trade_no) {
		// Each field is appended as key="value" and joined by '&'. Values go in as given, without
		// escaping, and this exact string is both signed and sent.
		String orderParam = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		orderParam += "&out_trade_no=\"" + out_trade_no + "\"";

		orderParam += "&subject=\"" + subject + "\"";
		orderParam += "&body=\"" + body + "\"";

		orderParam += "&total_fee=\"" + total_fee + "\"";

		orderParam += "&notify_url=\"" + notifyUrl + "\"";

		// 接口名称， 固定值
		orderParam += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderParam += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderParam += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderParam += "&it_b_pay=\"30m\""  ;

		// 支付成功后跳转的地址
		orderParam += "&return_url=\"m.alipay.com\"";

		return orderParam;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		return RsaSigner.sign(content, AlipayPayer.RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
