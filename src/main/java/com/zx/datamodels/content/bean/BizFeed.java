/*
 * Wraps a Feed with two flags, liked and sticky, so a feed item can be returned together with
 * whether the requesting user liked it and whether it is pinned.
 */
package com.zx.datamodels.content.bean;

import com.zx.datamodels.content.bean.entity.Feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BizFeed implements Serializable {

	private static final long serialVersionUID = -3176995272961316882L;
	
	private Feed feed;	

	/**
	 * 是否我点过赞
	 * true  赞过  
	 * false 未赞过
	 */
	private boolean liked;

	/**
	 * 是否是置顶消息
	 */
	private boolean sticky;

	public Feed getFeed() {
		return feed;
	}
	public void setFeed(Feed feed) {
		this.feed = feed;
	}
	
	/**
	 * Wraps each feed in input order with liked and sticky both false, so those flags must be set
	 * afterwards where needed. A null list throws NullPointerException.
	 */
	public static List<BizFeed> convertFromFeeds(List<Feed> feeds){
		List<BizFeed> bizs = new ArrayList<BizFeed>();
		for(Feed feed : feeds){
			BizFeed b = new BizFeed();
			b.setFeed(feed);
			bizs.add(b);
		}
		return bizs;
	}
	public boolean isLiked() {
		return liked;
	}
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	public boolean isSticky() {
		return sticky;
	}
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	
	
}
