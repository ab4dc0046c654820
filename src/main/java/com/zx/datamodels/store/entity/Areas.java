/*
 * Holds one area row keyed by a string areaId and linked to its city through cityId. The string
 * setters trim their input and leave null as null.
 */
package com.zx.datamodels.store.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The persistent class for the areas database table.
 * 
 */
public class Areas implements Serializable {
	private static final long serialVersionUID = -2255957120854967552L;

	
	/**
	 * fastjson leaves the numeric id out of JSON output, so serialized JSON carries only areaId,
	 * area and cityId.
	 */
	@JSONField(serialize=false)
	private Integer id;

	
	private String areaId;

	
	private String area;

	
	private String cityId;

	public Areas() {
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAreaId() {
		return this.areaId;
	}

	/**
	 * Whitespace-only input becomes an empty string, not null.
	 */
	public void setAreaId(String areaId) {
		this.areaId = areaId == null ? null : areaId.trim();
	}

	public String getArea() {
		return this.area;
	}

	public void setArea(String area) {
		this.area = area == null ? null : area.trim();
	}

	public String getCityId() {
		return this.cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId == null ? null : cityId.trim();
	}

}
