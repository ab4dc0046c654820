/*
 * Collects static helpers used when binding views: user flag checks, image URL variants, display
 * labels and hints for content-type codes, a blurred-image loader, report submission with dialog
 * feedback, and layout of a post's pictures as one sized image or a grid. The blur loader does its
 * work on new background threads and hands each result back on the main thread through
 * BitmapCallback. bindImageGrid chooses between an ImageView and a GridView and tags the ImageView
 * so that only the newest load may change it.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.user.bean.entity.UserReport;

import java.util.List;

import api.ApiEndpoints;
import app.callback.ResponseCallback;
import app.dialog.TipsDialog;
import app.photo.ui.PicRowAdapter;
import blur.BlurUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class ViewHelper {

    /**
     * True only for a non-null user whose level, after IntegerUtils.intOrZero, equals 1.
     */
    public static boolean isSpecialUser(User user) {
        return user != null ? IntegerUtils.intOrZero(user.getLevel()) == 1 : false;
    }

    /**
     * The function checks search the userFunction string by substring, so a null user or a null
     * string gives false; e.g. 1010,1011 lacks 1000 and has both 1010 and 1011.
     */
    public static boolean lacksFunction1000(User user) {
        return user != null && user.getUserFunction() != null && user.getUserFunction().indexOf("1000") == -1;
    }

    public static boolean hasFunction1010(User user) {
        return user != null && user.getUserFunction() != null && user.getUserFunction().indexOf("1010") != -1;
    }

    public static boolean hasFunction1011(User user) {
        return user != null && user.getUserFunction() != null && user.getUserFunction().indexOf("1011") != -1;
    }

    public static boolean isOpenStatus(int category) {
        return category == 1;
    }

    /**
     * Square variant; e.g. size 200 asks for 200 by 200.
     */
    public static String getThumbnailUrl(String url, int size) {
        return getResizedUrl(url, size, size);
    }

    /**
     * Resizes with a centre crop only URLs that start with the image host prefix, and only for
     * positive sizes; anything else, including null, empty or a zero size, comes back unchanged.
     */
    public static String getResizedUrl(String url, int width, int height) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http://pic.jicang.example/") && width > 0 && height > 0) {
            return ImageUrlUtil.resizeImage(url, ImageUrlUtil.ScaleMode.CENTER_CROP, width, height);
        }
        return url;
    }

    /**
     * The to...Url helpers pick a thumbnail form: display uses the blog image form, avatar and
     * photo the small one, cover, thumb, large, original and raw all the medium one, small image
     * the feed-single one, preview the tiny one and video the blurred one.
     */
    public static String toDisplayUrl(String url) {
        return ImageUrlUtil.toBlogImgThumbnail(url);
    }

    public static String toAvatarUrl(String url) {
        return ImageUrlUtil.toSmallThumbnail(url);
    }

    public static String toCoverUrl(String url) {
        return ImageUrlUtil.toMediumThumbnail(url);
    }

    public static String toThumbUrl(String url) {
        return ImageUrlUtil.toMediumThumbnail(url);
    }

    public static String toLargeUrl(String url) {
        return ImageUrlUtil.toMediumThumbnail(url);
    }

    public static String toOriginalUrl(String url) {
        return ImageUrlUtil.toMediumThumbnail(url);
    }

    public static String toRawUrl(String url) {
        return ImageUrlUtil.toMediumThumbnail(url);
    }

    public static String toSmallImageUrl(String url) {
        return ImageUrlUtil.toFeedSingleThumbnail(url);
    }

    public static String toPhotoUrl(String url) {
        return ImageUrlUtil.toSmallThumbnail(url);
    }

    public static String toPreviewUrl(String url) {
        return ImageUrlUtil.toTinyThumbnail(url);
    }

    public static String toVideoUrl(String url) {
        return ImageUrlUtil.toBlurred(url);
    }

    /**
     * 显示动态数字 >99显示99+
     */
    public static String formatBadgeCount(Integer number) {
        if(number == null) {
            return "";
        }
        return IntegerUtils.intOrZero(number) > 99 ? "99+" : String.valueOf(number);
    }

    /**
     * Uses a fixed 1080 by 800 target, not the device size, and resizes only host URLs.
     */
    public static String toScreenUrl(String url) {
        int screenWidth = 1080;
        int screenHeight = 800;

        return getResizedUrl(url, screenWidth, screenHeight);
    }

    /**
     * True only for a non-null value equal to 1.
     */
    public static boolean isPopular(Integer value) {
        return value != null ? IntegerUtils.intOrZero(value) == 1 : false;
    }

    /**
     * Code 1 and any unknown code share the same label; only 2 and 3 have their own.
     */
    public static String getTradeTypeName(int tradeType) {
        switch (tradeType) {
            case 1:
                return "其他";
            case 2:
                return "申购";
            case 3:
                return "托管";
            default:
                return "其他";
        }
    }

    /**
     * USER_TOPIC and any unlisted code both map to the topic label.
     */
    public static String getProductTypeName(int productType) {
        switch (productType) {
            case ContentTypeDef.SPOT_GOODS:
                return "现货";
            case ContentTypeDef.PRIRADEX:
                return "包托管";
            case ContentTypeDef.QUESTION:
                return "问答";
            case ContentTypeDef.USER_TOPIC:
                return "话题";
            default:
                return "话题";
        }
    }
    /**
     *获取动态type
     */
    public static String getFeedTypeName(int feedType) {
        switch (feedType) {
            case ContentTypeDef.SPOT_GOODS:
                return "现货";
            case ContentTypeDef.PRIRADEX:
                return "包托管";
            case ContentTypeDef.QUESTION:
                return "问答";
            default:
                return "动态";
        }
    }

    /**
     * Only QUESTION gets the new-question label; every other type gets the new-topic one.
     */
    public static String getNewTopicLabel(int type) {
        switch (type) {
            case ContentTypeDef.QUESTION:
                return "新问题";
            default:
                return "新话题";
        }
    }

    /**
     * Unlisted types reuse the topic hint.
     */
    public static String getInputHint(int type) {
        switch (type) {
            case ContentTypeDef.SPOT_GOODS:
                return "请输入现货名";
            case ContentTypeDef.PRIRADEX:
                return "请输入包托管文交所名";
            case ContentTypeDef.QUESTION:
                return "请输入你的问题";
            case ContentTypeDef.USER_TOPIC:
                return "请输入话题";
            default:
                return "请输入话题";
        }
    }

    /**
     * Type 0 is counted together with QUESTION and USER_TOPIC.
     */
    public static boolean isQuestionOrTopic(int type) {
        return type == ContentTypeDef.QUESTION || type == ContentTypeDef.USER_TOPIC || type == 0;
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * 加载图片并模糊处理后回调，加载失败时使用默认图
     */
    public static void loadImage(final Context context, ImageView imageView, String url, final int defId, final BitmapCallback callback) {
        ImageLoader.getInstance().displayImage(url, imageView, DisplayOptionsFactory.profilesWallpaperOptions(context), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtils.log("load_img_success");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                deliverPlaceholder();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                if(loadedImage != null) {
                    blurAndDeliver(loadedImage);
                } else {
                    deliverPlaceholder();
                }
            }

            private void blurAndDeliver(final Bitmap loadedImage) {
                Thread run = new Thread() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BlurUtils.blur(loadedImage, 12, false);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null) {
                                    callback.onBitmapReady(bitmap == null ? loadedImage : bitmap);
                                }
                            }
                        });
                    }
                };
                run.start();
            }

            private void deliverPlaceholder() {
                Thread run = new Thread() {
                    @Override
                    public void run() {
                        // The placeholder is decoded from defId and blurred on this background
                        // thread too.
                        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defId);
                        final Bitmap blurBitmap = BlurUtils.blur(bitmap, 12, false);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null) {
                                    callback.onBitmapReady(blurBitmap == null ? bitmap : blurBitmap);
                                }
                            }
                        });
                    }

                };
                run.start();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.log("load_img_cancel");
            }
        });
    }

    /**
     * Shows a loading state, sends the report, then switches the same dialog to success, to the
     * server message for a refused report, or to a network error on a request failure; dialog is
     * used before the request, so it must not be null.
     */
    public static void reportContent(Context context, int reportType, String targetId, int contentType, final TipsDialog dialog) {
        dialog.showLoading("举报中..");
        ApiEndpoints.createReport(context, reportType, targetId, contentType, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse<UserReport>) o);
            }

            protected void handleResponse(DataResponse<UserReport> response) {
                if (response.success()) {
                    dialog.showSuccess("举报成功");
                } else {
                    dialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                dialog.showNetworkError();
            }
        });
    }

    /**
     * 帖子的图片列表,动态，评论图片九宫格
     */
    public static void bindImageGrid(ImageView img, GridView imgGrid, List<String> imgs, final int itemWidth, boolean isCommont) {
        if(img == null || imgGrid == null) {
            return;
        }
        if (imgs != null && imgs.size() != 0) {//显示图片
            if (imgs.size() == 1 && !isCommont) {//一张图片
                img.setVisibility(View.VISIBLE);
                imgGrid.setVisibility(View.GONE);
                final String currentImgUrl = imgs.get(0);
                //放数据之前设置布局大小避免图片由原图大小变小
                ViewGroup.LayoutParams wrapWidgetParams = img.getLayoutParams();
                // Sized before loading so the view doesn't jump from the bitmap's own size; e.g.
                // itemWidth 1000 gives 450 wide and 600 high.
                wrapWidgetParams.width = itemWidth * 9 / 20;
                wrapWidgetParams.height = itemWidth * 3 / 5;
                img.setLayoutParams(wrapWidgetParams);
                img.setImageDrawable(new ColorDrawable(0xffeeeeee));
                // A fresh token on the tag marks this bind; a view rebound to another image gets a
                // new token, so late callbacks of the old load see a mismatch and return.
                final Object loadToken = new Object();
                img.setTag(loadToken);
                ImageLoader.getInstance().loadImage(toSmallImageUrl(currentImgUrl), DisplayOptionsFactory.grayPlaceholderOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (img.getTag() != loadToken) {
                            return;
                        }
                        // Failures and cancels fall back to a plain colour from the c_eee
                        // resource.
                        img.setImageDrawable(new ColorDrawable(img.getResources().getColor(ResourceUtil.getColorResource(img.getContext(), "c_eee"))));
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (img.getTag() != loadToken) {
                            return;
                        }
                        if (bitmap != null) {
                            ViewGroup.LayoutParams wrapWidgetParams = img.getLayoutParams();

                            // Width that keeps the bitmap's ratio at the fixed height, capped at
                            // four fifths of itemWidth and kept no smaller than the initial width:
                            // with itemWidth 1000 and height 600, a 1600 by 900 bitmap gives 1066
                            // and is capped at 800, an 800 by 800 one gives 600, and a 600 by 800
                            // one gives 450 and leaves 450.
                            int maxWidth = (int) (((float) bitmap.getWidth() / bitmap.getHeight()) * wrapWidgetParams.height);
                            if (maxWidth > (itemWidth * 4 / 5)) {
                                wrapWidgetParams.width = itemWidth * 4 / 5;
                            } else if (maxWidth > wrapWidgetParams.width) {
                                wrapWidgetParams.width = maxWidth;
                            }
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            img.setImageBitmap(bitmap);
                        } else {
                            img.setImageDrawable(new ColorDrawable(img.getResources().getColor(ResourceUtil.getColorResource(img.getContext(), "c_eee"))));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (img.getTag() != loadToken) {
                            return;
                        }
                        img.setImageDrawable(new ColorDrawable(img.getResources().getColor(ResourceUtil.getColorResource(img.getContext(), "c_eee"))));
                    }
                });

            } else {
                img.setVisibility(View.GONE);
                imgGrid.setVisibility(View.VISIBLE);

                // An existing adapter is reused, then cleared and refilled, so a rebound row shows
                // only the new list.
                PicRowAdapter picAdapter;
                if (imgGrid.getAdapter() != null) {
                    picAdapter = (PicRowAdapter) imgGrid.getAdapter();
                } else {
                    picAdapter = new PicRowAdapter(imgGrid.getContext());
                }
                ViewGroup.LayoutParams params = imgGrid.getLayoutParams();

                // Cell width is a third of itemWidth minus 10 dp of gaps; comment grids use a
                // fixed 60 dp cell instead.
                int width = (itemWidth - DensityUtils.dpToPx(img.getContext(), 10)) / 3;
                if (isCommont) {
                    width = DensityUtils.dpToPx(imgGrid.getContext(), 60);
                }

                //二，四张图片宽度重置
                if (imgs.size() == 2) {
                    // Two images use two columns and four a 2 by 2 grid, each two cells plus 5 dp
                    // wide; other counts use three columns plus 10 dp, e.g. with 30 px per 10 dp
                    // and itemWidth 1000 each cell is 323 px and a three-column grid 999 px.
                    params.width = width * 2 + DensityUtils.dpToPx(img.getContext(), 5);
                    imgGrid.setNumColumns(imgs.size());
                } else if (imgs.size() == 4) {
                    params.width = width * 2 + DensityUtils.dpToPx(img.getContext(), 5);
                    imgGrid.setNumColumns(2);
                } else {
                    params.width = width * 3 + DensityUtils.dpToPx(img.getContext(), 10);
                    imgGrid.setNumColumns(3);
                }
                imgGrid.setLayoutParams(params);
                picAdapter.clearItems();
                picAdapter.addItems(imgs);

                imgGrid.setAdapter(picAdapter);
            }
        }else{//隐藏图片
            img.setVisibility(View.GONE);
            imgGrid.setVisibility(View.GONE);
        }
    }
}
