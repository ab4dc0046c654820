/*
 * Serializable entity with no fields of its own, only a fixed version id.
 */
package com.zx.datamodels.user.bean.entity;

import java.io.Serializable;

public class UserReport implements Serializable {

	private static final long serialVersionUID = 1101988790721599953L;
}
