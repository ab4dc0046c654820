package com.zx.datamodels.content.bean.entity;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 103261849183891490L;
}
