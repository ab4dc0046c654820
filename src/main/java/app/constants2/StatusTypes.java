/*
 * Names two int constants, 1 and 2, for callers that compare status values.
 */
package app.constants2;

/**
 * 状态值定义接口。
 */
public interface StatusTypes {
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;

}
