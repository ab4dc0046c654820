/*
 * Serializable search result that holds one list per kind of content, each wrapped in ObjWithOrder
 * so it also carries an objType and an order. Every field starts null and is filled through its
 * setter, so readers must null-check each kind. feeds, goods and trusts share the type
 * ObjWithOrder<List<BizFeed>>, so the compiler cannot catch a list stored in the wrong one of
 * these three.
 */
package com.zx.datamodels.common.query;

import com.zx.datamodels.common.entity.ObjWithOrder;
import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.content.bean.entity.Blog;
import com.zx.datamodels.content.bean.entity.Notice;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.goods.bean.entity.GoodsMeta;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.BizUserGroup;

import java.io.Serializable;
import java.util.List;

public class ZxSearchResultWithOrder implements Serializable {

	private static final long serialVersionUID = 750002264083425569L;

	private ObjWithOrder<List<MarketPriceDT>> stocks;
	/**
	 * baikes holds GoodsMeta lists, while goods below holds BizFeed lists; the names do not match
	 * the element types one to one.
	 */
	private ObjWithOrder<List<GoodsMeta>> baikes;
	private ObjWithOrder<List<Blog>> blogs;
	private ObjWithOrder<List<BizFeed>> feeds;
	private ObjWithOrder<List<BizUserGroup>> groups;
	private ObjWithOrder<List<Notice>> notices;
	private ObjWithOrder<List<Topic>> topics;
	private ObjWithOrder<List<BizUser>> users;
	private ObjWithOrder<List<BizFeed>> goods;
	private ObjWithOrder<List<BizFeed>> trusts;

	/**
	 * Each getter returns the stored wrapper itself, not a copy, so changes made to its list show
	 * up in this result.
	 */
	public ObjWithOrder<List<MarketPriceDT>> getStocks() {
		return stocks;
	}

	public void setStocks(ObjWithOrder<List<MarketPriceDT>> stocks) {
		this.stocks = stocks;
	}

	public ObjWithOrder<List<GoodsMeta>> getBaikes() {
		return baikes;
	}

	public void setBaikes(ObjWithOrder<List<GoodsMeta>> baikes) {
		this.baikes = baikes;
	}

	public ObjWithOrder<List<Blog>> getBlogs() {
		return blogs;
	}

	public void setBlogs(ObjWithOrder<List<Blog>> blogs) {
		this.blogs = blogs;
	}

	public ObjWithOrder<List<BizFeed>> getFeeds() {
		return feeds;
	}

	public void setFeeds(ObjWithOrder<List<BizFeed>> feeds) {
		this.feeds = feeds;
	}

	public ObjWithOrder<List<BizUserGroup>> getGroups() {
		return groups;
	}

	public void setGroups(ObjWithOrder<List<BizUserGroup>> groups) {
		this.groups = groups;
	}

	public ObjWithOrder<List<Notice>> getNotices() {
		return notices;
	}

	public void setNotices(ObjWithOrder<List<Notice>> notices) {
		this.notices = notices;
	}

	public ObjWithOrder<List<Topic>> getTopics() {
		return topics;
	}

	public void setTopics(ObjWithOrder<List<Topic>> topics) {
		this.topics = topics;
	}

	public ObjWithOrder<List<BizUser>> getUsers() {
		return users;
	}

	public void setUsers(ObjWithOrder<List<BizUser>> users) {
		this.users = users;
	}

	public ObjWithOrder<List<BizFeed>> getGoods() {
		return goods;
	}

	public void setGoods(ObjWithOrder<List<BizFeed>> goods) {
		this.goods = goods;
	}

	public ObjWithOrder<List<BizFeed>> getTrusts() {
		return trusts;
	}

	public void setTrusts(ObjWithOrder<List<BizFeed>> trusts) {
		this.trusts = trusts;
	}
}
