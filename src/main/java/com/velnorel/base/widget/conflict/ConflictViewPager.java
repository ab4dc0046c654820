/*
 * Lets a pager sit inside a PullRefreshListView so that a sideways swipe does not start the list's
 * pull-to-refresh. On each touch-down, dispatchTouchEvent finds the nearest such list among the
 * ancestors and calls setSuspendPull(true) on it; on UP or CANCEL it calls setSuspendPull(false).
 */
package com.velnorel.base.widget.conflict;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;

public class ConflictViewPager extends ViewPager{

	private float downX, downY;//down的时候的x,y坐标
	private float moveX, moveY;//在move的时候的x,y坐标
	
	private PullRefreshListView pullRefreshListView;//需要横向滑动的时候禁止pullRefreshListView的下拉刷新功能
	
	public ConflictViewPager(Context context) {
		super(context);
	}
	
	public ConflictViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN :
			
			downX = ev.getX();
			downY = ev.getY();
			
			bindPullRefreshListView(this);
			if(pullRefreshListView != null) pullRefreshListView.setSuspendPull(true);
			break;
		case MotionEvent.ACTION_UP :
		case MotionEvent.ACTION_CANCEL:
			if(pullRefreshListView != null) pullRefreshListView.setSuspendPull(false);
			break;
		case MotionEvent.ACTION_MOVE :
			
			moveX = ev.getX();
			moveY = ev.getY();
			
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Walks up one ancestor per call until a PullRefreshListView is found or getParent returns
	 * null; when none is found, the field keeps any list found earlier.
	 */
	public void bindPullRefreshListView(ViewParent parent){
		if(parent != null){
			ViewParent pparent = parent.getParent();
			if(pparent != null && pparent instanceof PullRefreshListView){
				this.pullRefreshListView = (PullRefreshListView)pparent;
			}else{
				bindPullRefreshListView(pparent);
			}
		}
	}
}
