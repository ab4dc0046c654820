/*
 * Wraps a Comment with a liked flag that records whether the requesting user liked it, so both
 * travel together in a response.
 */
package com.zx.datamodels.content.bean;

import com.zx.datamodels.content.bean.entity.Comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BizComment implements Serializable {

	private static final long serialVersionUID = -8986855342668166648L;
	
	private Comment comment;
	/**
	 * 是否我点过赞
	 * true  赞过  
	 * false 未赞过
	 */
	private boolean liked;
	
	public Comment getComment() {
		return comment;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	
	/**
	 * Wraps each comment in input order with liked left false. A null list throws
	 * NullPointerException, and null elements are wrapped as they are.
	 */
	public static List<BizComment> convertFromComments(List<Comment> comments){
		List<BizComment> bizs = new ArrayList<BizComment>();
		for(Comment comment : comments){
			BizComment b = new BizComment();
			b.setComment(comment);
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
	
}
