/*
 * Callback that receives whether the on-screen keyboard is now showing.
 */
package com.velnorel.base.widget;

public interface OnKeyboardShowListener {
    abstract void onKeyboardShow(boolean keyboardVisible);
}
