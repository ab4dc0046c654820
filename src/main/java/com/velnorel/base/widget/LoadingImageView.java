/*
 * An ImageView that shows a spinner and keeps it on screen for a minimum time. init wraps a
 * SpinnerDrawable in a LoadingDrawable set as the image, which start and stop drive. setVisibility
 * records when the view turns visible and defers an early hide through a lazily created Handler.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.util.ResourceUtil;

import loading.LoadingDrawable;

import progress.SpinnerDrawable;

public class LoadingImageView extends ImageView {

	private Handler handler;
	private LoadingDrawable  loadingDrawable;
	private SpinnerDrawable spinner;
	private long shownAt;

	public LoadingImageView(Context context) {
		super(context);
		init();
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		spinner=new SpinnerDrawable(getContext());
		spinner.setColor(getResources().getColor(ResourceUtil.getColorResource(getContext(),"orange")));
		loadingDrawable=new LoadingDrawable(spinner);
		setImageDrawable(loadingDrawable);
	}
	public void start() {
		if(loadingDrawable!=null) {
			loadingDrawable.start();
		}
	}
	public void stop() {
		if(loadingDrawable!=null) {
			loadingDrawable.stop();
		}
	}

	/**
	 * Keeps the spinner shown for at least its minimum duration before hiding it.
	 */
	@Override
	public void setVisibility(final int visibility) {
		if (visibility == View.VISIBLE) {
			shownAt = System.currentTimeMillis();
			if (handler != null) {
				// Cancels a deferred hide so that a quick re-show is not undone.
				handler.removeCallbacksAndMessages(null);
			}
		} else {
			// shownAt starts at 0, so a hide before any show is never delayed.
			long shownFor = System.currentTimeMillis() - shownAt;
			if (shownFor < spinner.getMinDuration()) {
				if (handler == null) {
					handler = new Handler();
				}
				handler.removeCallbacksAndMessages(null);
				// With a 500 ms minimum and 200 ms shown, this runs 300 ms later; clearing first
				// leaves only the latest hide pending.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoadingImageView.this.stop();
						// Calls ImageView's setVisibility directly so the deferred hide skips this
						// timing check.
						LoadingImageView.super.setVisibility(visibility);
					}
				}, spinner.getMinDuration() - shownFor);
				return;
			}
		}
		super.setVisibility(visibility);
	}
}
