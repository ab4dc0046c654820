/*
 * Serializable type with no fields besides its serialVersionUID, so it carries no data.
 */
package com.zx.datamodels.market.bean;

import java.io.Serializable;

public class BizStockInfo implements Serializable {

	private static final long serialVersionUID = 166131392515662242L;
}
