/*
 * Feed post entity holding title, content, counters, author, images and attached resources, and
 * inheriting highlight storage from DocHighLight. Several getters derive their result rather than
 * return the field. The title and content getters strip control characters. getDatelineStr is
 * recomputed from dateline. resourceList and imagesList fall back to parsing the raw resource JSON
 * and the comma-separated images string. Because fastjson skips dateline and resource when
 * serializing, JSON clients receive only the derived forms.
 */
package com.zx.datamodels.content.bean.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zx.datamodels.common.entity.DocHighLight;
import com.zx.datamodels.content.bean.FeedResource;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.utils.DateUtil;
import com.zx.datamodels.utils.StringUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * DocHighLight does not implement Serializable. Java serialization therefore does not write its
 * highLightField and runs DocHighLight's no-arg constructor when reading a Feed back.
 */
public class Feed extends DocHighLight implements Serializable {

	private static final long serialVersionUID = 3569000815676233872L;
	
	private Long feedId;
	
	private Integer objType;
	
	private String objId;
	
	/**
	 * 标题
	 */
	private String feedTitle;
	
	/**
	 * 主题内容
	 */
	private String feedcontent;
	
	/**
	 *  转播来源主题id（主要用于转播）
	 */
	private Long refsrcFeedId;
	
	
	/**
	 * 发布日期
	 */
	@JSONField(serialize=false)
	private Timestamp dateline;
	
	/**
	 * 发布日期(友好格式)
	 */
	private String datelineStr;
	
	/**
	 * 带有标签的主题数据
	 */
	private String hashtemplate;

    /**
     * 转播次数
     */
	private Integer repostNum;
	
    /**
     * 评论次数
     */
	private Integer commentNum;

	/**
	 * 赞数量
	 */
	private Integer praiseNum;
	
	/**
	 * 关联对象id
	 */
	private Long relateId;
	
	/**
	 * 用户
	 */
	private User user;
	
	/**
	 * 用户id
	 */
	private Long userId;
	
	/**
	 * 图片, 逗号分隔
	 */
	private String images;
	
	/**
	 * JSON格式资源
	 */
	@JSONField(serialize=false)
	private String resource;
	
	/**
	 * FeedResource 数组, 序列化为JSON传给前端
	 */
	private List<FeedResource> resourceList;
	
	/**
	 * {@link #images} 分割而来
	 */
	private List<String> imagesList;
	
	/**
	 * 类型
	 */
	private String types;
	
	/**
	 * 高亮内容
	 */
	private String highLightFeedcontent;

	/**
	 * Returns null or empty content unchanged. Otherwise it removes every control character except
	 * CR, LF and tab, so "a", BEL, "b", LF becomes "ab" followed by LF. The stored field is never
	 * altered, so the regex runs again on every read.
	 */
	public String getFeedcontent() {
		if(feedcontent==null || feedcontent.length()==0){
			return feedcontent;
		}
		// 过滤非回车换行和tab的控制符号
		return feedcontent.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
	}

	public void setFeedcontent(String feedcontent) {
		this.feedcontent = feedcontent;
	}

	public Timestamp getDateline() {
		return dateline;
	}

	public void setDateline(Timestamp dateline) {
		this.dateline = dateline;
	}
	
	public Integer getRepostNum() {
		return repostNum;
	}

	public void setRepostNum(Integer repostNum) {
		this.repostNum = repostNum;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public Integer getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(Integer praiseNum) {
		this.praiseNum = praiseNum;
	}
	
	public Long getRelateId() {
		return relateId;
	}

	public void setRelateId(Long relateId) {
		this.relateId = relateId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Long getFeedId() {
		return feedId;
	}

	public void setFeedId(Long feedId) {
		this.feedId = feedId;
	}

	public Integer getObjType() {
		return objType;
	}

	public void setObjType(Integer objType) {
		this.objType = objType;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	/**
	 * Applies the same control-character filtering as getFeedcontent, to the title, on every read.
	 */
	public String getFeedTitle() {
		if(feedTitle==null || feedTitle.length()==0){
			return feedTitle;
		}
		// 过滤非回车换行和tab的控制符号
		return feedTitle.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
	}

	public void setFeedTitle(String feedTitle) {
		this.feedTitle = feedTitle;
	}

	/**
	 * A non-null dateline wins: DateUtil.friendlyFormat(dateline) is returned and any stored
	 * datelineStr is ignored. Only when dateline is null does the value from setDatelineStr come
	 * back.
	 */
	public String getDatelineStr() {
		if (dateline == null) {
			return datelineStr;
		}
		return DateUtil.friendlyFormat(dateline);
	}

	public void setDatelineStr(String datelineStr) {
		this.datelineStr = datelineStr;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public Long getRefsrcFeedId() {
		return refsrcFeedId;
	}

	public void setRefsrcFeedId(Long refsrcFeedId) {
		this.refsrcFeedId = refsrcFeedId;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	
	/**
	 * A list set explicitly takes priority over the raw resource string.
	 */
	public List<FeedResource> getResourceList() {
		if(resourceList != null){
			return resourceList;
		}
		// Parses resource as a JSON array of FeedResource on every call without caching the
		// result, so edits to the returned list are not kept. When StringUtils.isEmpty reports
		// resource empty, the result is null, and malformed JSON makes fastjson throw.
		return (!StringUtils.isEmpty(resource)) ? JSON.parseArray(resource, FeedResource.class) : null;
	}
	
	public void setResourceList(List<FeedResource> resourceList) {
		this.resourceList = resourceList;
	}
	
	/**
	 * Follows the same fallback pattern: a list that was set is returned; otherwise images is
	 * split by StringUtils.splitToListByComma on each call, and the result is not stored.
	 */
	public List<String> getImagesList() {
		return (imagesList != null) ? imagesList : StringUtils.splitToListByComma(images);
	}

	public void setImagesList(List<String> imagesList) {
		this.imagesList = imagesList;
	}

	public String getHighLightFeedcontent() {
		return highLightFeedcontent;
	}

	public void setHighLightFeedcontent(String highLightFeedcontent) {
		this.highLightFeedcontent = highLightFeedcontent;
	}

	public String getHashtemplate() {
		return hashtemplate;
	}

	public void setHashtemplate(String hashtemplate) {
		this.hashtemplate = hashtemplate;
	}
	
	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}
			
}
