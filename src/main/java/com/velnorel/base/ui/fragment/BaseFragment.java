/*
 * Base fragment that inflates its layout once and keeps the root view when the view is recreated.
 * It drives subclasses through a fixed order of hooks: findViews, initLayout, bindListeners and
 * initData on the first creation, then onContentReady on every creation. In onCreate it registers
 * a local broadcast receiver; subclasses add actions in registerActions and get intents in
 * onBroadcastReceived, and the receiver is unregistered in onDestroy. The loading animations start
 * in onStart and stop in onStop. Page start and end are reported to MobclickAgent around view
 * creation and destruction.
 */
package com.velnorel.base.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.base.widget.toolbar.CustomToolbar;

import app.util.ResourceUtil;

import app.dialog.TipsDialog;

import cc.fentefen.youbiquan.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Latest inflater passed to onCreateView; it is reassigned on every call.
     */
    protected LayoutInflater layoutInflater;
    /**
     * Inflated on the first onCreateView and reused after that. onDestroyView detaches it from its
     * parent but keeps it, so the next onCreateView can return the same view.
     */
    protected View rootView;
    /**
     * Set only when onCreateView reaches its end, so it stays false when shouldLoadContent() cut
     * the first creation short; cleared in onDestroyView.
     */
    protected boolean viewCreated;

    /**
     * Found through getLoadingViewId() on the first creation; null when there is no root view or
     * no view with that id. It is animated only when it is a LoadingImageView.
     */
    protected View loadingView;

    protected TipsDialog loadingDialog;

    /**
     * Never assigned here. A subclass may set it, and it is then started in onStart and stopped in
     * onStop whatever its visibility.
     */
    public LoadingImageView loadingImageView;

    protected CustomToolbar toolbar;

    protected LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    /**
     * Forwards every local broadcast that matches the filter to onBroadcastReceived.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and removed in onDestroy, so broadcasts arrive for the
        // fragment's whole life, not only while its view exists. If registerActions adds no
        // action, the filter matches nothing.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        intentFilter = new IntentFilter();
        registerActions(intentFilter);
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        loadingDialog = new TipsDialog(getActivity());
    }

    /**
     * Not called in this class. A subclass calls it after onCreateView, because before that
     * toolbar is null and nothing happens; the back button finishes the host activity.
     */
    protected void initToolbar(){
        if (toolbar != null) {
            toolbar.setNavigationIcon(ResourceUtil.getDrawableResource(getActivity(), "app_titlebar_back"));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because rootView survives onDestroyView, only the first call inflates and runs the setup
        // hooks; later calls only run onContentReady(false).
        boolean firstTimeLoad = false;
        if (rootView == null) {
            firstTimeLoad = true;
        }

        layoutInflater = inflater;

        // Reported on every view creation, including ones that reuse rootView and ones that skip
        // content; paired with onPageEnd in onDestroyView.
        MobclickAgent.onPageStart(getClass().getSimpleName());

        if (firstTimeLoad) {
            int layoutId = getLayoutId();
            // A layout id of 0 or less skips inflation and leaves rootView null, so the next call
            // again counts as a first load.
            if (layoutId > 0) {
                // Inflated with a null parent, so the view is not attached here; the container
                // attaches it later.
                rootView = inflater.inflate(layoutId, null);
                // The toolbar is optional and stays null when no view with this name is found.
                toolbar = (CustomToolbar) findViewByName("navigationBar");
                if (toolbar != null) {
                    toolbar.setVisibility(isToolbarHidden() ? View.GONE : View.VISIBLE);
                }
            }

            // When this returns false, the hooks are skipped and viewCreated stays false. Since
            // rootView is now set, later calls also skip the hooks but do reach
            // onContentReady(false).
            if (!shouldLoadContent()) {
                return rootView;
            }

            // Resolved before the subclass hooks, so initData can already call showLoadingView.
            loadingView = rootView != null ? rootView.findViewById(getLoadingViewId()) : null;
            findViews();

            initLayout();

            bindListeners();

            initData();
        }

        // The flag tells a subclass whether the setup hooks have just run.
        onContentReady(firstTimeLoad);
        viewCreated = true;

        return rootView;
    }

    protected boolean isToolbarHidden() {
        return false;
    }

    protected int getLoadingViewId() {
        return R.id.loading_view;
    }

    /**
     * Returning false leaves only the inflated layout and the toolbar visibility set up.
     */
    protected boolean shouldLoadContent() {
        return true;
    }

    protected void initLayout() {
    }

    /**
     * First setup hook; rootView and loadingView are already set when it runs.
     */
    protected void findViews() {
    }

    protected void bindListeners() {
    }

    /**
     * Last setup hook, run after views are found and listeners are bound.
     */
    protected void initData() {
    }

    protected void onContentReady(boolean firstTimeLoad) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading view is restarted only while it is still visible, so a view hidden by
        // hideLoadingView stays stopped.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE && loadingView instanceof LoadingImageView) {
            ((LoadingImageView)loadingView).start();
        }

        if (loadingImageView != null){
            loadingImageView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both animations whatever their visibility.
        if (loadingView != null && loadingView instanceof LoadingImageView) {
            ((LoadingImageView) loadingView).stop();
        }

        if (loadingImageView != null){
            loadingImageView.stop();
        }
    }

    protected void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadingView instanceof LoadingImageView) {
                ((LoadingImageView) loadingView).start();
            }
        }
    }

    /**
     * Only hides the view; its animation keeps running until onStop.
     */
    protected void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Works on the view passed in, not on the field of the same name.
     */
    protected void showLoading(LoadingImageView loadingImageView){
        if (loadingImageView != null){
            loadingImageView.setVisibility(View.VISIBLE);
            loadingImageView.start();
        }
    }

    public void hideLoading(LoadingImageView loadingImageView){
        if (loadingImageView != null){
            loadingImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void registerActions(IntentFilter filter) {
    }

    protected void onBroadcastReceived(Intent intent) {
    }

    protected abstract int getLayoutId();

    /**
     * Needs an attached activity, since it reads the system service from getActivity().
     */
    public void showSoftInput(View view){
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Forces the keyboard open when it is hidden and hides it when it was shown implicitly; does
     * nothing when detached.
     */
    protected void toggleSoftInput(){
        if (getActivity() != null){
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Hides the keyboard using the focused view's window token; does nothing when detached or when
     * no view has focus.
     */
    protected void hideSoftInput() {
        if (getActivity() != null){
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) (getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Looks the id up by resource name at runtime; returns null before the first inflation.
     */
    protected View findViewByName(String name) {
        if (rootView == null) {
            return null;
        }

        return rootView.findViewById(ResourceUtil.getIdResource(getActivity(), name));
    }

    protected View findChildViewByName(View parent, String name) {
        if (parent == null) {
            return null;
        }

        return parent.findViewById(ResourceUtil.getIdResource(getActivity(), name));
    }

    @Override
    public void onDestroy() {
        // Any failure while cancelling the dialog is swallowed, so super.onDestroy and the
        // receiver removal still run.
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {
        }

        super.onDestroy();

        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroyView() {

        MobclickAgent.onPageEnd(getClass().getSimpleName());

        // Removes the kept root view from its old container so the next onCreateView can add it to
        // a new parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
        viewCreated = false;
    }
}
