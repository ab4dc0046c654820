/*
 * Serializable type with no fields beyond its serialVersionUID and no methods.
 */
package com.zx.datamodels.trade.response;

import java.io.Serializable;

public class HSResponse implements Serializable {

	private static final long serialVersionUID = 964485493108982934L;
}
