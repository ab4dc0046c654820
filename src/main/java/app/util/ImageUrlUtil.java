/*
 * Builds variants of image links by appending text to the end of the link: fixed thumbnail or blur
 * suffixes, or query strings beginning ?imageView2/ or ?imageMogr2/ that describe resize, crop,
 * thumbnail and rotate operations. Every public transform first checks isImageUrl and returns the
 * link unchanged when that check fails, null and empty links included. The three enums only choose
 * which fragment resizeImage, cropImage and zoomOutImage write. No transform removes an earlier
 * one, so calling two on the same link appends both fragments.
 */
package app.util;

import android.text.TextUtils;

/**
 * 处理七牛图片URL
 */
public class ImageUrlUtil {

    /**
     * 缩放模式
     */
    public enum ScaleMode {
        CENTER_CROP, //中心裁剪
        ZOOM_BY_FIX_HEIGHT, //按固定高缩放
        ZOOM_BY_FIX_WIDTH, //按固定宽缩放
    };
    /**
     * 上，下，左，右等图片对应的位置
     */
    public enum GravityPosition {
        NORTH_WEST, //西北
        NORTH, //北
        NORTH_EAST, //东北
        WEST, //西
        CENTER, //中间
        EAST, //东
        SOUTH_WEST, //西南
        SOUTH, //南
        SOUTH_EAST, //东南
    }
    /**
     * 缩略方式
     */
    public enum ZoomOutMode {
        /**
         * Each constant maps to one thumbnail fragment in zoomOutImage; ZOOM_OUT,
         * ZOOM_OUT_BY_WIDTH and ZOOM_OUT_WIDTH_TO use only the width, ZOOM_OUT_BY_HEIGHT and
         * ZOOM_OUT_HEIGHT_TO only the height, and the rest use both.
         */
        ZOOM_OUT, 
        ZOOM_OUT_BY_WIDTH, 
        ZOOM_OUT_BY_HEIGHT, 
        ZOOM_OUT_WIDTH_TO, 
        ZOOM_OUT_HEIGHT_TO, 
        ZOOM_OUT_CAP, 
        ZOOM_OUT_BOTTOM, 
        ZOOM_OUT_RELATIVE, 
        ZOOM_OUT_CENTER_CROP, 
        ZOOM_OUT_FIX_CENTER, 
    };
    
    /*图片缩略图后缀*/
    private static final String tinyThumbnailSuffix = "-tinyThumbnai";
    /**
     * Each suffix, leading hyphen included, is appended verbatim by its own to...Thumbnail method.
     */
    private static final String smallThumbnailSuffix = "-smallThumbnai";
    private static final String mediumThumbnailSuffix = "-mediumThumbnai";
    private static final String largeThumbnailSuffix = "-largeThumbnai";
    private static final String feedSingleThumbnailSuffix = "-feedSingleThumbnai";
    private static final String blogImgThumbnailSuffix = "-blogImgThumbnai";
    
    /*图片模糊后缀*/
    private static final String blurSuffix = "-blur";

    /**
     * 是否是图片Url
     * @param url
     * @return
     */
    public static boolean isImageUrl(String url) {
        // Null or empty links are rejected before startsWith, which would throw on null.
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        // Only links with this exact scheme and host prefix count; an https link to the same host
        // does not match.
        return url.startsWith("http://pic.imagehost.example/");
    }
    
