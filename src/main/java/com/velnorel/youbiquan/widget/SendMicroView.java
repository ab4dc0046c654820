/*
 * A comment bar that switches between a collapsed, tappable label and an expanded input row with a
 * send button. Below the row, one variable-height area is shared between the soft keyboard and an
 * emoji panel. expandInput and showSendText animate the label's width through the reflective
 * "postInputAnim" property while sliding the send button, and inputShown and animating keep two
 * runs from overlapping. The framework's fitSystemWindows callback reads the bottom inset as the
 * keyboard height, stores it in preferences and records whether the keyboard is up. It then
 * resizes the variable area so the panel and the keyboard take the same space. Text that passes
 * the empty check goes to the registered OnSendTextListener.
 */
package com.velnorel.youbiquan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import app.prefs.CommonPrefs;
import app.util.ToastUtil;

import com.velnorel.base.widget.text.ForumEditText;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.widget.postView.EmojiView;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public class SendMicroView extends LinearLayout {

	private LayoutInflater inflater;
	private View rootView;

	private View sendTopLayout;
	private View sendInputLayout; // 输入模式
	private ForumEditText inputEditText;
	private TextView sendTextView; // 收起模式
	private View sendButton;
	private View emojiButton;
	private FrameLayout variableLayout;
	private EmojiView emojiView;

	/**
	 * True from the end of the expand sequence in showInputMode until the collapse animation ends.
	 */
	private boolean inputShown; // 当前是否展开输入框
	/**
	 * Set while either width animation runs; expandInput and showSendText start nothing new while
	 * it is true.
	 */
	private boolean animating;
	/**
	 * Label width captured just before expanding, so showSendText can animate back to it; zero
	 * until the first expand.
	 */
	private int sendTextWidth;
	
	/**
	 * Soft keyboard height in pixels, loaded from the "keyboard_height" preference and refreshed
	 * from window insets. While it is zero, the emoji button opens the keyboard first so the
	 * height can be measured.
	 */
	private int keyboardHeight;
	/**
	 * Cleared on each fitSystemWindows call and set again only when a bottom inset is present, so
	 * showKeyboard and hideKeyboard act on the last reported insets.
	 */
	private boolean keyboardShown; // 键盘是否显示
	private boolean emojiPanelShown; // 表情面板是否显示

	private OnSendTextListener sendListener;

	public interface OnSendTextListener {
		void onSendText(String text);
	}

	public View getSendTopLayout() {
		return sendTopLayout;
	}

	public void setOnSendViewListener(OnSendTextListener listener) {
		this.sendListener = listener;
	}

	/**
	 * Empties the field and restores the default hint. The send button does not clear the text
	 * itself, so the host calls this after a send.
	 */
	public void clearInput() {
		if (inputEditText != null) {
			inputEditText.setText("");
			inputEditText.setHint("评论");
		}
	}
	public void setEditTextHint(String hint){
		if (inputEditText != null) {
			inputEditText.setHint(hint);
		}
	}

	public SendMicroView(Context context) {
		super(context);
		init();
	}

	public SendMicroView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SendMicroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Makes the framework deliver window insets to fitSystemWindows below, which is how
		// keyboard visibility and height are tracked.
		setFitsSystemWindows(true);
		keyboardHeight = CommonPrefs.getInt(getContext(), "keyboard_height");
		inflater = LayoutInflater.from(getContext());
		rootView = inflater.inflate(R.layout.include_send_micro_view, null);
		sendTopLayout = rootView.findViewById(R.id.send_top_layout);
		sendInputLayout = rootView.findViewById(R.id.send_input_layout);
		inputEditText = (ForumEditText) rootView.findViewById(R.id.send_input_et);
		sendTextView = (TextView) rootView.findViewById(R.id.send_tv);
		sendTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expandInput();
			}
		});
		sendButton = rootView.findViewById(R.id.send_btn);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that is only whitespace trims to empty and gets a toast instead of
				// reaching the listener.
				String textContent = inputEditText.getText().toString().trim();
				if (TextUtils.isEmpty(textContent)) {
					ToastUtil.showShortToast(getContext(), "请输入内容");
				} else {
					if (sendListener != null) {
						sendListener.onSendText(textContent);
					}
				}
			}
		});
		emojiButton = rootView.findViewById(R.id.emoji_btn);
		emojiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the panel open, the tap closes it and brings the keyboard back. Otherwise
				// the panel opens and, if the keyboard height is known, the area is sized to it
				// before the keyboard hides. If the height is unknown, the keyboard is shown so
				// fitSystemWindows can measure it and then hide it, leaving the panel in its
				// place.
				if (emojiPanelShown) {
					// 隐藏表情面板 -> 显示键盘
					hideEmojiPanel();
					showKeyboard(inputEditText);
				} else {
					// 显示表情面板   键盘
					showEmojiPanel();
					emojiButton.setSelected(true);
					
					if (keyboardHeight > 0) {
						setVariableHeight(keyboardHeight);
						hideKeyboard();
					} else {
						showKeyboard(inputEditText);
					}
					
				}
			}
		});
		variableLayout = (FrameLayout) rootView.findViewById(R.id.variable_layout);
		emojiView = (EmojiView) rootView.findViewById(R.id.emojiView);
		emojiView.setEmojiEditText(inputEditText);

		addView(rootView);
	}

	private void showEmojiPanel() {
		emojiPanelShown = true;
		emojiView.setVisibility(VISIBLE);
	}

	private void hideEmojiPanel() {
		emojiPanelShown = false;
		emojiView.setVisibility(GONE);
		emojiButton.setSelected(false);
	}

	/**
	 * Closes whichever of the panel or keyboard is open. Only the panel zeroes the area here,
	 * since a closing keyboard resizes it through fitSystemWindows.
	 */
	public void resetPanels() {
		if (emojiPanelShown) {
			hideEmojiPanel();
			setVariableHeight(0);
		}
		hideKeyboard();
	}

	// 输入框改为显示发布
	public void showSendText() {
		// The panel and keyboard are cleared on every call, even when the row is already collapsed
		// or mid-animation.
		if (emojiPanelShown) {
			setVariableHeight(0);
		}
		hideEmojiPanel();
		hideKeyboard();

		if (inputShown && !animating) {
			// The label narrows from its current width back to sendTextWidth over 300 ms.
			// Meanwhile the send button slides right by 1.3 of its own width.
			animating = true;

			// 宽度动画
			ObjectAnimator pa = ObjectAnimator.ofInt(this, "postInputAnim", new int[] {
						sendTextView.getWidth(), sendTextWidth
					});
			pa.setInterpolator(new AccelerateInterpolator());
			pa.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Visibility swaps only after the width animation ends; the button's slide
					// also lasts 300 ms, so both finish together.
					sendTextView.setVisibility(VISIBLE);
					sendInputLayout.setVisibility(View.INVISIBLE);
					sendButton.setVisibility(View.INVISIBLE);
					animating = false;
					inputShown = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}

			});
			pa.setDuration(300L).start();

			// 位移动画
			TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.3f,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			anim.setDuration(300L);
			anim.setInterpolator(new AccelerateInterpolator());
			sendButton.startAnimation(anim);
		}
	}

	/**
	 * Last step of expandInput, run when the button's slide ends. Calling it directly jumps to
	 * input mode without animation and clears animating.
	 */
	public void showInputMode() {
		sendTextView.setVisibility(INVISIBLE);
		sendInputLayout.setVisibility(VISIBLE);
		sendButton.setVisibility(VISIBLE);

		inputEditText.requestFocus();

		showKeyboard(inputEditText);

		inputShown = true;
		animating = false;
	}

	// 展开输入框
	public void expandInput() {
		if (!inputShown && !animating) {
			// Saved before the label is stretched, so this is its collapsed width.
			sendTextWidth = sendTextView.getWidth();

			animating = true;

			// 宽度动画
			ObjectAnimator pa = ObjectAnimator.ofInt(this, "postInputAnim", new int[] {
						sendTextWidth, inputEditText.getWidth()
					});
			pa.setInterpolator(new AccelerateInterpolator());
			// The label widens from its collapsed width to the input field's current width over
			// 300 ms.
			pa.setDuration(300L).start();

			// 位移动画
			TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.3f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 0);
			// The button slides in from 1.3 widths to the right, starting at 200 ms and ending at
			// 400 ms with an overshoot. The end of this slide, not of the width animation,
			// triggers showInputMode.
			anim.setStartOffset(200L);
			anim.setDuration(200L);
			anim.setInterpolator(new OvershootInterpolator());
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					showInputMode();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			sendButton.startAnimation(anim);
		}
		// 输入框展开 -> 显示键盘
		else if (!keyboardShown && !emojiPanelShown) {
			// Reached when the row is already expanded or mid-animation; the keyboard is requested
			// only if neither it nor the emoji panel is up.
			inputEditText.requestFocus();
			showKeyboard(inputEditText);
		}
	}

	// 通过属性名 "postInputAnim" 由动画反射调用
	public void setPostInputAnim(int width) {
		// ObjectAnimator finds this setter from the property name, so it must stay public with one
		// int parameter. The cast needs the label's parent in the inflated layout to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sendTextView.getLayoutParams();
		lp.width = width;
		sendTextView.setLayoutParams(lp);
	}

	private void showKeyboard(EditText editText) {
		// Does nothing if the last insets showed a keyboard. It prefers the given field when
		// focused, then the activity's focused EditText, and otherwise toggles the input method.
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
		// Guarded by keyboardShown, which only fitSystemWindows sets, so a hide issued before any
		// insets arrive has no effect.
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
		// The top inset is dropped, so this view never pads for the status bar.
		insets.top = 0;
		keyboardShown = false;

		// Before the top row has been laid out, only the top inset is cleared and the bottom one
		// passes to the superclass unchanged.
		if (sendTopLayout.getHeight() != 0) {
			boolean heightChanged = false;
			// A new nonzero bottom inset is taken as the keyboard height and saved under the same
			// key read in init.
			if (insets.bottom > 0 && keyboardHeight != insets.bottom) {
				heightChanged = true;
				keyboardHeight = insets.bottom;
				CommonPrefs.setInt(getContext(), "keyboard_height", keyboardHeight);
			}

			if (insets.bottom > 0) {
				// Example: the panel is open with keyboardHeight 0, and the keyboard reports 700.
				// heightChanged is true, so the keyboard is marked shown and hidden at once while
				// the area is set to 700. The next inset of 0 keeps 700 because the panel is still
				// open. If the keyboard returns at the same 700, the panel closes instead.
				if (emojiPanelShown) {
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
				setVariableHeight(keyboardHeight);
			} else if (emojiPanelShown) {
				setVariableHeight(keyboardHeight);
			} else {
				setVariableHeight(0);
			}

			// Consuming the bottom inset keeps the superclass from adding it again, since the
			// variable area already reserves that space.
			insets.bottom = 0;
		}

		return super.fitSystemWindows(insets);
	}

	/**
	 * Height in pixels; 0 collapses the area.
	 */
	private void setVariableHeight(int height) {
		ViewGroup.LayoutParams vlp = variableLayout.getLayoutParams();
		vlp.height = height;
		variableLayout.setLayoutParams(vlp);
	}

}
