/*
 * Receives a link-style intent, forwards its type and object id to DeepLinkRouter, and then closes
 * without showing any layout.
 */
package com.velnorel.youbiquan.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velnorel.base.ui.BaseActivity;

import app.support.DeepLinkRouter;

public class CommonSchemeActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // A missing intent, data, host or path segment leaves nothing to route, so the screen just
        // finishes.
        if (null == intent || null == intent.getData() || TextUtils.isEmpty(intent.getData().getHost())
                || intent.getData().getPathSegments().size() <= 0) {
            finish();
        } else {
            Uri uri = intent.getData();
            String host = uri.getHost();
            String objId = uri.getPathSegments().get(0);
            // The host is read as a numeric type and the first path segment as the object id. For
            // example, host 12 with path /345 dispatches type 12 and id "345". A non-numeric host
            // leaves the type at 0.
            int type = 0;
            try {
                type = Integer.parseInt(host);
            } catch (Exception e) {
            }
            DeepLinkRouter.dispatch(activity, type, objId);
            finish();
        }
    }
}
