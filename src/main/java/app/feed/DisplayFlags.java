/*
 * Single-bit display flags that can be combined with bitwise OR.
 */
package app.feed;

public class DisplayFlags {

    public static int FLAG_1 = 0x01;

    public static int FLAG_USER_PROFILE = 0x02;

    public static int FLAG_SEARCH = 0x04;

    public static int FLAG_ALL = 0x08;
}
