/*
 * A banner that slides in from the top to report a state such as a network error or a login
 * conflict, and slides out again. Each instance is bound to one state through a styleable
 * attribute read once in the constructor. showPrompt and the login-conflict case show only when
 * the requested state matches it. shownState records the last state displayed, and
 * hidePromptForState ignores any other state, so a delayed auto-hide from an older prompt cannot
 * close a newer one. visible tracks the banner apart from the View's own visibility.
 */
package com.velnorel.youbiquan.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.utils.NetworkUtils;

import app.im.ImConnector;
import app.util.ViewUtils;

public class TitlePromptView extends RelativeLayout {

	public static final int STATE_NETWORK_ERROR = 0; // 网络异常
	public static final int STATE_LOGIN_CONFLICT = 1; // 同一帐号冲突 
	public static final int STATE_EXTRA = 2; // 预留

	private View contentView;
	private Context context;
	/**
	 * Set by the show and hide paths and by setShow; decides whether a show slides in and whether
	 * a hide runs.
	 */
	private boolean visible = false;

	private ImageView promptImage;
	private TextView promptTitle;
	private TextView actionButton;
	
	/**
	 * State this instance accepts, read from the first TitlePrompt attribute with network error as
	 * the default.
	 */
	private int promptState;
	
    //当前显示的状态
    private int shownState;
	
	public TitlePromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Starts invisible; only showPromptView makes it visible.
		setVisibility(View.INVISIBLE);
	
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitlePrompt);
		promptState = ta.getInt(0, STATE_NETWORK_ERROR);
		
		ta.recycle();
		
		bindViews();
	}
	/**
	 * Overwrites only the flag and stops any running animation without changing visibility. So
	 * setShow(false) on a shown banner makes the next show slide in again.
	 */
	public void setShow(boolean visible) {
		this.visible = visible;
		clearAnimation();
	}
	
	public int getCurPromptState(){
		return promptState;
	}

	 public TitlePromptView(Context context) {
		this(context,null);
	}

	private void  bindViews() {
		inflateContent(R.layout.title_prompt_layout);
		promptImage = (ImageView)contentView.findViewById(R.id.promptImg);
		promptTitle = (TextView)contentView.findViewById(R.id.promptTitle);
		actionButton = (TextView)contentView.findViewById(R.id.actionButton);
	}
	
	private void inflateContent(int layoutID) {
		contentView = LayoutInflater.from(context).inflate(layoutID, null);
		addView(contentView);
	}

	/**
	 * 
	 *该函数和showPrompt函数配合使用来现实不同的状态 
	 */
	public void showPromptState(int state) {
			// The network-error case shows whatever this instance's promptState is; the
			// login-conflict case shows only when promptState matches.
			switch (state) {
			case STATE_NETWORK_ERROR:
				// Network error has no button. Tapping the banner opens system settings while
				// offline, or hides the banner once the network is back.
				showPromptView(state, cc.fentefen.youbiquan.R.drawable.network_alert,
					"加载失败，请检查你的网络",null,null,new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//跳转网络设置
						if(!NetworkUtils.isNetworkAvailable(v.getContext())){
							context.startActivity(new Intent(Settings.ACTION_SETTINGS));
						}else{
							hidePromptForState(STATE_NETWORK_ERROR);
						}
						
					}
				},false);
				break;
			case STATE_LOGIN_CONFLICT:
				if(promptState == state){
					// Login conflict shows a button that reconnects through ImConnector and sets
					// no banner click handler.
					showPromptView(state, cc.fentefen.youbiquan.R.drawable.network_alert,
						"该账号已经在其他设备登录","重新登录",new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//重新登录
							 ImConnector.connect(getContext());
						}
					},null,false);
				}
				break;
			}
	}
	
	/**
	 * 
	 * @param state				状态
	 * @param iconResourceID	图片资源id
	 * @param txtTitleRes		内容
	 * @param autoHide			是否自动消失
	 */
	public void showPrompt(final int state, int iconResourceID, String txtTitleRes, boolean autoHide) {
		
		// Ignored unless the state matches. Button and click handlers are set to null, replacing
		// any from earlier prompts.
		if (promptState == state) {
			showPromptView(state, iconResourceID, txtTitleRes,null, null, null,autoHide);
		}
	}

	private void showPromptView(final int state, int iconResourceID,
					String txtTitleRes, String btnTxtTitle, android.view.View.OnClickListener actionListener, android.view.View.OnClickListener viewClickListener , boolean autoHide) {
		this.shownState = state;
		
		// The icon and title keep their previous values when given a zero id or empty text. The
		// button text goes through ViewUtils.setTextOrHide.
		if (iconResourceID > 0) {
			promptImage.setImageResource(iconResourceID);
		} 
		if ( !TextUtils.isEmpty(txtTitleRes)) {
			promptTitle.setText(txtTitleRes);
		}
		ViewUtils.setTextOrHide(actionButton, btnTxtTitle);
		actionButton.setOnClickListener(actionListener);
		setOnClickListener(viewClickListener);
		
		final Animation animation = AnimationUtils.loadAnimation(getContext(),  R.anim.app_slide_in_top);
		// A hidden banner slides in and, with autoHide, is hidden after 1300 ms. An already
		// visible one only swaps content, and autoHide hides it after 1000 ms.
		if (!visible) {
			if (autoHide) {
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						hidePromptForState(state);
					}
				}, 1300L);
			}
			startAnimation(animation);
			setVisibility(View.VISIBLE);
			visible = true;
		} else {
			if (autoHide) {
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						hidePromptForState(state);
					}
				}, 1000);
			}
		}
	}
	
	
	/**
	 * Hides no matter which state is shown.
	 */
	public void hidePrompt() {
		if(visible){
			startAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.app_slide_out_top));
			setVisibility(View.INVISIBLE);
			visible = false;
		}
		
	}

	public void hidePromptForState(int curState) {
		// Hides only when curState is the state shown last.
		if ((curState == this.shownState) && visible) {
			startAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.app_slide_out_top));
			setVisibility(View.INVISIBLE);
			visible = false;
		}
	}

}
