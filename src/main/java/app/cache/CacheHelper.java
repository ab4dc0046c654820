/*
 * Static entry points that fetch page content through the shared PageStore instance, always
 * passing the cache directory resolved by AppCacheDirs; getPage returns the content directly,
 * while loadPage hands it to a PageCallback.
 */
package app.cache;

import android.content.Context;

import app.page.PageStore;
import app.storage.AppCacheDirs;

/**
 * 提供页面数据获取的方法
 */
public class CacheHelper {

    public static String getCacheDir(Context context) {
        return AppCacheDirs.getCacheDir(context);
    }

    /**
     * 直接加载页面
     */
    public static String getPage(String pageId, String pageKey, Context context) {
        PageStore p = PageStore.getInstance(context);
        return p.getPage(pageId, pageKey, getCacheDir(context));
    }

    /**
     * 加载页面，结果通过回调返回
     */
    public static void loadPage(String pageId, String pageKey, Context context, PageCallback pageCallback) {
        PageStore p = PageStore.getInstance(context);
        p.loadPage(pageId, pageKey, getCacheDir(context), pageCallback);
    }

}
