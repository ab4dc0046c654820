/*
 * Shows a full-width dialog pinned to the bottom of the screen, with its style and layout looked
 * up by name through ResourceUtil rather than by R constants. The show and dismiss overrides only
 * call the Dialog versions.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.util.ResourceUtil;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context, ResourceUtil.getStyleResource(context, "shareDialog"));

        initWindow();
    }

    private void initWindow() {
        // The content view is set in the constructor, before the dialog is first shown.
        setContentView(ResourceUtil.getLayoutResource(getContext(), "app_widget_dialog_share"));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }
}
