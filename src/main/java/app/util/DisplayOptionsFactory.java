/*
 * Builds Universal Image Loader DisplayImageOptions for each kind of image in the app. Most
 * methods return a new options object per call, with memory and disk caching on and one
 * placeholder drawable used for the empty-URI, loading and failure states. genericAvatarOptions
 * and roundOptions instead build once and keep the result in a static field. Placeholders come
 * either from generated R constants or from a by-name lookup through ResourceUtil.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import cc.fentefen.youbiquan.R;

/**
 * ImageOptions工厂
 */
public class DisplayOptionsFactory {

    /**
     * Filled lazily by genericAvatarOptions; because it is public and static it can also be read
     * directly, and it is null until that first call.
     */
    public static DisplayImageOptions avatarOptions;
    /**
     * Lazily built cache behind roundOptions().
     */
    private static DisplayImageOptions roundOptions;

    /**
     * 现货商品默认的图标显示设置
     */
    public static DisplayImageOptions defaultIconOptions() {
        // A compile-time resource reference, so unlike the name-based lookups below no Context is
        // needed.
        int resource = R.drawable.app_ixdafen_default_icon;
        DisplayImageOptions options = new DisplayImageOptions
                .Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                .build();
        return options;
    }

    /**
     * 工作台的菜单默认icon
     */
    public static DisplayImageOptions dashboardIconOptions(Context context) {
        // Resolved by resource name, so a renamed drawable cannot be caught at compile time.
        int resource = ResourceUtil.getDrawableResource(context, "app_dashboard_default_icon");
        DisplayImageOptions options = new DisplayImageOptions
                .Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                .build();
        return options;
    }

    /**
     * 通用头像设置
     */
    public static DisplayImageOptions genericAvatarOptions(Context context) {
        // Built once; later calls ignore their context and return the same object, so the
        // placeholder id is the one resolved on the first call.
        if (avatarOptions == null) {
            int resource = ResourceUtil.getDrawableResource(context, "app_generic_avatar_default");
            avatarOptions = new DisplayImageOptions
                    .Builder().cacheOnDisk(true).cacheInMemory(true)
                    .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                    .build();
        }
        return avatarOptions;
    }

    public static DisplayImageOptions youbiquanIconOptions(Context context) {
        int resource = ResourceUtil.getDrawableResource(context, "app_youbiquan_icon");
        return new DisplayImageOptions
                .Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                .build();
    }

    public static DisplayImageOptions profilesWallpaperOptions(Context context) {
        int resource = ResourceUtil.getDrawableResource(context, "app_profiles_wallpaper_default");
        DisplayImageOptions options = new DisplayImageOptions
                .Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                .build();
        return options;
    }

    public static DisplayImageOptions grayPlaceholderOptions() {
        // An opaque ARGB colour value handed to ColorDrawable, not a resource id; each state gets
        // its own ColorDrawable instance.
        int grayResId = 0xffeeeeee;//#EEEEEE
        // RGB_565 stores 2 bytes per pixel and drops alpha, half the memory of the default
        // ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(new ColorDrawable(grayResId))
                .showImageForEmptyUri(new ColorDrawable(grayResId))
                .showImageOnFail(new ColorDrawable(grayResId))
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public static DisplayImageOptions grayRoundOptions() {
        // Same shape as grayPlaceholderOptions, but using the round gray drawable for all three
        // states.
        DisplayImageOptions options = new DisplayImageOptions
                .Builder().showImageOnLoading(R.drawable.app_gray_round)
                .showImageForEmptyUri(R.drawable.app_gray_round)
                .showImageOnFail(R.drawable.app_gray_round)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    /**
     * Generic variant: the caller supplies the drawable id used for the empty, loading and failed
     * states.
     */
    public static DisplayImageOptions resourceOptions(int resId) {
        DisplayImageOptions options = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public static DisplayImageOptions groupRoundOptions(Context context) {
        int defaultTipResId = ResourceUtil.getDrawableResource(context, "app_group_default_img_round");
        DisplayImageOptions options = new DisplayImageOptions
                .Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(defaultTipResId).showImageOnLoading(defaultTipResId).showImageOnFail(defaultTipResId)
                .build();
        return options;
    }

    public static DisplayImageOptions groupSquareOptions(Context context) {
        int defaultTipResId = ResourceUtil.getDrawableResource(context, "app_group_default_img_square");
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(defaultTipResId)
                .showImageOnLoading(defaultTipResId)
                .showImageOnFail(defaultTipResId)
                .build();
    }

    public static DisplayImageOptions roundOptions() {
        if (roundOptions == null) {
            // No placeholder images at all; resetViewBeforeLoading clears the target view before
            // each load so a reused view does not keep showing its previous image.
            roundOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                    .build();
        }
        return roundOptions;
    }

    public static DisplayImageOptions squareAvatarOptions(Context context) {
        int defaultFailedResId = ResourceUtil.getDrawableResource(context, "app_generic_avatar_default_square");
        // Square counterpart of genericAvatarOptions, but rebuilt on every call rather than
        // cached.
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                    .showImageForEmptyUri(defaultFailedResId).showImageOnLoading(defaultFailedResId).showImageOnFail(defaultFailedResId).build();
    }

}
