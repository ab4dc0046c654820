// Stand-in for the RongCloud IM SDK's message content base (io.rong.imlib, not on Maven Central):
// what a message carries, text or image.
package io.rong.imlib.model;

public abstract class MessageContent {
}
