/*
 * Carries only a success flag set at construction for an MEBS_MOBILE reply; getRetCode always
 * returns null, and getMessage returns the public message field.
 */
package com.velnorel.trade.mebs.response;

import org.simpleframework.xml.Root;

@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSBooleanRep implements MEBSResponse{
	
	public String message;
	public Boolean success;

	public MEBSBooleanRep(Boolean success) {
		super();
		this.success = success;
	}

	@Override
	public Long getRetCode() {
		return null;
	}

	@Override
	public String getMessage() {
		return this.message;
	}


}
