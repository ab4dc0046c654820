/*
 * Single-method callback that runs once a permission check has passed.
 */
package app.priradex.common;

/**
 * 权限检查通过后的回调
 */
public interface ConfirmCallback {
    void onConfirm();
}
