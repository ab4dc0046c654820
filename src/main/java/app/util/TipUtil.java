/*
 * Chooses the arrow drawable and screen position for three kinds of tip, keyed by the strings
 * tip_pref_customer_service, tip_pref_new_account and tip_pref_priradex. getTipIconResId resolves
 * a drawable by name through ResourceUtil, choosing a left or right variant by which half of the
 * screen the anchor starts in. getTipPosition then combines that drawable's intrinsic width with
 * the anchor view's rectangle to compute the tip's top-left point. An unknown type gives resource
 * 0 from the first method, and in the second leaves the point at (0, 0).
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 提示工具类，包括客服、新账户及托管提示<br/>
 */
public class TipUtil {
   
    /**
     * 是否新账户或托管提示
     * @param tipType
     * @return
     */
    public static boolean isNewAccountOrPriradexTip(String tipType) {
        // Exact, case-sensitive match; null returns false because equals is called on the literal.
        if("tip_pref_new_account".equals(tipType) || "tip_pref_priradex".equals(tipType))
            return true;
        else
            return false;
    }
    
    /**
     * 提示类型返回对应的箭头图标 ID
     * 
     * @param activity
     * @param tipType
     * @param location
     * @return
     */
    public static int getTipIconResId(Activity activity, String tipType, int[] location) {
        int resId = 0;
        // An anchor whose x is at or past half the screen width gets the right-hand icon; on a
        // 1080-pixel-wide screen that means x of 540 and above.
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        if ("tip_pref_customer_service".equals(tipType)) {
            resId = ResourceUtil.getDrawableResource(activity, "app_tip_customer_service_icon");
        } else if ("tip_pref_new_account".equals(tipType)) {
            // location must hold at least one element for the two sided types; the customer
            // service type never reads it.
            if (location[0] >= screenWidth / 2)
                resId = ResourceUtil.getDrawableResource(activity, "app_tip_new_account_icon_right");
            else
                resId = ResourceUtil.getDrawableResource(activity, "app_tip_new_account_icon_left");
        } else if ("tip_pref_priradex".equals(tipType)) {
            if (location[0] >= screenWidth / 2)
                resId = ResourceUtil.getDrawableResource(activity, "app_tip_priradex_icon_right");
            else
                resId = ResourceUtil.getDrawableResource(activity, "app_tip_priradex_icon_left");
        }
        return resId;
    }
    
    /**
     * 获取提示位置
     * @param activity
     * @param tipType 提示类型
     * @param rect    View对应的矩形
     * @param resId   提示图标的Res Id
     * @return int[]->(x, y) 提示的位置
     */
    public static int[] getTipPosition(Activity activity, String tipType, Rect rect, int resId) {
        
        //屏幕宽度
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();


        Drawable iconDrawable = activity.getResources().getDrawable(resId);
        int widgetW = iconDrawable.getIntrinsicWidth();
        int left = 0;
        int top = 0;

        if ("tip_pref_customer_service".equals(tipType)) {
            // Example: icon width 323 and rect.left 400 give left 400 - 215 = 185, with the top on
            // the view's bottom edge.
            left = rect.left - widgetW * 215 / 323;
            top = rect.bottom;
        } else if ("tip_pref_new_account".equals(tipType)) {
            // The side is judged from rect.left here but from location[0] in getTipIconResId, so
            // both must describe the same view for the icon and its position to agree.
            if (rect.left >= screenWidth / 2) {
                // 右边
                left = rect.left - widgetW * 293 / 323 + rect.width() / 7;
                // Example: icon width 323 and a rect with left 700, width 140, height 70 and
                // bottom 300 give left 700 - 293 + 20 = 427 and top 300 - 10 = 290, so the tip
                // overlaps the view's lower seventh.
                top = rect.bottom - rect.height() / 7;
            } else {
                // 左边
                left = rect.right - rect.width() / 7 - widgetW * 35 / 323;
                top = rect.bottom - rect.height() / 7;
            }
        } else if ("tip_pref_priradex".equals(tipType)) {
            if(rect.left >= screenWidth / 2){
                left = rect.left - widgetW * 290 / 323 + rect.width() / 7;
                top = rect.bottom - rect.height() / 7;
            }else{
                // Integer division truncates each term on its own; an icon width of 20 gives 20 *
                // 38 / 323 = 2.
                left = rect.right - widgetW * 38 / 323 - rect.width() / 7;
                top = rect.bottom - rect.height() / 7;
            }
        }
        int[]pt = new int[]{left, top};
        return pt;
    }

}
