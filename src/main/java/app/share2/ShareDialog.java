/*
 * Builds a horizontal row of share options, one per ShareParams, each a TextView with the item's
 * icon above its title. A click passes the activity, the item's share type and the content type
 * given to createView on to the listener. The listener is read at click time, so it may be set
 * after the view is built.
 */
package app.share2;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.ShareContentType;
import app.share.ShareType;

import share.model.ShareParams;

import java.util.List;

/**
 * 分享平台的选项视图：每个平台一个图标加名称，点击后交给监听者分享
 */
public class ShareDialog {

    private Activity activity;
    private ShareListener listener;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * 按顺序为每个分享平台建一个选项，横向平分宽度
     */
    public View createView(final ShareContentType contentType, List<ShareParams> items) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // A null list gives an empty row instead of failing.
        if (items == null) {
            return layout;
        }
        // 8dp converted to pixels for the screen density, used for the vertical padding and for
        // the gap between icon and title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                activity.getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            final ShareParams item = items.get(i);
            TextView itemView = new TextView(activity);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(0, padding, 0, padding);
            itemView.setCompoundDrawablePadding(padding);
            // The icon goes in the top slot, so it sits above the title.
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.getSourceId(), 0, 0);
            itemView.setText(item.getTitle());
            itemView.setTextColor(0xff333333);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShare(activity, item.getShareType(), contentType);
                    }
                }
            });
            // Width 0 with weight 1 gives each option an equal share of the row's width.
            layout.addView(itemView, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return layout;
    }

    public interface ShareListener {
        void onShare(Context context, ShareType shareType, ShareContentType shareContentType);
    }
}
