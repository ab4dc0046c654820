package app.cache;

/**
 * 页面数据加载回调
 */
public interface PageCallback {

    /**
     * 加载完毕
     */
    public void onPageLoaded(int code, String content);

}
