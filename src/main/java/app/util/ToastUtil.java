package app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast工具类<br/>
 * 复用同一个Toast，以便可手动取消，防止Toast过长时间显示
 */
public class ToastUtil {
    /**
     * Created on first use with that call's application context and duration. Later calls reuse it, ignoring
     * their own context, except for showDialogToast, which builds a new one.
     */
    private static Toast toast;

    /**
     * @param offsetY Y方向的偏移量
     */
    public static void showToastWithOffset(Context context, String tips, int offsetY) {
        if (context == null) {
            return;
        }
        if (tips == null) {
            tips = "";
        }
        if(toast == null)
            toast = Toast.makeText(context.getApplicationContext(), tips, Toast.LENGTH_SHORT);
        // Cancelling first hides the previous text at once before the new one shows.
        // showShortToast and showLongToast do not cancel.
        toast.cancel();
        toast.setText(tips);
        toast.setGravity(Gravity.CENTER, 0, offsetY);
        toast.show();
    }

    /**
     * 显示网络不给力提示
     * 
     * @param context
     * @return Toast 创建的Toast
     */
    public static Toast showNetworkErrorToast(Context context) {
        return ToastUtil.showShortToast(context, "网络不给力");
    }

    /**
     * 短时间显示的Toast
     * 
     * @param context
     * @param tips
     * @return 创建的Toast
     */
    public static Toast showShortToast(Context context, String tips) {

        // This local shadows the static field and is assigned from it below.
        Toast toast = null;

        if (context == null) {
            return null;
        }
        if (tips == null) {
            tips = "";
        }
        if(ToastUtil.toast == null)
            ToastUtil.toast = Toast.makeText(context.getApplicationContext(), tips, Toast.LENGTH_SHORT);
        toast=ToastUtil.toast;
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(tips);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        return toast;
    }

    /**
     * 长时间显示的Toast
     * 
     * @param context
     * @param tips
     * @return 创建的Toast
     */
    public static Toast showLongToast(Context context, String tips) {
        Toast toast = null;

        if (context == null) {
            return null;
        }
        if (tips == null) {
            tips = "";
        }
        // The shared toast may have been created with the short duration, so it is set here.
        if(ToastUtil.toast == null)
            ToastUtil.toast = Toast.makeText(context.getApplicationContext(), tips, Toast.LENGTH_LONG);
        toast=ToastUtil.toast;
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(tips);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    /**
     * 对话框风格的Toast
     * 
     * @param context
     * @param tips
     * @return
     */
    public static Toast showDialogToast(Context context, String tips) {
        if (context != null ) {
            Toast toast = null;
            View toastRoot = LayoutInflater.from(context).inflate(
                    ResourceUtil.getLayoutResource(context, "app_widget_toast_dialog_view"), null);
            TextView tipsTextView = ((TextView) toastRoot.findViewById(ResourceUtil.getIdResource(context,
                    "tips_text")));
            tipsTextView.setText(tips);
            // A fresh toast on every call, so it is not the shared instance. setView replaces the
            // view made by makeText with the inflated layout.
            toast = Toast.makeText(context, tips == null ? "" : tips, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastRoot);
            toast.show();
            return toast;
        }
        return null;
    }

    /**
     * 在特定位置显示Toast，偏左上对齐
     * 
     * @param context
     * @param message
     * @param x
     * @param y
     */
    public static void showToastAtPosition(Context context, String message, int x, int y) {
        if (context == null) {
            return;
        }
        if (message == null) {
            message = "";
        }

        if(ToastUtil.toast == null)
            ToastUtil.toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        ToastUtil.toast.cancel();
        ToastUtil.toast.setText(message);
        // x and y are offsets from the top-left corner. The gravity stays on the shared toast
        // until the next call resets it.
        ToastUtil.toast.setGravity(Gravity.LEFT | Gravity.TOP, x, y);
        ToastUtil.toast.show();
    }

}
