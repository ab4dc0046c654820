/*
 * Holds two int constants whose values are one and two.
 */
package app.constants3;

public class ModeConstants {

    public static final int VALUE_ONE = 1;

    public static final int VALUE_TWO = 2;
}
