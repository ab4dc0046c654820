/*
 * Describes one group as a bean extending DocHighLight, holding its id, name, introduce text,
 * portrait URI, member counts and creator. All instance fields are wrappers or references and read
 * null until set.
 */
package com.zx.datamodels.user.bean.entity;

import com.zx.datamodels.common.entity.DocHighLight;

import java.io.Serializable;

public class Usergroup extends DocHighLight implements Serializable {

	private static final long serialVersionUID = 963419163741781699L;

	private Long usergroupid;
	private String groupname;
	private String introduce;
	private String portraituri;
	private Integer number;
	/**
	 * No setter checks that number stays at or below maxnumber; both are nullable Integers, so
	 * comparing them needs null checks.
	 */
	private Integer maxnumber;
	/**
	 * creatorid and creator are set separately, so setCreator does not update creatorid; code that
	 * sets one keeps the other in step itself.
	 */
	private Long creatorid;
	private User creator;

	public Long getUsergroupid() {
		return usergroupid;
	}

	public void setUsergroupid(Long usergroupid) {
		this.usergroupid = usergroupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getPortraituri() {
		return portraituri;
	}

	public void setPortraituri(String portraituri) {
		this.portraituri = portraituri;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public Integer getMaxnumber() {
		return maxnumber;
	}

	public void setMaxnumber(Integer maxnumber) {
		this.maxnumber = maxnumber;
	}

	public Long getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(Long creatorid) {
		this.creatorid = creatorid;
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}
}
