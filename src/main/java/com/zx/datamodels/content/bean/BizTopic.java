/*
 * Pairs a Topic with a feeds count for transport. feedsNum is a boxed Integer, so null can mean
 * the count was not filled in, which is distinct from zero.
 */
package com.zx.datamodels.content.bean;

import com.zx.datamodels.content.bean.entity.Topic;

import java.io.Serializable;

public class BizTopic implements Serializable {

	private static final long serialVersionUID = 349898760587468063L;

	private Topic topic;
	private Integer feedsNum;

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public Integer getFeedsNum() {
		return feedsNum;
	}

	public void setFeedsNum(Integer feedsNum) {
		this.feedsNum = feedsNum;
	}
}
