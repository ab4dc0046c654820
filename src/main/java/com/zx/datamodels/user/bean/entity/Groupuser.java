/*
 * Holds one user's membership record in a group: a record id, the user id, the group id, a review
 * status string and a creation time. The three-id constructor fills those ids, stamps the current
 * time and sets the status to "1". The no-arg constructor leaves every field null. The attached
 * User object and the plain guser id are set separately, and nothing here keeps them in step.
 */
package com.zx.datamodels.user.bean.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class Groupuser implements Serializable{
		
	private static final long serialVersionUID = -4154053032181243255L;
	
	
	private Long guser; //用户id
	private User user; //附属类
	
	private Long groupUserId;//记录id
	private Long userGroup;
	private String reqStatus;//审核状态
	/**
	 * Fastjson leaves createTime out when it serializes this object to JSON.
	 */
	@JSONField(serialize=false)
	private Date createTime; //创建时间
	public Groupuser(){
		
	}
	/**
	 * The second argument is the user id and goes into guser, not into the User field.
	 */
	public Groupuser(Long groupUserId, Long user, Long userGroup){
		setGroupUserId(groupUserId);
		setGuser(user);
		setUserGroup(userGroup);
		setCreateTime(new Date());
		setReqStatus("1");
	}
	public Long getGuser() {
		return guser;
	}
	public void setGuser(Long guser) {
		this.guser = guser;
	}
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Long getGroupUserId() {
		return groupUserId;
	}
	public void setGroupUserId(Long groupUserId) {
		this.groupUserId = groupUserId;
	}
	public Long getUserGroup() {
		return userGroup;
	}
	public void setUserGroup(Long userGroup) {
		this.userGroup = userGroup;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getReqStatus() {
		return reqStatus;
	}

	public void setReqStatus(String reqStatus) {
		this.reqStatus = reqStatus;
	}
}
