/*
 * Serializable holder that has no fields besides its serialization id.
 */
package com.zx.datamodels.store.alipay.entity;

import java.io.Serializable;

public class AlipayNotice implements Serializable {

	private static final long serialVersionUID = 299140628893312090L;
}
