/*
 * Daily K-line record that adds nothing to KData but its own serialization id.
 */
package com.zx.datamodels.quote.entity;

public class DayK extends KData {

	private static final long serialVersionUID = 1102810259729659632L;
}
