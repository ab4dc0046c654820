/*
 * Holds the fixed, ordered list of emoji items that the keyboard pages through. Each entry is
 * built from one Unicode code point, and EmojiItem turns that point into the text that goes into a
 * post. The array is a shared static constant, so its order is the order users see.
 */
package emoji.span;

/**
 * The emojis the keyboard offers, in page order: the code points EmojiManager has drawables for.
 */
public final class EmojiCatalog {
	/**
	 * There are 100 entries, twelve rows of eight and a last row of four. Most code points are
	 * 0x1F000 or above, so their text is a surrogate pair of two chars. The few below 0x10000,
	 * such as 0x263A, 0x2614 or 0x231B, are a single char, so code that measures or removes emoji
	 * text must allow for both lengths.
	 */
	public static final EmojiItem[] EMOJIS = new EmojiItem[] {
			new EmojiItem(0x1F603), new EmojiItem(0x1F601), new EmojiItem(0x1F60D), new EmojiItem(0x1F60F), new EmojiItem(0x1F60E), new EmojiItem(0x1F62D), new EmojiItem(0x1F61A), new EmojiItem(0x1F624),
			new EmojiItem(0x1F637), new EmojiItem(0x1F602), new EmojiItem(0x1F631), new EmojiItem(0x1F614), new EmojiItem(0x1F618), new EmojiItem(0x1F621), new EmojiItem(0x1F630), new EmojiItem(0x1F633),
			new EmojiItem(0x1F634), new EmojiItem(0x1F607), new EmojiItem(0x263A), new EmojiItem(0x1F61C), new EmojiItem(0x1F623), new EmojiItem(0x1F609), new EmojiItem(0x1F613), new EmojiItem(0x1F61D),
			new EmojiItem(0x1F635), new EmojiItem(0x1F47F), new EmojiItem(0x1F480), new EmojiItem(0x1F47B), new EmojiItem(0x1F437), new EmojiItem(0x1F436), new EmojiItem(0x1F431), new EmojiItem(0x1F648),
			new EmojiItem(0x1F430), new EmojiItem(0x1F42E), new EmojiItem(0x1F42F), new EmojiItem(0x1F4A3), new EmojiItem(0x1F44D), new EmojiItem(0x1F64F), new EmojiItem(0x1F44E), new EmojiItem(0x1F44A),
			new EmojiItem(0x1F44C), new EmojiItem(0x1F44F), new EmojiItem(0x1F4AA), new EmojiItem(0x1F44B), new EmojiItem(0x270C), new EmojiItem(0x270A), new EmojiItem(0x1F448), new EmojiItem(0x1F446),
			new EmojiItem(0x1F449), new EmojiItem(0x1F447), new EmojiItem(0x1F52A), new EmojiItem(0x1F52B), new EmojiItem(0x1F4B4), new EmojiItem(0x1F4B5), new EmojiItem(0x1F4C8), new EmojiItem(0x1F4C9),
			new EmojiItem(0x1F4A5), new EmojiItem(0x1F4AB), new EmojiItem(0x2728), new EmojiItem(0x1F525), new EmojiItem(0x1F4AD), new EmojiItem(0x1F483), new EmojiItem(0x1F457), new EmojiItem(0x1F460),
			new EmojiItem(0x1F494), new EmojiItem(0x1F498), new EmojiItem(0x1F6AC), new EmojiItem(0x1F36D), new EmojiItem(0x1F48A), new EmojiItem(0x1F4F1), new EmojiItem(0x1F466), new EmojiItem(0x1F467),
			new EmojiItem(0x1F468), new EmojiItem(0x1F469), new EmojiItem(0x1F474), new EmojiItem(0x1F475), new EmojiItem(0x1F477), new EmojiItem(0x1F46A), new EmojiItem(0x1F48F), new EmojiItem(0x1F46E),
			new EmojiItem(0x2614), new EmojiItem(0x2600), new EmojiItem(0x2744), new EmojiItem(0x1F339), new EmojiItem(0x1F33B), new EmojiItem(0x1F343), new EmojiItem(0x1F48B), new EmojiItem(0x1F4AF),
			new EmojiItem(0x1F381), new EmojiItem(0x1F385), new EmojiItem(0x1F451), new EmojiItem(0x26BD), new EmojiItem(0x1F3E0), new EmojiItem(0x1F689), new EmojiItem(0x2708), new EmojiItem(0x1F3B8),
			new EmojiItem(0x1F48D), new EmojiItem(0x1F48E), new EmojiItem(0x1F50D), new EmojiItem(0x231B),
	};

	/**
	 * Private and empty, so the class is never instantiated and serves only to hold the array.
	 */
	private EmojiCatalog() {
	}
}
