/*
 * Callback pair reporting when a load starts and when it finishes.
 */
package com.velnorel.trade.widget.kline;

/**
 * 加载状态监听器
 */
public interface LoadingStateListener {

    void onLoadingStart();

    void onLoadingFinish();
}
