/*
 * Holds one city row keyed by a string cityId and linked upward through provinceId, just as Areas
 * points at a city. The string setters trim their input and leave null as null.
 */
package com.zx.datamodels.store.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The persistent class for the cities database table.
 * 
 */
public class Cities implements Serializable {
	private static final long serialVersionUID = -7426085282741895487L;

	
	/**
	 * Excluded from fastjson output, so JSON carries only cityId, city and provinceId.
	 */
	@JSONField(serialize=false)
	private Integer id;

	
	private String cityId;

	
	private String city;

	
	private String provinceId;

	public Cities() {
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCityId() {
		return this.cityId;
	}

	/**
	 * Trimming keeps cityId comparable with the trimmed cityId set on Areas.
	 */
	public void setCityId(String cityId) {
		this.cityId = cityId == null ? null : cityId.trim();
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city == null ? null : city.trim();
	}

	public String getProvinceId() {
		return this.provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId == null ? null : provinceId.trim();
	}

}
