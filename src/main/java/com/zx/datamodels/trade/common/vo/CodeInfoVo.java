/*
 * Empty ErrorInfoVo subclass that adds only a serialVersionUID, so its state is whatever
 * ErrorInfoVo declares.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class CodeInfoVo extends ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 60895898925046020L;
}
