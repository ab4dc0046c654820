package com.velnorel.base.ui.swipeback;

import com.velnorel.base.ui.BaseActivity;

/**
 * Base of the pushed screens (the ones with a back button), as opposed to the main tabs.
 */
public abstract class SwipeBackActivity extends BaseActivity {
}
