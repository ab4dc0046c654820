/*
 * Colors a hashtag with the color given to the constructor and paints a background behind it: blue
 * when highlighted is set, transparent otherwise.
 */
package com.velnorel.youbiquan.widget.text.spans;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import cc.fentefen.youbiquan.R;

import com.velnorel.youbiquan.model.topic.HashTag;

public class HashTagForegroundColorSpan extends ForegroundColorSpan {
	
	private String name;
	private String label;
	private HashTag hashTag;
	/**
	 * This is read only while drawing, so the text must be redrawn after a change before the new
	 * background shows.
	 */
	private boolean highlighted;
	private Context context;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public HashTagForegroundColorSpan(Context context, int color) {
		super(color);
		this.context = context;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// Super applies the foreground color before the background is chosen.
		super.updateDrawState(ds);
		if(highlighted){
			ds.bgColor = context.getResources().getColor(R.color.hashtag_blue);
		}else{
			ds.bgColor = context.getResources().getColor(R.color.transparent);
		}
	}

}
