/*
 * Tracks selected photo strings in one static, synchronized list shared across the app, and checks
 * that list against a selection limit.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片选择
 */
public class PhotoSelection {

  public static final String RESULT_PHOTOS_KEY = "result_photos";

  // 已选的图片
  public static List<String> selectedPhotos = Collections.synchronizedList(new ArrayList<String>());

  public static boolean isSelected(String string) {
    return selectedPhotos.contains(string);
  }

  /**
   * 是否可以继续添加图片
   */
  public static boolean canAddMore(Context context, int maxSelection) {
    // Refuses only when the count equals maxSelection; for example, with a limit of 9 the tenth
    // pick is refused with a toast.
    if (selectedPhotos.size() == maxSelection) {
      ToastUtil.showShortToast(context, "不能超过" + maxSelection + "张图片");
      return false;
    }
    return true;
  }
}
