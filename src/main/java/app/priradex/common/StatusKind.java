/*
 * Two integer codes, 1 and 2, same values as ChannelKind.
 */
package app.priradex.common;

public interface StatusKind {
	int TYPE_ONE = 1;
	int TYPE_TWO = 2;
}