    /**
     * 裁切为最小的缩略图
     * @param url
     * @return
     */
    public static String toTinyThumbnail(String url) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            url = url + tinyThumbnailSuffix;
        }
        return url;
    }
    
    /**
     * 裁切为比较小的缩略图
     * @param url
     * @return
     */
    public static String toSmallThumbnail(String url) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            url = url + smallThumbnailSuffix;
        }
        return url;
    }
    
    /**
     * 裁切为中等的缩略图
     * @param url
     * @return
     */
    public static String toMediumThumbnail(String url) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            url = url + mediumThumbnailSuffix;
        }
        return url;
    }
    
    /**
     * 裁切为较大的缩略图
     * @param url
     * @return
     */
    public static String toLargeThumbnail(String url) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            url = url + largeThumbnailSuffix;
        }
        return url;
    }
    
    /**
     * 裁切为动态单张时的缩略图
     * @param url
     * @return
     */
    public static String toFeedSingleThumbnail(String url) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            url = url + feedSingleThumbnailSuffix;
        }
        return url;
    }
    
    /**
     * 裁切为公告中图片的大小
     * @param url
     * @return
     */
    public static String toBlogImgThumbnail(String url) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            url = url + blogImgThumbnailSuffix;
        }
        return url;
    }
    
    /**
     * 裁切为模糊图片
     * @param url
     * @return
     */
    public static String toBlurred(String url) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            url = url + blurSuffix ;
        }
        return url;
    }
    
    /**
     * 裁切图片为指定宽度或者高度
     * @param url       原图片链接
     * @param scaleMode 缩放模式
     * @param width     指定的宽度
     * @param height    指定的高度
     * @return  ?imageView2/1/w/314/h/207
     */
    public static String resizeImage(String url, ScaleMode scaleMode, int width, int height) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            // For a matching link a null scaleMode throws NullPointerException at this switch, so
            // a mode is required. Example: CENTER_CROP with 314 by 207 appends
            // ?imageView2/1/w/314/h/207; the fixed-height mode ignores width and the fixed-width
            // mode ignores height.
            switch(scaleMode) {
            case CENTER_CROP:
                url = url + "?imageView2/1/w/" + width + "/h/" + height;
                break;
            case ZOOM_BY_FIX_HEIGHT:
                url = url + "?imageView2/2/h/" + height;
                break;
            case ZOOM_BY_FIX_WIDTH:
                url = url + "?imageView2/2/w/" + width;
                break; 
            }
        }
        return url;
    }
    
    /**
     * 裁剪图片
     * 
     * @param url     图片URL
     * @param gravity 裁剪面的基准点
     * @param width   指定的宽度
     * @param height  指定的高度
     * @param dx      横向偏移
     * @param dy      纵向偏移
     * @return ?imageMogr2/gravity/Center/crop/!103x103a11a10
     */
    public static String cropImage(String url,  GravityPosition gravity, int width, int height, int dx, int dy) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            // The query is built in param and written into url only when the crop part is added.
            String param = url + "?imageMogr2/";
            // A null gravity omits the gravity segment and goes straight to crop.
            if(gravity != null) {
                switch (gravity) {
                case NORTH_WEST:
                    param = param + "gravity/NorthWest/";
                    break;
                case NORTH:
                    param = param + "gravity/North/";
                    break;
                case NORTH_EAST:
                    param = param + "gravity/NorthEast/";
                    break;
                case WEST:
                    param = param + "gravity/West/";
                    break;
                case CENTER:
                    param = param + "gravity/Center/";
                    break;
                case EAST:
                    param = param + "gravity/East/";
                    break;
                case SOUTH_WEST:
                    param = param + "gravity/SouthWest/";
                    break;
                case SOUTH:
                    param = param + "gravity/South/";
                    break;
                case SOUTH_EAST:
                    param = param + "gravity/SouthEast/";
                    break;
                }
            }
            // The "!" marker is written only when an offset will follow. An offset of zero or less
            // is written as zero only when the other offset is positive.
            if(dx > 0 || dy > 0) {
                url = param + "crop/!" ;
            }else {
                url = param + "crop/";
            }
            // Size is written as WxH, Wx or xH; when both sizes are zero or less none is written,
            // so width 0, height 0 and no offsets give ?imageMogr2/crop/.
            if(width > 0 ) {
                url = url + width + "x";
                if(height > 0) {
                    url = url + height;
                }
            }else if(height > 0){
                url = url + "x" + height;
            }
            // Example: width 100, height 0, dx 0 and dy 5 give crop/!100x-0a5, while CENTER with
            // 103, 103, 11 and 10 gives gravity/Center/crop/!103x103a11a10.
            if(dx > 0) {
                url = url + "a" + dx;
                if(dy > 0) {
                    url = url + "a" + dy;
                } else {
                    url = url + "a0";
                }
            } else if(dy > 0) {
                url = url + "-0a" + dy;
            }
        }
        return url;
    }

    /**
     * 通过指定的策略缩略图片
     * @param url       原图片URl
     * @param zoomOutMode   缩放模式
     * @param width     宽
     * @param height    高
     * @return ?imageMogr2/thumbnail/<width>x<height>!
     */
    public static String zoomOutImage(String url, ZoomOutMode zoomOutMode, int width, int height) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            // Unlike the gravity in cropImage, a null zoomOutMode throws NullPointerException at
            // the switch for a matching link.
            String param = "?imageMogr2/thumbnail/";
            switch (zoomOutMode) {
            case ZOOM_OUT:
                // Width is used here as a percentage; 50 gives !50p, the same fragment
                // toThumbnailPercent builds.
                url = url + param + "!" + width + "p";
                break;
            case ZOOM_OUT_BY_WIDTH:
                url = url + param + "!" + width + "px";
                break;
            case ZOOM_OUT_BY_HEIGHT:
                url = url + param + "!x" + height + "p";
                break;
            case ZOOM_OUT_WIDTH_TO:
                url = url + param + width + "x";
                break;
            case ZOOM_OUT_HEIGHT_TO:
                url = url + param + "x" + height;
                break;
            // Example: ZOOM_OUT_CAP with 200 by 100 appends ?imageMogr2/thumbnail/200x100, and
            // ZOOM_OUT_BOTTOM with the same sizes appends ?imageMogr2/thumbnail/!200x100r.
            case ZOOM_OUT_CAP:
                url = url + param + width + "x" + height;
                break;
            case ZOOM_OUT_BOTTOM:
                url = url + param + "!" + width + "x" + height + "r";
                break;
            case ZOOM_OUT_RELATIVE:
                url = url + param + width + "x" + height + "!";
                break;
            case ZOOM_OUT_CENTER_CROP:
                url = url + param + width + "x" + height + ">";
                break;
            case ZOOM_OUT_FIX_CENTER:
                url = url + param + width + "x" + height + "<";
                break;
            }
        }
        return url;
    }
    
    /**
     * 缩略图
     * @param url 原图片链接
     * @param percent 缩略参数
     * @return ?imageMogr2/thumbnail/!<Scale>p
     */
    public static String toThumbnailPercent(String url, int percent) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            // No range check is made. Example: percent 50 gives "?imageMogr2/thumbnail/!50p".
            url = url + "?imageMogr2/thumbnail/!" + percent + "p";
        }
        return url;
    }
    
    /**
     * 旋转图片
     * @param url 原图片URL
     * @param degree 旋转角度
     * @return  ?imageMogr2/rotate/<degree>
     */
    public static String rotateImage(String url, int degree) {
        if(!TextUtils.isEmpty(url) && isImageUrl(url)) {
            // The degree is written as given with no normalizing, so 450 is appended as
            // rotate/450.
            url = url + "?imageMogr2/rotate/" + degree;
        }
        return url;
    }
    

}
