/*
 * Translucent full-screen search dialog that hosts a stack of result fragments kept in the
 * FragmentStack instance. Static starters push a fragment with its hint before launching;
 * showCurrentFragment displays the top entry, while back navigation uses showPreviousFragment,
 * which pops. Each displayed fragment is checked for KeywordSource and KeywordListener, and the
 * activity routes typed text, keyboard search actions and suggestion taps to whichever it
 * implements. Suggestions arrive through showSuggestions, which fills a lazily built popup under
 * the top bar. finish clears the stack and plays the theme's close animations.
 */
package com.velnorel.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.photo.ui.InflatingAdapter;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import com.velnorel.base.widget.text.ForumEditText;
import com.velnorel.base.widget.text.ForumTextView;

import java.util.List;

/**
 * 符合search dialog的activity
 * 
 */
public final class SearchDialogActivity extends BaseActivity {
    private static final String EXTRA_HINT = "extra_hint";
    private static final String EXTRA_SHOW_KEYBOARD = "extra_show_keyboard";
    /**
     * Shown when the pushed tag or the intent hint is null or empty.
     */
    private static final String DEFAULT_HINT = "搜索";
    public static final int REQUEST_CODE = 1000;
    private boolean showKeyboard;
    private View topView;
    private View backgroundView;
    private View backView;
    private ForumEditText inputView;
    private View clearView;
    private View cancelView;
    private View contentView;
    private KeywordSource keywordSource;
    private KeywordListener keywordListener;
    private String hint;
    /**
     * Read from the theme in shouldInit and passed to overridePendingTransition in finish.
     */
    private int enterAnim;
    private int exitAnim;
    private FragmentManager fragmentManager;
    
    /**
     * These popup views are created on the first showSuggestions call and then reused.
     */
    private ListView suggestionList;
    private PopupWindow suggestionPopup;
    private AutocompleteAdapter suggestionAdapter;
    /**
     * Kept in a field so the autocomplete rows can detach and reattach it around a programmatic
     * setText.
     */
    private TextWatcher textWatcher;

