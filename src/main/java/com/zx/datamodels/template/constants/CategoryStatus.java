/*
 * Defines four fixed category statuses, each pairing a Chinese display label with a lowercase
 * English value string that only the constructor sets.
 */
package com.zx.datamodels.template.constants;

public enum CategoryStatus {
	
	DRAFT("草稿","draft"), PUBLISH("公开","publish"), CLOSED("非公开","closed"), DELETED("已删除","deleted");
	
	private String name;
	private String value;
	
	private CategoryStatus(String name,String value){
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
