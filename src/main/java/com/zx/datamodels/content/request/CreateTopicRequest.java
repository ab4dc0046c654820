/*
 * Request carrying one Topic; it does not override validate, so the inherited Request.validate()
 * returns null for it.
 */
package com.zx.datamodels.content.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.content.bean.entity.Topic;

public class CreateTopicRequest extends Request {

	private static final long serialVersionUID = 350641773469374251L;

	private Topic topic;

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}
}
