/*
 * Serializable row of seven strings that describes a named dictionary and one key within it: the
 * key's value, short and detailed descriptions, an avatar and a sort string. Nothing here checks
 * or links these fields, and every one is null until set.
 */
package com.zx.datamodels.content.bean.entity;

import java.io.Serializable;

public class Dict implements Serializable {

	private static final long serialVersionUID = 510602938111172722L;

	private String dictName;
	private String dictdesc;
	private String dictKeyValue;
	private String dictKeyDesc;
	private String dictKeyAvatar;
	private String dictKeyDetailDesc;
	/**
	 * The sort key is text. Compared as a String, "10" orders before "9", so numeric order needs
	 * padding or parsing.
	 */
	private String sortstr;

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public String getDictdesc() {
		return dictdesc;
	}

	public void setDictdesc(String dictdesc) {
		this.dictdesc = dictdesc;
	}

	public String getDictKeyValue() {
		return dictKeyValue;
	}

	public void setDictKeyValue(String dictKeyValue) {
		this.dictKeyValue = dictKeyValue;
	}

	public String getDictKeyDesc() {
		return dictKeyDesc;
	}

	public void setDictKeyDesc(String dictKeyDesc) {
		this.dictKeyDesc = dictKeyDesc;
	}

	public String getDictKeyAvatar() {
		return dictKeyAvatar;
	}

	public void setDictKeyAvatar(String dictKeyAvatar) {
		this.dictKeyAvatar = dictKeyAvatar;
	}

	public String getDictKeyDetailDesc() {
		return dictKeyDetailDesc;
	}

	public void setDictKeyDetailDesc(String dictKeyDetailDesc) {
		this.dictKeyDetailDesc = dictKeyDetailDesc;
	}

	public String getSortstr() {
		return sortstr;
	}

	public void setSortstr(String sortstr) {
		this.sortstr = sortstr;
	}
}
