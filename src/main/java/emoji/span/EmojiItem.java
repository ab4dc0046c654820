package emoji.span;

import java.io.Serializable;

/**
 * One emoji of the keyboard: its code point (the key EmojiManager maps to a drawable) and the
 * text that stands for it in a post.
 */
public class EmojiItem implements Serializable {
	private final int key;
	private final String unicode;

	public EmojiItem(int key) {
		this.key = key;
		this.unicode = new String(Character.toChars(key));
	}

	public int getKey() {
		return key;
	}

	public String getUnicode() {
		return unicode;
	}
}
