/*
 * Draws a hashtag as a tappable link inside a TextView and opens it through DeepLinkRouter.
 * Touches arrive through onSpanTouch, which sets touchDown and invalidates the widget so that
 * updateDrawState repaints the span with a gray or a transparent background. ACTION_UP clears the
 * highlight and dispatches the link, and onClick dispatches it as well when the ClickableSpan
 * click path is used. Both dispatch paths need a non-null hashTag and a non-empty keyword.
 */
package com.velnorel.youbiquan.widget.text.spans;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.spans.SpanTouchListener;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.model.topic.HashTag;

import app.support.DeepLinkRouter;

public class HashTagClickableSpan extends ClickableSpan implements SpanTouchListener {
	
	private Context context;
	private String keyword;
	private String label;
	private HashTag hashTag;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and read only by updateDrawState.
	 */
	private boolean touchDown;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public HashTag getHashTag() {
		return hashTag;
	}

	public void setHashTag(HashTag hashTag) {
		this.hashTag = hashTag;
	}

	public HashTagClickableSpan(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void onClick(View widget) {
		// The tag's subType chooses the route, and the keyword is passed to it as the argument.
		if(hashTag != null && !TextUtils.isEmpty(keyword)){
			//点击高亮处
			DeepLinkRouter.dispatchSimple(context, hashTag.getSubType(), keyword);
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Without a hashTag, only the default ClickableSpan styling applied by super is used.
		if(hashTag != null){
			LogUtils.log("updateDrawState--->isTouchDown: "+touchDown);
			if(touchDown){
				ds.bgColor = context.getResources().getColor(R.color.focused_gray);
				ds.setARGB(255, 255,255,255);
			}else{
				ds.bgColor = context.getResources().getColor(R.color.transparent);
				ds.setARGB(255, 255,255,255);
			}
			// The text color that ends up drawn is the link color of the tag's type.
			ds.setColor(hashTag.getType().getLinkColor(context));
			ds.setUnderlineText(false);
		}
	}

	@Override
	public boolean onSpanTouch(MotionEvent event, TextView widget) {
		//防止事件传递到父容器，拦截事件
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDown = true;
            widget.invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            touchDown = false;
            widget.invalidate();
            break;
        case MotionEvent.ACTION_UP:
            touchDown = false;
            widget.invalidate();
            //点击高亮处
            if(hashTag != null && !TextUtils.isEmpty(keyword)){
    			DeepLinkRouter.dispatchSimple(context, hashTag.getSubType(), keyword);
    		}
            break;
        }
		 // Returns true for every action, including ACTION_MOVE, which changes nothing here.
		 return true;
	}
	
}
