/*
 * Shows brief status dialogs as either a loading panel or an icon-and-text panel, switching
 * between them by visibility. All showing and dismissing is posted to a Handler: MSG_SHOW shows
 * the dialog if it is hidden, MSG_DISMISS dismisses it, and MSG_DISMISS_AFTER_CALLBACK dismisses
 * it and then calls TipsFinishedListener. Each message first checks that a host Activity is not
 * finishing and swallows exceptions from show or dismiss. Views are inflated in the constructor,
 * so the show methods can fill content before the posted show runs, and cancel drops every pending
 * message.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ResourceUtil;

public class TipsDialog extends Dialog {
	private static final int MSG_DISMISS = 1;
	private static final int MSG_SHOW = 3;
	private static final int MSG_DISMISS_AFTER_CALLBACK = 2;

	/**
	 * Delay used by the Delayed methods and by showErrorMessage; dismissDelayed uses this value
	 * minus 500, which is 1000 ms.
	 */
	private static final int DELAY_MILLIS = 1500;

	/**
	 * The Handler is bound to the looper of the thread that constructs the dialog, so messages run
	 * there; it reads context only when a message arrives, after the constructor has set it.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean isFinish = false;
			// Showing or dismissing the dialog of a finishing Activity can fail with window-token
			// errors, so every message type is skipped in that state.
			if (context != null && context instanceof Activity) {
				isFinish = ((Activity) context).isFinishing();
			}
			switch (msg.what) {
				case MSG_DISMISS:
					if (context != null && !isFinish) {
						try {
							dismiss();
						} catch (Exception e) {
						}
					}
					break;
				case MSG_DISMISS_AFTER_CALLBACK:
					if (context != null && !isFinish) {
						try {
							dismiss();
						} catch (Exception e) {
						}
						// The listener runs only after a non-skipped dismiss, so a finishing
						// Activity never gets the callback.
						if (listener != null) {
							listener.onFinished();
						}
					}
					break;
				case MSG_SHOW:
					if (context != null && !isFinish) {
						try {
							// The isShowing check makes repeated MSG_SHOW posts harmless when
							// several show methods are called in a row.
							if (!isShowing()) {
								show();
							}
						} catch (Exception e) {
						}
					}
					break;

			}
			return true;
		}
	});

	/**
	 * Kept for ResourceUtil lookups and for the Activity finishing check in the handler.
	 */
	private Context context;
	private ImageView tipsImage;
	private TextView tipsText;
	private TextView loadingText;
	private View loadingLayout;
	private View normalLayout;
	private TipsFinishedListener listener;

	public TipsDialog(Context context, int resStyle) {
		super(context, resStyle);
		this.context = context;
		initViews();
	}

	public TipsDialog(Context context) {
		this(context, ResourceUtil.getStyleResource(context, "dialogTipsTheme"));
	}

	private void initViews() {
		setContentView(ResourceUtil.getLayoutResource(context, "app_widget_tips_dialog"));
		normalLayout = findViewById(ResourceUtil.getIdResource(context, "normal_layout"));
		tipsImage = (ImageView) findViewById(ResourceUtil.getIdResource(context, "tips_img"));
		tipsText = (TextView) findViewById(ResourceUtil.getIdResource(context, "tips_img_text"));
		loadingLayout = findViewById(ResourceUtil.getIdResource(context, "loading_layout"));
		loadingText = (TextView) findViewById(ResourceUtil.getIdResource(context, "loading_tips_tv"));
	}

	public void showLoading(String msg) {
		normalLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(msg)) {
			loadingText.setVisibility(View.GONE);
		} else {
			loadingText.setText(msg);
			loadingText.setVisibility(View.VISIBLE);
		}
		// No dismiss is scheduled, so the loading panel stays up until it is dismissed or
		// cancelled.
		handler.sendEmptyMessage(MSG_SHOW);
	}

	public void showSuccess(String msg) {
		// Goes through setTipsWithIcon, so the dialog auto-dismisses after 1000 ms.
		setTipsWithIcon(msg, ResourceUtil.getDrawableResource(context, "app_tips_dialog_success_icon"));
	}

	public void showFail(String msg) {
		// The show is posted rather than run directly, so it takes effect after this method has
		// already swapped the panels and text.
		handler.sendEmptyMessage(MSG_SHOW);
		loadingLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		tipsImage.setImageResource(ResourceUtil.getDrawableResource(context, "app_tips_dialog_fail_icon"));
		tipsText.setText(msg == null ? "" : msg);
		dismissDelayed();
	}

	public void showError(String msg) {
		showFail(msg);
	}

	public void showNetworkError() {
		handler.sendEmptyMessage(MSG_SHOW);
		loadingLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		tipsText.setText("网络不给力");
		tipsImage.setImageResource(ResourceUtil.getDrawableResource(context, "app_tips_dialog_fail_icon"));
		dismissDelayed();
	}

	/**
	 * Performs the same steps as showNetworkError.
	 */
	public void showNetworkErrorDismissible() {
		handler.sendEmptyMessage(MSG_SHOW);
		loadingLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		tipsText.setText("网络不给力");
		tipsImage.setImageResource(ResourceUtil.getDrawableResource(context, "app_tips_dialog_fail_icon"));
		dismissDelayed();
	}

	/**
	 * With delay false this only changes the contents of a dialog that is already visible. With
	 * delay true the dismiss is queued to run DELAY_MILLIS after the show.
	 */
	public void showErrorMessage(String message, boolean delay) {
		if (delay) {
			handler.sendEmptyMessage(MSG_SHOW);
		}

		loadingLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		tipsImage.setImageResource(ResourceUtil.getDrawableResource(context, "app_tips_dialog_fail_icon"));
		tipsText.setText(message == null ? "" : message);
		if (delay) {
			handler.sendEmptyMessageDelayed(MSG_DISMISS, DELAY_MILLIS);
		}
	}

	/**
	 * Posts no MSG_SHOW and schedules no dismiss; it only changes the content of the dialog.
	 */
	public void showSuccessMessage(String msg) {
		loadingLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		tipsImage.setImageResource(ResourceUtil.getDrawableResource(context, "app_tips_dialog_success_icon"));
		tipsText.setText(msg == null ? "" : msg);
	}

	public void setTipsWithIcon(String msg, int iconRes) {
		handler.sendEmptyMessage(MSG_SHOW);
		loadingLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		tipsText.setText(msg);
		tipsImage.setImageResource(iconRes);
		dismissDelayed();
	}


	/**
	 * Posts no show message, so only an already visible dialog displays this; with fromRunLoop
	 * set, the listener is also called when it closes after 1500 ms.
	 */
	public void showSuccessDelayed(String msg, boolean fromRunLoop) {
		loadingLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		tipsImage.setImageResource(ResourceUtil.getDrawableResource(context, "app_tips_dialog_success_icon"));
		tipsText.setText(msg == null ? "" : msg);
		if (fromRunLoop) {
			handler.sendEmptyMessageDelayed(MSG_DISMISS_AFTER_CALLBACK, DELAY_MILLIS);
		} else {
			handler.sendEmptyMessageDelayed(MSG_DISMISS, DELAY_MILLIS);
		}
	}

	public void showFailDelayed(String msg, boolean fromRunLoop) {
		handler.sendEmptyMessage(MSG_SHOW);
		loadingLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		tipsImage.setImageResource(ResourceUtil.getDrawableResource(context, "app_tips_dialog_fail_icon"));
		tipsText.setText(msg == null ? "" : msg);
		if (fromRunLoop) {
			handler.sendEmptyMessageDelayed(MSG_DISMISS_AFTER_CALLBACK, DELAY_MILLIS);
		} else {
			handler.sendEmptyMessageDelayed(MSG_DISMISS, DELAY_MILLIS);
		}
	}

	public void dismissDelayed() {
		// 1500 - 500 = 1000 ms, so this is shorter than the Delayed variants.
		handler.sendEmptyMessageDelayed(MSG_DISMISS, DELAY_MILLIS - 500);
	}

	public void setTipsListener(TipsFinishedListener listener) {
		this.listener = listener;
	}

	public interface TipsFinishedListener {
		void onFinished();
	}

	@Override
	public void cancel() {
		// Passing null removes every pending message, so a queued show or a delayed dismiss and
		// callback cannot run after cancel.
		handler.removeCallbacksAndMessages(null);
		super.cancel();
	}
}
