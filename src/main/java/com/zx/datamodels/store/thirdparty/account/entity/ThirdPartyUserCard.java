/*
 * Serializable class that declares nothing beyond its serialVersionUID.
 */
package com.zx.datamodels.store.thirdparty.account.entity;

import java.io.Serializable;

public class ThirdPartyUserCard implements Serializable {

	private static final long serialVersionUID = 658430465908860913L;
}
