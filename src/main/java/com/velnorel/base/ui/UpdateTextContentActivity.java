/*
 * Edits a single text value whose kind comes from an integer type in the launching intent, then
 * hands the trimmed result to a destination on OK. Signature goes to the profile endpoint,
 * introduction, remark and arbitration go out as local broadcasts, and three kinds of reject
 * reason go out as sticky EventBus events. type, hint, couldSkip and initialInput are filled in
 * shouldInit and used by initToolbar and initView. A text watcher keeps a remaining-character
 * counter for the three limited types and drives a clear button for the rest. finish dismisses the
 * dialog and hides the keyboard.
 */
package com.velnorel.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import com.velnorel.base.model.eventBus.IxdaFenCancelOrderRejectReasonEvent;
import com.velnorel.base.model.eventBus.IxdaFenCheckGoodsRejectReasonEvent;
import com.velnorel.base.model.eventBus.IxdaFenRefundRejectReasonEvent;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.text.ForumEditText;
import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.request.UpdateUserInfoRequest;

import app.prefs.UserPrefs;

import app.util.ResourceUtil;
import app.util.ToastUtil;
import app.util.InputValidator;
import app.util.IntentThrottle;

import api.ApiEndpoints;

import org.greenrobot.eventbus.EventBus;

/**
 * 该activity更新用户信息 签名，个人介绍，备注...
 * 也用于填写 驳回理由 (EventBus)
 */
public class UpdateTextContentActivity extends SwipeBackActivity {
    public static final String EXTRA_HINT = "extra_hint";

    public static final String EXTRA_INITIAL_INPUT = "extra_initial_input";
    /**
     * Values sent as extra_type; a missing extra reads as -1, which matches no case, so the title
     * is empty, OK does nothing and the clear button is shown.
     */
    public static final int TYPE_SIGNATURE = 0x1;
    public static final int TYPE_INTRODUCE = 0x2;
    public static final int TYPE_REMARK = 3;
    public static final int TYPE_CHECK_REJECT = 4;
    public static final int TYPE_REFUND_REJECT = 5;
    public static final int TYPE_ARBITRATION = 6;
    public static final int TYPE_CANCEL_REJECT = 7;

    /**
     * When true, the skip button is shown, a saved signature ends through showApplyDoneAndExit
     * instead of an immediate finish, and finish leaves the dialog alone.
     */
    public static final String COULD_SKIP = "could_skip";
    /**
     * Limits are compared with the rounded StringUtils.getWordCount result and only drive the
     * remaining-count display; OK goes through InputValidator instead.
     */
    private static final int MAX_SIGNATURE_LENGTH = 30;
    private static final int MAX_INTRODUCE_LENGTH = 200;
    private static final int MAX_REMARK_LENGTH = 50;
    private ForumEditText inputEdit;
    private ImageView clearButton;
    private TextView descText;
    private String hint;
    private int type;
    private String initialInput;
    private boolean couldSkip;
    private View skipButton;
    private TextView limitText;
    /**
     * Limit for the remaining-count display; 0 for reason types and for unknown types, which never
     * use it.
     */
    private int maxLength;
    /**
     * cursorPosition and lastText record the last text seen by onTextChanged and where the caret
     * belongs in it, so the text can be re-set and the caret restored.
     */
    private int cursorPosition;
    private String lastText;

    /**
     * Hint and initial input are put only when non-empty, so the activity reads them as null
     * otherwise; couldSkip is left out here and reads as false.
     */
    public static void start(Context context, int type, String initialInput, String hint) {
        Intent intent = new Intent(context, UpdateTextContentActivity.class);
        intent.putExtra("extra_type", type);
        if (!TextUtils.isEmpty(hint)) {
            intent.putExtra(EXTRA_HINT, hint);
        }
        if (!TextUtils.isEmpty(initialInput)) {
            intent.putExtra(EXTRA_INITIAL_INPUT, initialInput);
        }
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * 同时支持填写完信息后，可"跳过"
     */
    public static void start(Context context, int type, String initialInput, String hint, boolean couldSkip) {
        Intent intent = new Intent(context, UpdateTextContentActivity.class);
        intent.putExtra("extra_type", type);
        if (!TextUtils.isEmpty(hint)) {
            intent.putExtra(EXTRA_HINT, hint);
        }
        if (!TextUtils.isEmpty(initialInput)) {
            intent.putExtra(EXTRA_INITIAL_INPUT, initialInput);
        }
        intent.putExtra(COULD_SKIP, couldSkip);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "app_activity_update_user_info");
    }