    /**
     * 通过获得焦点的弹出键盘启动
     * 
     */
    public static void startWithKeyboard(Activity context, Fragment fragment,
            String hint, boolean showKeyboard) {
        // The push happens before launch so that showCurrentFragment, called from initView, finds
        // this fragment on peek.
        FragmentStack.getInstance().push(fragment, hint);
        Intent intent = new Intent(context, SearchDialogActivity.class);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_SHOW_KEYBOARD, showKeyboard);
        IntentThrottle.startActivity(context, intent);
    }

    public static void start(Activity context, Fragment fragment, String hint) {
        FragmentStack.getInstance().push(fragment, hint);
        Intent intent = new Intent(context, SearchDialogActivity.class);
        intent.putExtra(EXTRA_HINT, hint);
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * 通过startActivityForResult启动, 刷新结果在onActivityResult中处理
     * 
     */
    public static void startForResult(Activity context, Fragment fragment,
            String hint, int requestCode) {
        FragmentStack.getInstance().push(fragment, hint);
        Intent intent = new Intent(context, SearchDialogActivity.class);
        intent.putExtra(EXTRA_HINT, hint);
        IntentThrottle.startActivityForResultThrottled(context, intent, requestCode);
    }

    /**
     * 更新Hint和显示
     * 
     */
    public static void updateHint(Activity activity, Fragment fragment, String hint) {
        // Does nothing unless the given activity is the search dialog; otherwise it pushes the
        // fragment and shows it, so back returns to the previous one.
        if (activity instanceof SearchDialogActivity) {
            SearchDialogActivity searchActivity 
                = (SearchDialogActivity) activity;
            FragmentStack.getInstance().push(fragment, hint);
            searchActivity.setKeywordHint(hint);
            searchActivity.showCurrentFragment();
        }
    }

    /**
     * 显示自动补全列表
     */
    public static void showSuggestions(Activity activity,
            List<String> autocompleteList,
            List<String> suggestions) {
        // Callers pass a context that may not be this dialog; anything else is ignored.
        if (activity instanceof SearchDialogActivity) {
            SearchDialogActivity searchActivity 
                = (SearchDialogActivity) activity;
            if (searchActivity.inputView != null) {
                // Lazily initialize the suggestion popup if needed.
                if (searchActivity.suggestionList == null) {
                    searchActivity.suggestionList = new ListView(activity);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    searchActivity.suggestionList.setVerticalScrollBarEnabled(true);
                    // A zero cache colour hint keeps the list from drawing a solid colour behind
                    // rows while scrolling.
                    searchActivity.suggestionList.setCacheColorHint(0);
                    searchActivity.suggestionList.setDivider(new ColorDrawable(activity
                            .getResources().getColor(ResourceUtil.getColorResource(activity, "divider"))));
                    searchActivity.suggestionList.setDividerHeight(1);
                    searchActivity.suggestionList.setSelector(
                            ResourceUtil.getDrawableResource(activity, "app_selector_list_item_white_gray"));
                    searchActivity.suggestionList.setBackgroundColor(
                            activity.getResources().getColor(ResourceUtil.getColorResource(activity, "white")));
                    searchActivity.suggestionList.setLayoutParams(lp);

                    searchActivity.suggestionAdapter = new AutocompleteAdapter(searchActivity);
                    searchActivity.suggestionList.setAdapter(searchActivity.suggestionAdapter);
                }

                if (searchActivity.suggestionPopup == null) {
                    searchActivity.suggestionPopup = new PopupWindow(searchActivity.suggestionList,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                
                    // The popup is set to work alongside the soft keyboard and resize with it
                    // instead of covering the input.
                    searchActivity.suggestionPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    searchActivity.suggestionPopup.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                // Keywords are set before items are added so bindView highlights them in every
                // row. Example: an empty or null suggestions list clears the rows and dismisses
                // the popup.
                searchActivity.suggestionAdapter.setKeywords(autocompleteList);
                searchActivity.suggestionAdapter.clearItems();
                if (suggestions != null && suggestions.size() > 0) {
                    searchActivity.suggestionAdapter.addItems(suggestions);
                    // Anchored below the top bar, so the list drops down under the search field.
                    searchActivity.suggestionPopup.showAsDropDown(searchActivity.topView);
                } else {
                    searchActivity.suggestionAdapter.notifyDataSetChanged();
                    searchActivity.suggestionPopup.dismiss();
                }
            }
        }
    }

    @Override
    protected boolean isTranslucent() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "app_activity_dialog_search");
    }

    @Override
    protected boolean shouldInit() {
        // The theme's window animation style is resolved first; its close enter and exit
        // animations are then read from that style, defaulting to 0 when absent.
        int[] resAttrs = {
            android.R.attr.windowAnimationStyle
        };  
        TypedArray styleAttrs = getTheme().obtainStyledAttributes(resAttrs); 
        int animResId = styleAttrs.getResourceId(0, 0);
        styleAttrs.recycle(); 

        int[] closeAnimAttrs = {
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation
        };  
        TypedArray closeAnimAttrAry =
                getTheme().obtainStyledAttributes(animResId, closeAnimAttrs);
        enterAnim = closeAnimAttrAry.getResourceId(0, 0);
        exitAnim = closeAnimAttrAry.getResourceId(1, 0);
        closeAnimAttrAry.recycle();

        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        hint = intent.getStringExtra(EXTRA_HINT);
        // Defaults to true, so the keyboard opens unless the starter explicitly passed false; only
        // startWithKeyboard writes this extra.
        showKeyboard = intent.getBooleanExtra(EXTRA_SHOW_KEYBOARD, true);
        return true;
    }

    @Override
    protected void initView() {
        backgroundView = findViewById(
            ResourceUtil.getIdResource(this, "dialog_search_bg"));

        topView = findViewById(ResourceUtil.getIdResource(this, "dialog_top_view"));
        int statusBarHeight = 0;
        // Status bar height is read from the platform dimension only on Jelly Bean and later;
        // elsewhere it stays 0 and the margin is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            statusBarHeight = getResources().getDimensionPixelSize(
                getResources().getIdentifier(
                "status_bar_height", "dimen", "android"));
        }

        if (statusBarHeight > 0) {
            // Pushes the top bar below the status bar, since the translucent window draws under
            // it; the cast assumes the bar sits in a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topView.getLayoutParams();
            lp.topMargin = statusBarHeight;
            topView.setLayoutParams(lp);
        }

        backView = findViewById(
                ResourceUtil.getIdResource(this, "dialog_search_back"));
        inputView = (ForumEditText) findViewById(
                ResourceUtil.getIdResource(this, "dialog_search_input"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Returning false from onCreateActionMode stops the text-selection action bar, so
            // copy, cut and paste menus never appear on the input.
            inputView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        }
        clearView = findViewById(ResourceUtil.getIdResource(this, "dialog_search_clear"));
        cancelView = findViewById(ResourceUtil.getIdResource(this, "dialog_search_cancel"));
        contentView = findViewById(ResourceUtil.getIdResource(this, "dialog_search_content"));
        contentView.setVisibility(View.VISIBLE);
        showCurrentFragment();

        // The keyboard is toggled only after the current fragment has been placed.
        if (showKeyboard) {
            toggleSoftInput();
        }
    }

    @Override
    protected void initListeners() {
        // Applies the hint carried by the launch intent, falling back to the default text when it
        // is empty.
        setKeywordHint(hint);
        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and reports an
                // empty keyword.
                inputView.setText("");
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus and keyboard are dropped before finish so the soft keyboard doesn't linger
                // during the exit animation.
                inputView.clearFocus();
                hideSoftInput();
                finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPreviousFragment();
            }
        });

        inputView.requestFocus();
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty: it hides the clear button, reports "" and
                // closes any suggestion popup. Non-empty input reports the trimmed text and leaves
                // the popup to the listener's next showSuggestions call.
                if ("".equals(s.toString().trim())) {
                    clearView.setVisibility(View.GONE);
                    if (keywordListener != null) {
                        keywordListener.onKeywordChanged(s.toString().trim());
                    }
                    if (suggestionPopup != null) {
                        suggestionPopup.dismiss();
                    }
                } else {
                    clearView.setVisibility(View.VISIBLE);
                    if (keywordListener != null) {
                        keywordListener.onKeywordChanged(s.toString().trim());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        inputView.addTextChangedListener(textWatcher);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is accepted too, so an Enter key event submits as well as the
                // keyboard's search action.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL)) {
                    if (suggestionPopup != null) {
                        suggestionPopup.dismiss();
                    }
                    // Returns true only when a non-blank query was submitted; blank input returns
                    // false and falls through to default handling.
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        inputView.clearFocus();
                        submitSearch();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setSearchContentViewVisibility(int visible) {
        contentView.setVisibility(visible);
    }

    private void submitSearch() {
        // The trimmed original text goes first to the KeywordSource, then to the KeywordListener;
        // the keyboard is hidden even when nothing was submitted.
        if (!TextUtils.isEmpty(inputView.getOriginalText().toString().trim())) {
            if (keywordSource != null) {
                keywordSource.setKeyword(inputView.getOriginalText().toString().trim());
            }
            if (keywordListener != null) {
                keywordListener.onSearchSubmitted(inputView.getOriginalText().toString().trim());
            }
        }
        hideSoftInput();
    }

    @Override
    public void onBackPressed() {
        // While more than one fragment is stacked, back returns to the previous one instead of
        // closing the dialog.
        if (FragmentStack.getInstance().size() > 1) {
            showPreviousFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded, and only to the fragment at the top of the stack.
        if (resultCode == Activity.RESULT_OK) {
            Fragment fragment = FragmentStack.getInstance().peek();
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // The background is hidden and the stack cleared before super.finish; calling
        // overridePendingTransition right after finish applies the theme's close animations
        // instead of the defaults.
        backgroundView.setVisibility(View.GONE);
        keywordSource = null;
        FragmentStack.getInstance().clear();
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void showPreviousFragment() {
        // The hint comes from peekTag after the pop, and the displayed fragment is whatever pop
        // returned.
        Fragment previousFragment = FragmentStack.getInstance().pop();
        if (previousFragment != null) {
            keywordSource = previousFragment instanceof KeywordSource
                    ? (KeywordSource) previousFragment : null;
            keywordListener = previousFragment instanceof KeywordListener
                    ? (KeywordListener) previousFragment : null;
            setKeywordHint(FragmentStack.getInstance().peekTag());

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ResourceUtil.getIdResource(this, "dialog_search_content"), previousFragment);
            transaction.commit();
            // The back arrow is hidden once one or no entries remain; showCurrentFragment shows it
            // again when more than one is stacked.
            if (FragmentStack.getInstance().size() <= 1) {
                backView.setVisibility(View.GONE);
            }
            // KeywordListener is checked first. setText fires the text watcher, so the listener
            // hears the restored keyword.
            if (previousFragment instanceof KeywordListener) {
                String key = ((KeywordListener) previousFragment).getkeyword();
                inputView.setText(key);
                if (!TextUtils.isEmpty(key)) {
                    inputView.setSelection(key.length());
                }
            } else if (previousFragment instanceof KeywordSource) {
                // Restores a KeywordSource's keyword the same way. Example: key "abc" puts the
                // cursor at position 3, after the last character.
                String key = ((KeywordSource) previousFragment).getKeyword();
                inputView.setText(key);
                if (!TextUtils.isEmpty(key)) {
                    inputView.setSelection(key.length());
                }
            }
        }
    }

    /**
     * Shows the stack's top fragment without removing it and rebinds the keyword callbacks to it.
     */
    public void showCurrentFragment() {
        Fragment currentFragment = FragmentStack.getInstance().peek();
        if (currentFragment != null) {
            keywordSource = currentFragment instanceof KeywordSource
                    ? (KeywordSource) currentFragment : null;
            keywordListener = currentFragment instanceof KeywordListener
                    ? (KeywordListener) currentFragment : null;
            setKeywordHint(FragmentStack.getInstance().peekTag());

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ResourceUtil.getIdResource(this, "dialog_search_content"), currentFragment);
            transaction.commit();
            if (FragmentStack.getInstance().size() > 1) {
                backView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A fragment that owns the search keyword: submitSearch stores the query through setKeyword,
     * and getKeyword supplies the text restored when the fragment is shown again.
     */
    public interface KeywordSource {
        String getKeyword();

        void setKeyword(String keyword);
    }

    /**
     * When a fragment implements both interfaces, its getkeyword value wins on restore and it
     * receives every text change and submission.
     */
    public interface KeywordListener {
        String getkeyword();

        /**
         * 输入内容发生变化的回调
         */
        public void onKeywordChanged(String s);

        /**
         * 搜索（操作）
         */
        public void onSearchSubmitted(String keyword);
    }

    /**
     * Null or empty hints fall back to DEFAULT_HINT, so the field is never left without
     * placeholder text.
     */
    public void setKeywordHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
        } else {
            inputView.setHint(DEFAULT_HINT);
        }
    }
    
    
    /**
     * A static class that reaches the dialog by casting getContext, so it only works when built
     * with the search activity as its context, as showSuggestions does.
     */
    private static class AutocompleteAdapter extends InflatingAdapter<String, AutocompleteHolder> {

        public AutocompleteAdapter(Context context) {
            super(context, 
                ResourceUtil.getLayoutResource(context, "app_row_search_autocomplete_tv"), 
                AutocompleteHolder.class);
        }

        @Override
        public void bindView(final int position, View view, ViewGroup parent,
                String autocomplete, AutocompleteHolder holder) {
            // Highlights the keywords passed through setKeywords inside each suggestion's text.
            holder.textView.setHighlightKeyword(this.keywords);
            holder.textView.setText(autocomplete);
            holder.textView.setOnClickListener(new View.OnClickListener() {

                // Submits the tapped suggestion, then removes the watcher while copying the text
                // into the input, so the change is not reported back as a new keyword and the
                // popup does not reopen.
                @Override
                public void onClick(View v) {
                    ((SearchDialogActivity) getContext()).suggestionPopup.dismiss();
                    ((SearchDialogActivity) getContext()).keywordListener.onSearchSubmitted(
                            getItem(position));
                    ((SearchDialogActivity) getContext()).inputView.removeTextChangedListener(
                            ((SearchDialogActivity) getContext()).textWatcher);
                    ((SearchDialogActivity) getContext()).inputView.setText(
                            getItem(position));
                    ((SearchDialogActivity) getContext()).inputView.addTextChangedListener(
                            ((SearchDialogActivity) getContext()).textWatcher);
                }
            });
        }
    }
    

    /**
     * Looks up the row's text view by the "autocomplete_tv" id inside the inflated row layout.
     */
    public static class AutocompleteHolder {
        public View rootView;
        public ForumTextView textView;

        public AutocompleteHolder(View rootView) {
            this.rootView = rootView;
            this.textView = (ForumTextView) rootView.findViewById(
                    ResourceUtil.getIdResource(rootView.getContext(), "autocomplete_tv"));
        }
    }
}
