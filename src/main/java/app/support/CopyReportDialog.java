/*
 * Shows a two-item Copy/Report menu for a piece of text. Copying puts the text on the clipboard
 * and shows a toast. Reporting opens a sheet of reasons and passes the chosen reason's map key,
 * not its row index, to the listener.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import app.dialog.BottomButtonDialog;
import app.util.DialogFactory;
import app.util.ToastUtil;

import java.util.Map;

/**
 * Desc: 复制或举报Dialog
 */

public class CopyReportDialog {

    public interface ReasonSelectedListener {
        void onReasonSelected(int index);
    }

    public static void showCopyReportMenu(final Activity activity, final String text, final ReasonSelectedListener listener){
        // The order of this array fixes the meaning of which: 0 copies and 1 reports.
        DialogFactory.newAlertDialogBuilder(activity).setItems(new String[]{"复制", "举报"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        // Uses the legacy android.text clipboard service, which stores plain text.
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(text);
                        ToastUtil.showShortToast(activity, "复制成功");
                        break;
                    case 1:
                        // 举报
                        showReportReasons(activity, listener);
                        break;
                }
            }
        }).show();
    }

    public static void  showReportReasons(final Activity activity, final ReasonSelectedListener listener) {
        final BottomButtonDialog dialog = DialogFactory.createReasonSheet(activity);
        dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
            @Override
            public void onClickPb(int position) {
                // The sheet position is matched against the iteration order of
                // ViolationReasons.violationReasons, so the sheet's rows must appear in that same
                // order. For example, position 2 reports the key of the third entry. The sheet is
                // dismissed after any tap, even when no entry matches.
                int realPos = 0;
                for (Map.Entry<Integer, String> entry : ViolationReasons.violationReasons.entrySet()) {
                    if (realPos == position) {
                        if(listener != null) {
                            listener.onReasonSelected(entry.getKey());
                        }
                        break;
                    }
                    realPos ++;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
