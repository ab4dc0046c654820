/*
 * Small view helpers: visibility tied to text, badge counts, a dimming animation, a check for the
 * top of a list, screen size in pixels, an empty list placeholder and integer parsing of an
 * EditText.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.common.utils.DensityUtils;

public class ViewUtils {
    public static void setTextOrHide(TextView textView, String text) {
        setTextOrHideWithDisplay(textView, text, text);
    }

    /**
     * Visibility depends on text while display is what gets shown, so a view can hide on an empty
     * value yet show a different label.
     */
    public static void setTextOrHideWithDisplay(TextView textView, String text, String display) {
        if (textView != null) {

            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(display);
            }
        }
    }

    public static void setBadgeCount(TextView textView, int count) {
        if (textView != null) {
            // Zero and negative counts hide the badge. Counts from 1 to 99 show the number, and
            // 100 or more show 99+.
            if (count > 0) {
                if (count >= 100) {
                    textView.setText("99+");
                } else {
                    textView.setText(String.valueOf(count));
                }
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    public static void dimView(View view) {
        // Fades from full to half opacity over 200 ms. Fill-after is not set, so the view returns
        // to full opacity when the animation ends.
        AlphaAnimation animation = new AlphaAnimation(1, 0.5f);
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animation);
    }

    public static boolean isAtTop(ListView listView) {
        // A null or empty list counts as at the top. Otherwise the first child must be item 0 with
        // its top edge at 0, so a partly scrolled first row is not at the top.
        return listView == null || listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }


    public static LinearLayout createEmptyPlaceholder(Context ctx) {
        LinearLayout container = new LinearLayout(ctx);
        // AbsListView.LayoutParams let the container be used as a list item view.
        container.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(ctx);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The TextView gets its colors and a 10 dp padding on every side, but no text is set here.
        int padding = DensityUtils.dpToPx(ctx, 10.0f);
        textView.setTextColor(0xffad9e60);
        textView.setBackgroundColor(0xfffcf9e2);
        textView.setPadding(padding, padding, padding, padding);
        container.addView(textView);

        return container;
    }
    /**
     * Returns 0 for empty, non-numeric or out-of-int-range input. Spaces are trimmed first, so "
     * 42 " gives 42 and "12a" gives 0.
     */
    public static int getIntValue(EditText editText) {
        int validValue=0;
        String value = editText.getText().toString().trim();
        try{
            validValue = Integer.parseInt(value);
        }catch (Exception e){
            e.printStackTrace();
        }
        return validValue;
    }
}
