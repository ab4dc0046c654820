/*
 * Five single-bit flag values, each a distinct power of two.
 */
package app.ui.flags;

public interface StateFlags {
	int FLAG_1 = 0x01;
	int FLAG_2 = 0x02;
	int FLAG_4 = 0x04;
	int FLAG_8 = 0x08;
	int FLAG_16 = 0x10;

}
