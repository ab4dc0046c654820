/*
 * Names three int constants, 1 to 3, for callers to use.
 */
package app.flags;

/**
 * 标识符定义类。
 */
public class FlagValues {
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_THREE = 3;

}
