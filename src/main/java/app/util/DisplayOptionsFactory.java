package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import app.imageloader.ImageOptions;
import cc.fentefen.youbiquan.R;

/**
 * ImageOptions工厂
 */
public class DisplayOptionsFactory {

    public static ImageOptions avatarOptions;
    private static ImageOptions roundOptions;

    /**
     * 现货商品默认的图标显示设置
     */
    public static ImageOptions defaultIconOptions() {
        int resource = R.drawable.app_ixdafen_default_icon;
        ImageOptions options = new ImageOptions
                .Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                .build();
        return options;
    }

    /**
     * 工作台的菜单默认icon
     */
    public static ImageOptions dashboardIconOptions(Context context) {
        int resource = ResourceUtil.getDrawableResource(context, "app_dashboard_default_icon");
        ImageOptions options = new ImageOptions
                .Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                .build();
        return options;
    }

    /**
     * 通用头像设置
     */
    public static ImageOptions genericAvatarOptions(Context context) {
        if (avatarOptions == null) {
            int resource = ResourceUtil.getDrawableResource(context, "app_generic_avatar_default");
            avatarOptions = new ImageOptions
                    .Builder().cacheOnDisk(true).cacheInMemory(true)
                    .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                    .build();
        }
        return avatarOptions;
    }

    public static ImageOptions youbiquanIconOptions(Context context) {
        int resource = ResourceUtil.getDrawableResource(context, "app_youbiquan_icon");
        return new ImageOptions
                .Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                .build();
    }

    public static ImageOptions profilesWallpaperOptions(Context context) {
        int resource = ResourceUtil.getDrawableResource(context, "app_profiles_wallpaper_default");
        ImageOptions options = new ImageOptions
                .Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(resource).showImageOnLoading(resource).showImageOnFail(resource)
                .build();
        return options;
    }

    public static ImageOptions grayPlaceholderOptions() {
        int grayResId = 0xffeeeeee;//#EEEEEE
        ImageOptions options = new ImageOptions
                .Builder()
                .showImageOnLoading(new ColorDrawable(grayResId))
                .showImageForEmptyUri(new ColorDrawable(grayResId))
                .showImageOnFail(new ColorDrawable(grayResId))
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public static ImageOptions grayRoundOptions() {
        ImageOptions options = new ImageOptions
                .Builder().showImageOnLoading(R.drawable.app_gray_round)
                .showImageForEmptyUri(R.drawable.app_gray_round)
                .showImageOnFail(R.drawable.app_gray_round)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public static ImageOptions resourceOptions(int resId) {
        ImageOptions options = new ImageOptions
                .Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public static ImageOptions groupRoundOptions(Context context) {
        int defaultTipResId = ResourceUtil.getDrawableResource(context, "app_group_default_img_round");
        ImageOptions options = new ImageOptions
                .Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(defaultTipResId).showImageOnLoading(defaultTipResId).showImageOnFail(defaultTipResId)
                .build();
        return options;
    }

    public static ImageOptions groupSquareOptions(Context context) {
        int defaultTipResId = ResourceUtil.getDrawableResource(context, "app_group_default_img_square");
        return new ImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(defaultTipResId)
                .showImageOnLoading(defaultTipResId)
                .showImageOnFail(defaultTipResId)
                .build();
    }

    public static ImageOptions roundOptions() {
        if (roundOptions == null) {
            roundOptions = new ImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                    .build();
        }
        return roundOptions;
    }

    public static ImageOptions squareAvatarOptions(Context context) {
        int defaultFailedResId = ResourceUtil.getDrawableResource(context, "app_generic_avatar_default_square");
        return new ImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                    .showImageForEmptyUri(defaultFailedResId).showImageOnLoading(defaultFailedResId).showImageOnFail(defaultFailedResId).build();
    }

}