    @Override
    protected boolean shouldInit() {
        type = getIntent().getIntExtra("extra_type", -1);
        hint = getIntent().getStringExtra(EXTRA_HINT);
        couldSkip = getIntent().getBooleanExtra(COULD_SKIP, false);

        initialInput = getIntent().getStringExtra(EXTRA_INITIAL_INPUT);
        // 记录前一个内容和光标位置
        if (TextUtils.isEmpty(initialInput)) {
            initialInput = "";
            lastText = "";
            cursorPosition = 0;
        } else {
            lastText = initialInput;
            cursorPosition = initialInput.length();
        }

        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        getToolbar().inflateMenu(ResourceUtil.getMenuResource(this, "update_user_info_menu"));
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == ResourceUtil.getIdResource(activity, "menu_ok_btn")) {
                    String content = inputEdit.getText().toString().trim();
                    // Non-empty unchanged input just closes; when the screen opened empty, content
                    // always reaches the switch, so even an empty signature goes to the validator.
                    if (!TextUtils.isEmpty(initialInput) && content.equals(initialInput)) {
                        finish();
                    } else {
                        switch (type) {
                            // Only the signature is saved to the server, and the activity stays
                            // open until the call answers; the other types hand the text off and
                            // finish at once.
                            case TYPE_SIGNATURE:
                                if (InputValidator.isValidSignature(activity, content)) {
                                    saveContent(type, content);
                                }
                                break;
                            case TYPE_INTRODUCE:
                                if (InputValidator.isValidLongSignature(activity, content)) {
                                    // Receivers must match the action name and the
                                    // tag_update_text_content extra key; localBroadcastManager
                                    // only reaches receivers inside this app.
                                    Intent intent = new Intent("action_update_introduce");
                                    intent.putExtra("tag_update_text_content", content);
                                    localBroadcastManager.sendBroadcast(intent);
                                    finish();
                                }
                                break;
                            case TYPE_REMARK:
                                if (InputValidator.isValidRemark(activity, content)) {
                                    Intent intent = new Intent("action_update_priradex_remark");
                                    intent.putExtra("tag_update_text_content", content);
                                    localBroadcastManager.sendBroadcast(intent);
                                    finish();
                                }
                                break;
                            case TYPE_CHECK_REJECT:
                                // Text that is empty after trimming shows a toast and keeps the
                                // screen open.
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtil.showShortToast(activity, "请填写你的驳回理由");
                                } else {
                                    // postSticky keeps the last event of this type in EventBus, so
                                    // a subscriber that registers after this activity finishes
                                    // still receives the reason.
                                    EventBus.getDefault().postSticky(new IxdaFenCheckGoodsRejectReasonEvent(content));
                                    finish();
                                }
                                break;
                            case TYPE_REFUND_REJECT:
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtil.showShortToast(activity, "请填写你的驳回理由");
                                } else {
                                    EventBus.getDefault().postSticky(new IxdaFenRefundRejectReasonEvent(content));
                                    finish();
                                }
                                break;
                            case TYPE_CANCEL_REJECT:
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtil.showShortToast(activity, "请填写你的驳回理由");
                                } else {
                                    EventBus.getDefault().postSticky(new IxdaFenCancelOrderRejectReasonEvent(content));
                                    finish();
                                }
                                break;
                            case TYPE_ARBITRATION:
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtil.showShortToast(activity, "请填写你的仲裁理由");
                                } else {
                                    Intent intent = new Intent("action_apply_arbitration");
                                    intent.putExtra("tag_update_text_content", content);
                                    localBroadcastManager.sendBroadcast(intent);
                                    finish();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Returns false for every item, OK included.
                return false;
            }
        });

        String title = "";
        // Check and cancel rejects share a case; refund reject gets the same title in its own
        // case.
        switch (type) {
            case TYPE_SIGNATURE:
                title = "编辑签名";
                break;
            case TYPE_INTRODUCE:
                title = "编辑介绍";
                break;
            case TYPE_REMARK:
                title = "编辑备注";
                break;
            case TYPE_CHECK_REJECT:
            case TYPE_CANCEL_REJECT:
                title = "驳回理由";
                break;
            case TYPE_REFUND_REJECT:
                title = "驳回理由";
                break;
            case TYPE_ARBITRATION:
                title = "仲裁理由";
                break;
        }
        getToolbar().setTitle(title);
    }

    /**
     * 当前只有签名需要保存到接口
     */
    private void saveContent(final int type, final String content) {
        switch (type) {
            case TYPE_SIGNATURE:
                final UpdateUserInfoRequest request = new UpdateUserInfoRequest();
                request.setSigiture(content);
                // The loading dialog stays until the response: onError dismisses it, and success
                // replaces it with a success message.
                tipDialog.showLoading("修改中..");
                ApiEndpoints.updateProfile(UpdateTextContentActivity.this, request, new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object response) {
                        // handleResponse is reached for any success and reads nothing from the
                        // response.
                        handleResponse((Response) response);
                    }

                    protected void handleResponse(Response response) {
                        // Stores the value from the request, which equals content, before
                        // broadcasting it to other screens.
                        UserPrefs.setString(activity, "pref_signture", request.getSigiture());
                        Intent intent = new Intent("action_update_signature");
                        intent.putExtra("tag_update_text_content", content);
                        localBroadcastManager.sendBroadcast(intent);
                        // 可跳过时, 提示申请完成后退出
                        if (!couldSkip) {
                            // Without skip, the success message shows and the activity finishes at
                            // once; finish then dismisses the dialog.
                            tipDialog.showSuccess("修改成功");
                            finish();
                        } else {
                            showApplyDoneAndExit();
                        }
                    }

                    @Override
                    protected void onError(VolleyError error) {
                        // A failed call only closes the loading dialog and leaves the screen open
                        // for another try.
                        tipDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    protected void initView() {
        inputEdit = (ForumEditText) findViewByName("update_text");
        clearButton = (ImageView) findViewByName("update_clear_btn");
        descText = (TextView) findViewByName("update_desc");
        skipButton = findViewByName("tv_skip_btn");
        // The skip button ends the screen without saving anything.
        if (couldSkip) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showApplyDoneAndExit();
                }
            });
        } else {
            skipButton.setVisibility(View.GONE);
        }

        limitText = (TextView) findViewByName("limit_text");

        if (!TextUtils.isEmpty(hint)) {
            inputEdit.setHint(hint);
        }

        // The three limited types get limits of 30, 200 and 50; for a signature the counter starts
        // at 30 and the description shows the limit.
        if (type == TYPE_SIGNATURE) {
            maxLength = MAX_SIGNATURE_LENGTH;
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(maxLength + "");
            descText.setText("字数限制在" + maxLength);
            inputEdit.setLines(7);
            clearButton.setVisibility(View.GONE);
        } else if (type == TYPE_INTRODUCE) {
            maxLength = MAX_INTRODUCE_LENGTH;
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(maxLength + "");
            descText.setText("字数限制在" + maxLength);
            inputEdit.setLines(7);
            clearButton.setVisibility(View.GONE);
        } else if (type == TYPE_REMARK) {
            maxLength = MAX_REMARK_LENGTH;
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(maxLength + "");
            descText.setText("字数限制在" + maxLength);
            inputEdit.setLines(7);
            clearButton.setVisibility(View.GONE);
        } else if (type == TYPE_CHECK_REJECT
                || type == TYPE_ARBITRATION
                || type == TYPE_REFUND_REJECT
                || type == TYPE_CANCEL_REJECT) {
            // 驳回理由,仲裁理由不限字数
            maxLength = 0;
            // Reason types hide the counter, description and clear button; afterTextChanged shows
            // the clear button again once text is typed.
            limitText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            inputEdit.setLines(7);
        } else {
            // Unknown types skip the counter and leave maxLength at 0.
            limitText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        }

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the three limited types get the counter and caret handling; all others are
                // handled in afterTextChanged.
                if ((type == TYPE_SIGNATURE
                        || type == TYPE_INTRODUCE
                        || type == TYPE_REMARK)) {

                    String content = inputEdit.getOriginalText().toString();
                    // Remaining count is maxLength minus the rounded StringUtils.getLength of the
                    // editor's original text; for a signature where that gives 32, the counter
                    // reads 30 - 32 = -2, shown in red as an excess of 2.
                    int remainNum = maxLength - Math.round(StringUtils.getLength(content));
                    // New text moves the caret to the end of the inserted run, start + count, so
                    // inserting "ab" at position 3 puts it at 5.
                    if (!lastText.equals(s.toString())) {
                        cursorPosition = start + count;
                        lastText = s.toString();
                        // A change of more than one character re-sets the whole text and caret,
                        // then returns without updating the counter on this pass.
                        if (count > 1) {
                            inputEdit.setText(lastText);
                            inputEdit.setSelection(cursorPosition);
                            return;
                        }
                    } else {
                        // When the text equals lastText, only the saved caret is restored before
                        // the counter update.
                        inputEdit.setSelection(cursorPosition);
                    }
                    if (limitText != null) {
                        // Over the limit shows the excess in the warning color; otherwise the
                        // remaining count shows in the normal description color.
                        if (remainNum < 0) {
                            limitText.setTextColor(getResources().getColor(ResourceUtil.getColorResource(activity,"red_warn")));
                            limitText.setText("字数超出" + String.valueOf(Math.abs(remainNum)) + "个");
                        } else {
                            limitText.setTextColor(getResources().getColor(ResourceUtil.getColorResource(activity,"common_desc")));
                            limitText.setText(String.valueOf(remainNum));
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For all other types, unknown ones included, the clear button follows whether the
                // field is empty.
                if (!(type == TYPE_SIGNATURE
                        || type == TYPE_INTRODUCE
                        || type == TYPE_REMARK)) {

                    if (TextUtils.isEmpty(s)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Set after the watcher is attached so the counter and clear button reflect the initial
        // text; since lastText already holds it, the caret lands at its end.
        inputEdit.setText(initialInput);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setText, so the watcher updates the clear button too.
                inputEdit.setText("");
            }
        });
        // Show soft ware input
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEdit, 0);
            }
        }, 300);

        loadData();
    }

    /**
     * Shows the done message and finishes after 1000 ms; reached from the skip button and from a
     * saved signature when couldSkip is set.
     */
    private void showApplyDoneAndExit() {
        tipDialog.showSuccess("您已完成申请, 请耐心等待审核");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void finish() {
        try {
            // With couldSkip the dialog is left as it is; any exception from dismiss is swallowed
            // so hideSoftInput and super.finish still run.
            if (tipDialog != null && !couldSkip) {
                tipDialog.dismiss();
            }
        } catch (Exception e) {
        }
        hideSoftInput();
        super.finish();
    }
}
