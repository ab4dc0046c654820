/*
 * Two integer codes, 1 and 2, under neutral names.
 */
package app.priradex.common;

public interface ChannelKind {
	int TYPE_ONE = 1;
	int TYPE_TWO = 2;
}
