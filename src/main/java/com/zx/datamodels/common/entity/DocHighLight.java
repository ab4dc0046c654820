/*
 * Base type that collects highlight snippets per field name. Feed and Notice extend it so their
 * objects can carry search highlight text alongside their own fields.
 */
package com.zx.datamodels.common.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 高亮字段
 */
public class DocHighLight {

	/**
	 * 高亮字段map key:字段名称 value: 高亮内容  
	 */
	private Map<String,Set<String>> highLightField;
	
	public Map<String, Set<String>> getHighLightField() {
		return highLightField;
	}

	public void setHighLightField(Map<String, Set<String>> highLightField) {
		this.highLightField = highLightField;
	}

	/**
	 * Creates the map on first use, then adds value to the set stored under key. A value that is
	 * already present collapses into the HashSet, and a null key or value is accepted because
	 * HashMap and HashSet allow both.
	 */
	public void addHightLightWord(String key,String value){
		if(this.highLightField==null){
			this.highLightField = new HashMap<String,Set<String>>();
		}
		Set<String> valList = this.highLightField.get(key);
		if(valList==null){
			valList = new HashSet<String>();
		}
		valList.add(value);
		// The put is required when the set was newly created, because a new set is not yet in the
		// map.
		this.highLightField.put(key, valList);
	}

}
