/*
 * Serializable record of one system property: id, name, code, key, value, description, three
 * free-form parameter strings, a sequence number and a deletion flag. Every accessor reads or
 * writes its field directly, with no trimming, defaults or checks, so any field may be null. The
 * nested Description class holds int codes that label particular properties.
 */
package com.zx.datamodels.market.request;

import java.io.Serializable;

public class SystemProp implements Serializable {

	private static final long serialVersionUID = 1227880184640427020L;

	private Integer systemPropId;
	
	private String systemPropName;
	
	private String systemPropCode;
	
	private String systemPropKey;
	
	private String systemPropValue;
	
	private String systemPropDesc;
	
	private String param1;
	
	private String param2;
	
	private String param3;
	
	/**
	 * An Integer wrapper, so an unset sequence is null rather than 0.
	 */
	private Integer seq;
	
	/**
	 * A Boolean wrapper, so null is possible and distinct from false. Unboxing it in a condition
	 * throws when it is null.
	 */
	private Boolean isDel;
	
	/**
	 * Each code is a static but non-final int, so an assignment anywhere changes it for every
	 * reader in the same class loader. The comment above each code gives its purpose.
	 */
	public static class Description {
		// 升级为鲲鹏会员后显示宝托商
		public static int SHOW_AT_APPLY_AS_BAOTUOSHANG = 51;
		//　授权

		public static int SELLER_AUTHORITY_DESC = 54;
		//　申请升级为国内极光会员后，显示现货商
		public static int SHOW_AT_APPLY_AS_XAINHUOSHANG = 73;
		//　如果用户存在从国内极光会员转为鲲鹏会员，后台给予权限，能直接把商家档次修改成现货商
		public static int UPDATE_GREADE_TO_XIANHUO_SELLER = 74;
		//　现货“如果有涨跌幅的变动，建议在自选栏刷新涨跌幅数据。”注意
		public static int SPOT_GOODS_ATTENTION = 75;
		
	}

	public Integer getSystemPropId() {
		return this.systemPropId;
	}

	public void setSystemPropId(Integer systemPropId) {
		this.systemPropId = systemPropId;
	}

	public String getSystemPropName() {
		return this.systemPropName;
	}

	public void setSystemPropName(String systemPropName) {
		this.systemPropName = systemPropName;
	}

	public String getSystemPropCode() {
		return this.systemPropCode;
	}

	public void setSystemPropCode(String systemPropCode) {
		this.systemPropCode = systemPropCode;
	}

	public String getSystemPropKey() {
		return this.systemPropKey;
	}

	public void setSystemPropKey(String systemPropKey) {
		this.systemPropKey = systemPropKey;
	}

	public String getSystemPropValue() {
		return this.systemPropValue;
	}

	public void setSystemPropValue(String systemPropValue) {
		this.systemPropValue = systemPropValue;
	}

	public String getSystemPropDesc() {
		return this.systemPropDesc;
	}

	public void setSystemPropDesc(String systemPropDesc) {
		this.systemPropDesc = systemPropDesc;
	}

	public String getParam1() {
		return this.param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return this.param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam3() {
		return this.param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public Integer getSeq() {
		return this.seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public Boolean getIsDel() {
		return this.isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
