/*
 * A compose toolbar for a post editor that the host supplies through setPostEt. It has a row of
 * action icons whose clicks go to OnActionClickListener, plus an emoji panel that shares space
 * with the soft keyboard. The icons are built once, on the first measure, because their widths
 * come from this view's measured width. fitSystemWindows treats the bottom inset as the keyboard
 * height and stores it under the same preference key as SendMicroView. It then sizes this whole
 * view to the icon row plus either the keyboard or the panel height. Only the EMOJI action changes
 * state locally.
 */
package com.velnorel.youbiquan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.fentefen.youbiquan.R;

import app.prefs.CommonPrefs;

import com.velnorel.base.widget.text.ForumEditText;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.model.common.SendViewActionModel;
import com.velnorel.youbiquan.model.common.SendViewActionType;
import com.velnorel.youbiquan.widget.postView.EmojiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendView extends LinearLayout {

    public interface OnActionClickListener {
        void onActionClick(SendViewActionType type);
    }

    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout actionBtnLayout;
    private OnActionClickListener actionListener;

    private int barStyle = -1;
    /**
     * Picks the action set: 1 and the default 2 both yield the same five actions, and any other
     * value yields none.
     */
    private int actionMode = 2;
    /**
     * Filled by buildActionModels in button order. actionViews maps each built type to its button
     * so the emoji button's selected state can be cleared.
     */
    private List<SendViewActionModel> actionModels = new ArrayList<SendViewActionModel>();
    private Map<SendViewActionType, View> actionViews = new HashMap<SendViewActionType, View>();

    /**
     * Set after the first onMeasure builds the buttons, so later measures leave the row as it is.
     */
    private boolean actionsBuilt;

    private EmojiView emojiView;
    private ForumEditText inputEditText;

    /**
     * Keyboard height in pixels from preferences and insets; while it is zero, the emoji action
     * shows the keyboard first so fitSystemWindows can measure it.
     */
    private int keyboardHeight;
    private boolean keyboardShown; // 键盘是否显示
    private boolean emojiShown; // 表情面板是否显示

    public SendView(Context context) {
        super(context);
        init();
    }

    public SendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setClickActionBtnListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setPostEt(ForumEditText postEt) {
        this.inputEditText = postEt;
        if (emojiView != null) {
            emojiView.setEmojiEditText(postEt);
        }
    }

    /**
     * Rebuilds the model list. The button row reads that list only on the first measure, so this
     * must be called before the view is measured to change the icons.
     */
    public void setActionStyle(int barStyle, int actionMode) {
        this.barStyle = barStyle;
        this.actionMode = actionMode;

        buildActionModels();
    }

    private void init() {
        setFitsSystemWindows(true);
        // Shares the "keyboard_height" preference with SendMicroView, so a height measured by
        // either one is reused by both.
        keyboardHeight = CommonPrefs.getInt(getContext(), "keyboard_height");

        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.include_send_view, null);
        actionBtnLayout = (LinearLayout) rootView.findViewById(R.id.action_btn_layout);

        // Built here with the default mode, so buttons exist even if setActionStyle is never
        // called.
        buildActionModels();

        emojiView = (EmojiView) rootView.findViewById(R.id.emojiView);

        addView(rootView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is only valid after super.onMeasure, and buildActionButtons divides
        // it among the buttons.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!actionsBuilt) {
            buildActionButtons();
            actionsBuilt = true;
        }
    }

    private void buildActionModels() {
        actionModels.clear();

        switch (actionMode) {
            case 1:
            case 2:
                actionModels.add(new SendViewActionModel(SendViewActionType.PHOTO, R.drawable.send_photo_icon));
                actionModels.add(new SendViewActionModel(SendViewActionType.AT, R.drawable.send_at_icon));
                actionModels.add(new SendViewActionModel(SendViewActionType.TOPIC, R.drawable.send_hashtag_icon));
                actionModels.add(new SendViewActionModel(SendViewActionType.STOCK, R.drawable.send_dollar_icon));
                actionModels.add(new SendViewActionModel(SendViewActionType.EMOJI, R.drawable.selector_send_emoji_icon));
                break;
            default:
                break;
        }
    }

    private void buildActionButtons() {
        actionBtnLayout.removeAllViews();

        for (int i = 0; i < actionModels.size(); i++) {
            ImageView actionImg = (ImageView) inflater.inflate(R.layout.include_send_view_action_btn_item, actionBtnLayout, false);
            // With more than three actions each button takes an equal share; otherwise each takes
            // a quarter. At a width of 1080, five buttons get 216 px each and two get 270 px,
            // leaving half the row empty.
            if (actionModels.size() > 3) {
                actionImg.setLayoutParams(new LayoutParams(getMeasuredWidth() / actionModels.size(), LayoutParams.WRAP_CONTENT));
            } else {
                actionImg.setLayoutParams(new LayoutParams(getMeasuredWidth() / 4, LayoutParams.WRAP_CONTENT));
            }

            // Declared final so each click listener keeps its own model.
            final SendViewActionModel model = actionModels.get(i);
            actionImg.setImageDrawable(getResources().getDrawable(model.getImgRes()));
            actionViews.put(model.getType(), actionImg);
            actionImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host hears of every action first. The switch below adds local behavior
                    // only for EMOJI; the other cases are left to the listener.
                    if (actionListener != null) {
                        actionListener.onActionClick(model.getType());
                    }

                    switch (model.getType()) {
                        case PHOTO:
                            break;
                        case AT:
                            break;
                        case TOPIC:
                            break;
                        case STOCK:
                            break;
                        case EMOJI:
                            // Same toggle as SendMicroView's emoji button, but the reserved height
                            // also includes the icon row. With a stored 700 and a 120 px row, the
                            // view becomes 820 px before the keyboard hides.
                            if (emojiShown) {
                                hideEmojiPanel();
                                showKeyboard(inputEditText);
                            } else {
                                showEmojiPanel();
                                v.setSelected(true);

                                if (keyboardHeight > 0) {
                                    setPanelHeight(keyboardHeight + actionBtnLayout.getHeight());
                                    hideKeyboard();
                                } else {
                                    showKeyboard(inputEditText);
                                }
                            }
                            break;
                    }
                }
            });
            actionBtnLayout.addView(actionImg);
        }
    }

    private void showEmojiPanel() {
        emojiShown = true;
        emojiView.setVisibility(VISIBLE);
    }

    private void hideEmojiPanel() {
        emojiShown = false;
        emojiView.setVisibility(GONE);
        // Only reached while emojiShown is true, which is set only from the EMOJI button, so that
        // button is in actionViews.
        actionViews.get(SendViewActionType.EMOJI).setSelected(false);
    }

    public void collapse() {
        // Shrinks the view back to just the icon row when the panel was open; a closing keyboard
        // resizes it through fitSystemWindows instead.
        if (emojiShown) {
            hideEmojiPanel();
            setPanelHeight(actionBtnLayout.getHeight());
        }
        hideKeyboard();
    }

    private void showKeyboard(EditText editText) {
        // Skipped when the last insets showed the keyboard. Before setPostEt, inputEditText is
        // null, so the activity's focused EditText or a toggle is used instead.
        if (!keyboardShown) {
            Context context = getContext();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (editText != null && editText.isFocused()) {
                imm.showSoftInput(editText, 0);
            } else if (context instanceof Activity) {
                View view = ((Activity) context).getCurrentFocus();
                if (view instanceof EditText) {
                    imm.showSoftInput(view, 0);
                } else {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void hideKeyboard() {
        // Acts only after fitSystemWindows has marked the keyboard shown; hides through the
        // focused EditText's window token when there is one.
        if (keyboardShown) {
            Context context = getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (context instanceof Activity) {
                View view = ((Activity) context).getCurrentFocus();
                if (view instanceof EditText) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        LogUtils.log("fitSystemWindows: " + insets.bottom);
        insets.top = 0;
        // Cleared on each call and set again below only when a bottom inset shows the keyboard.
        keyboardShown = false;

        // Before the icon row has a height, only the top inset is cleared and the bottom inset
        // passes on unchanged.
        if (actionBtnLayout.getHeight() != 0) {
            boolean heightChanged = false;
            if (insets.bottom > 0 && keyboardHeight != insets.bottom) {
                heightChanged = true;
                keyboardHeight = insets.bottom;
                CommonPrefs.setInt(getContext(), "keyboard_height", keyboardHeight);
            }

            if (insets.bottom > 0) {
                // With the panel open, a keyboard of a new height is hidden at once so the panel
                // keeps the space. A keyboard of the same height means the user brought it back,
                // so the panel closes.
                if (emojiShown) {
                    if (heightChanged) {
                        keyboardShown = true;
                        hideKeyboard();
                    } else {
                        hideEmojiPanel();
                        keyboardShown = true;
                    }
                } else {
                    keyboardShown = true;
                }
                // Example: an inset of 700 with a 120 px icon row gives a view height of 820. With
                // no inset and no panel, the view is 120 px tall.
                setPanelHeight(keyboardHeight + actionBtnLayout.getHeight());
            } else if (emojiShown) {
                setPanelHeight(keyboardHeight + actionBtnLayout.getHeight());
            } else {
                setPanelHeight(actionBtnLayout.getHeight());
            }

            // Consumed so the superclass does not pad for space this view already reserves in its
            // own height.
            insets.bottom = 0;
        }

        return super.fitSystemWindows(insets);
    }

    private void setPanelHeight(int height) {
        // Sets this view's own height, in pixels, through its parent's layout params.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

}
