/*
 * Maps a fixed set of Unicode code points to drawable resource ids, and uses that table to put
 * EmojiSpans over matching characters in a Spannable. One process-wide instance is built lazily by
 * getInstance and fills the table once from the application context. Every addEmojiSpans overload
 * funnels into the six-argument addEmojiSpansInRange. That method walks the text one code point at
 * a time, looks each one up through getEmojiResource, and stops once the text carries MAX_SPANS
 * EmojiSpans. getLeadingEmojiResource uses the same lookup, but only for the first code point of a
 * string.
 */
package emoji.span;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.util.ResourceUtil;

public final class EmojiManager {
	/**
	 * Cap on EmojiSpans per Spannable. It counts spans already present anywhere in the text, not
	 * just those in the scanned range.
	 */
	private static final int MAX_SPANS = 300;
	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully built
	 * instance, with its table filled.
	 */
	private static volatile EmojiManager instance;
	/**
	 * Keys are code points and values are drawable ids. 200 is only an initial capacity hint, and
	 * the array grows as entries are added. A lookup of an absent key returns 0, which callers
	 * treat as no emoji.
	 */
	public SparseIntArray emojiMap = new SparseIntArray(200);
	private Context context;

	private EmojiManager(Context context) {
		// Keeps the application context rather than the caller's, so the long-lived instance does
		// not hold the context it was first created with.
		this.context = context.getApplicationContext();
		// The table is filled inside the constructor, before getInstance publishes the instance,
		// so no caller sees it half filled.
		populateEmojiMap();
	}

	/**
	 * Only the first call's context builds the table; contexts passed on later calls are ignored.
	 * The second null check inside the lock stops two threads that both saw null from each
	 * building an instance.
	 */
	public static EmojiManager getInstance(Context context) {
		if (instance == null) {
			synchronized (EmojiManager.class) {
				if (instance == null) {
					instance = new EmojiManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Each entry pairs a code point with the drawable named emoji_ followed by that code point in
	 * lowercase hex, resolved through ResourceUtil. Code points up to 0xFFFF, such as 0x263A, take
	 * one char in Java text. Those above, such as 0x1F603, take a surrogate pair of two chars,
	 * which the scanning loop steps over using Character.charCount.
	 */
	private void populateEmojiMap() {
		emojiMap.put(0x1F603, ResourceUtil.getDrawableResource(context, "emoji_1f603")); // smiley
		emojiMap.put(0x1F601, ResourceUtil.getDrawableResource(context, "emoji_1f601")); // grin
		emojiMap.put(0x1F60D, ResourceUtil.getDrawableResource(context, "emoji_1f60d")); // heart_eyes
		emojiMap.put(0x1F60F, ResourceUtil.getDrawableResource(context, "emoji_1f60f")); // smirk
		emojiMap.put(0x1F60E, ResourceUtil.getDrawableResource(context, "emoji_1f60e")); // sunglasses
		emojiMap.put(0x1F62D, ResourceUtil.getDrawableResource(context, "emoji_1f62d")); // sob
		emojiMap.put(0x1F61A, ResourceUtil.getDrawableResource(context, "emoji_1f61a")); // kissing_closed_eyes

		emojiMap.put(0x1F624, ResourceUtil.getDrawableResource(context, "emoji_1f624")); // triumph
		emojiMap.put(0x1F637, ResourceUtil.getDrawableResource(context, "emoji_1f637")); // mask
		emojiMap.put(0x1F602, ResourceUtil.getDrawableResource(context, "emoji_1f602")); // joy

		emojiMap.put(0x1F631, ResourceUtil.getDrawableResource(context, "emoji_1f631")); // scream
		emojiMap.put(0x1F614, ResourceUtil.getDrawableResource(context, "emoji_1f614")); // pensive
		emojiMap.put(0x1F618, ResourceUtil.getDrawableResource(context, "emoji_1f618")); // kissing_heart
		emojiMap.put(0x1F621, ResourceUtil.getDrawableResource(context, "emoji_1f621")); // rage
		emojiMap.put(0x1F630, ResourceUtil.getDrawableResource(context, "emoji_1f630")); // cold_sweat
		emojiMap.put(0x1F633, ResourceUtil.getDrawableResource(context, "emoji_1f633")); // flushed
		emojiMap.put(0x1F634, ResourceUtil.getDrawableResource(context, "emoji_1f634")); // sleeping
		emojiMap.put(0x1F607, ResourceUtil.getDrawableResource(context, "emoji_1f607")); // innocent
		emojiMap.put(0x263A, ResourceUtil.getDrawableResource(context, "emoji_263a")); // smiling
		emojiMap.put(0x1F61C, ResourceUtil.getDrawableResource(context, "emoji_1f61c")); // stuck_out_tongue_winking_eye
		emojiMap.put(0x1F623, ResourceUtil.getDrawableResource(context, "emoji_1f623"));
		emojiMap.put(0x1F609, ResourceUtil.getDrawableResource(context, "emoji_1f609")); // wink
		emojiMap.put(0x1F613, ResourceUtil.getDrawableResource(context, "emoji_1f613")); // sweat
		emojiMap.put(0x1F61D, ResourceUtil.getDrawableResource(context, "emoji_1f61d")); // stuck_out_tongue_closed_eyes
		emojiMap.put(0x1F635, ResourceUtil.getDrawableResource(context, "emoji_1f635")); // dizzy_face

		emojiMap.put(0x1F47F, ResourceUtil.getDrawableResource(context, "emoji_1f47f")); // imp
		emojiMap.put(0x1F480, ResourceUtil.getDrawableResource(context, "emoji_1f480")); // skull
		emojiMap.put(0x1F47B, ResourceUtil.getDrawableResource(context, "emoji_1f47b")); // ghost
		emojiMap.put(0x1F437, ResourceUtil.getDrawableResource(context, "emoji_1f437")); // pig
		emojiMap.put(0x1F436, ResourceUtil.getDrawableResource(context, "emoji_1f436")); // dog
		emojiMap.put(0x1F431, ResourceUtil.getDrawableResource(context, "emoji_1f431")); // cat
		emojiMap.put(0x1F648, ResourceUtil.getDrawableResource(context, "emoji_1f648")); // see_no_evil
		emojiMap.put(0x1F430, ResourceUtil.getDrawableResource(context, "emoji_1f430")); // rabbit
		emojiMap.put(0x1F42E, ResourceUtil.getDrawableResource(context, "emoji_1f42e")); // cow
		emojiMap.put(0x1F42F, ResourceUtil.getDrawableResource(context, "emoji_1f42f")); // tiger

		emojiMap.put(0x1F4A3, ResourceUtil.getDrawableResource(context, "emoji_1f4a3")); // bomb
		emojiMap.put(0x1F44D, ResourceUtil.getDrawableResource(context, "emoji_1f44d")); // +1

		emojiMap.put(0x1F64F, ResourceUtil.getDrawableResource(context, "emoji_1f64f")); // pray
		emojiMap.put(0x1F44E, ResourceUtil.getDrawableResource(context, "emoji_1f44e")); // -1

		emojiMap.put(0x1F44A, ResourceUtil.getDrawableResource(context, "emoji_1f44a")); // fist
		emojiMap.put(0x1F44C, ResourceUtil.getDrawableResource(context, "emoji_1f44c")); // ok_hand
		emojiMap.put(0x1F44F, ResourceUtil.getDrawableResource(context, "emoji_1f44f")); // clap
		emojiMap.put(0x1F4AA, ResourceUtil.getDrawableResource(context, "emoji_1f4aa")); // muscle
		emojiMap.put(0x1F44B, ResourceUtil.getDrawableResource(context, "emoji_1f44b")); // wave
		emojiMap.put(0x270C, ResourceUtil.getDrawableResource(context, "emoji_270c")); // v
		emojiMap.put(0x270A, ResourceUtil.getDrawableResource(context, "emoji_270a")); // fist
		emojiMap.put(0x1F448, ResourceUtil.getDrawableResource(context, "emoji_1f448")); // point_left
		emojiMap.put(0x1F446, ResourceUtil.getDrawableResource(context, "emoji_1f446")); // point_up_2
		emojiMap.put(0x1F449, ResourceUtil.getDrawableResource(context, "emoji_1f449")); // point_right
		emojiMap.put(0x1F447, ResourceUtil.getDrawableResource(context, "emoji_1f447")); // point_down

		emojiMap.put(0x1F52A, ResourceUtil.getDrawableResource(context, "emoji_1f52a")); // knife
		emojiMap.put(0x1F52B, ResourceUtil.getDrawableResource(context, "emoji_1f52b")); // gun

		emojiMap.put(0x1F4B4, ResourceUtil.getDrawableResource(context, "emoji_1f4b4")); // yen
		emojiMap.put(0x1F4B5, ResourceUtil.getDrawableResource(context, "emoji_1f4b5")); // dollar

		emojiMap.put(0x1F4C8, ResourceUtil.getDrawableResource(context, "emoji_1f4c8")); // chart_with_upwards_trend
		emojiMap.put(0x1F4C9, ResourceUtil.getDrawableResource(context, "emoji_1f4c9")); // chart_with_downwards_trend

		emojiMap.put(0x1F4A5, ResourceUtil.getDrawableResource(context, "emoji_1f4a5")); // boom
		emojiMap.put(0x1F4AB, ResourceUtil.getDrawableResource(context, "emoji_1f4ab")); // dizzy
		emojiMap.put(0x2728, ResourceUtil.getDrawableResource(context, "emoji_2728")); // sparkles
		emojiMap.put(0x1F525, ResourceUtil.getDrawableResource(context, "emoji_1f525")); // fire
		emojiMap.put(0x1F4AD, ResourceUtil.getDrawableResource(context, "emoji_1f4ad")); // thought_balloon

		emojiMap.put(0x1F483, ResourceUtil.getDrawableResource(context, "emoji_1f483")); // dancer
		emojiMap.put(0x1F457, ResourceUtil.getDrawableResource(context, "emoji_1f457")); // dress
		emojiMap.put(0x1F460, ResourceUtil.getDrawableResource(context, "emoji_1f460")); // high_heel
		emojiMap.put(0x1F494, ResourceUtil.getDrawableResource(context, "emoji_1f494")); // broken_heart
		emojiMap.put(0x1F498, ResourceUtil.getDrawableResource(context, "emoji_1f498")); // cupid
		emojiMap.put(0x1F6AC, ResourceUtil.getDrawableResource(context, "emoji_1f6ac")); // smoking
		emojiMap.put(0x1F36D, ResourceUtil.getDrawableResource(context, "emoji_1f36d")); // lollipop
		emojiMap.put(0x1F48A, ResourceUtil.getDrawableResource(context, "emoji_1f48a")); // pill
		emojiMap.put(0x1F4F1, ResourceUtil.getDrawableResource(context, "emoji_1f4f1")); // iphone
		emojiMap.put(0x1F466, ResourceUtil.getDrawableResource(context, "emoji_1f466")); // boy
		emojiMap.put(0x1F467, ResourceUtil.getDrawableResource(context, "emoji_1f467")); // girl
		emojiMap.put(0x1F468, ResourceUtil.getDrawableResource(context, "emoji_1f468")); // man
		emojiMap.put(0x1F469, ResourceUtil.getDrawableResource(context, "emoji_1f469")); // woman
		emojiMap.put(0x1F474, ResourceUtil.getDrawableResource(context, "emoji_1f474")); // older_man
		emojiMap.put(0x1F475, ResourceUtil.getDrawableResource(context, "emoji_1f475")); // older_woman
		emojiMap.put(0x1F477, ResourceUtil.getDrawableResource(context, "emoji_1f477")); // construction_worker
		emojiMap.put(0x1F46A, ResourceUtil.getDrawableResource(context, "emoji_1f46a")); // family
		emojiMap.put(0x1F48F, ResourceUtil.getDrawableResource(context, "emoji_1f48f")); // couplekiss
		emojiMap.put(0x1F46E, ResourceUtil.getDrawableResource(context, "emoji_1f46e")); // cop

		emojiMap.put(0x2614, ResourceUtil.getDrawableResource(context, "emoji_2614")); // umbrella
		emojiMap.put(0x2600, ResourceUtil.getDrawableResource(context, "emoji_2600")); // sunny
		emojiMap.put(0x2744, ResourceUtil.getDrawableResource(context, "emoji_2744")); // snowflake

		emojiMap.put(0x1F339, ResourceUtil.getDrawableResource(context, "emoji_1f339")); // rose
		emojiMap.put(0x1F33B, ResourceUtil.getDrawableResource(context, "emoji_1f33b")); // sunflower
		emojiMap.put(0x1F343, ResourceUtil.getDrawableResource(context, "emoji_1f343")); // leaves

		emojiMap.put(0x1F48B, ResourceUtil.getDrawableResource(context, "emoji_1f48b")); // kiss
		emojiMap.put(0x1F4AF, ResourceUtil.getDrawableResource(context, "emoji_1f4af")); // 100

		emojiMap.put(0x1F381, ResourceUtil.getDrawableResource(context, "emoji_1f381")); // gift
		emojiMap.put(0x1F385, ResourceUtil.getDrawableResource(context, "emoji_1f385")); // santa
		emojiMap.put(0x1F451, ResourceUtil.getDrawableResource(context, "emoji_1f451")); // crown
		emojiMap.put(0x26BD, ResourceUtil.getDrawableResource(context, "emoji_26bd")); // football
		emojiMap.put(0x1F3E0, ResourceUtil.getDrawableResource(context, "emoji_1f3e0")); // house
		emojiMap.put(0x1F689, ResourceUtil.getDrawableResource(context, "emoji_1f689")); // station
		emojiMap.put(0x2708, ResourceUtil.getDrawableResource(context, "emoji_2708")); // plane
		emojiMap.put(0x1F3B8, ResourceUtil.getDrawableResource(context, "emoji_1f3b8")); // guitar
		emojiMap.put(0x1F48D, ResourceUtil.getDrawableResource(context, "emoji_1f48d")); // ring
		emojiMap.put(0x1F48E, ResourceUtil.getDrawableResource(context, "emoji_1f48e")); // gem

		emojiMap.put(0x1F50D, ResourceUtil.getDrawableResource(context, "emoji_1f50d")); // mag
		emojiMap.put(0x231B, ResourceUtil.getDrawableResource(context, "emoji_231b")); // hourglass

	}

	/**
	 * Returns 0 for any code point not in the table, since SparseIntArray.get defaults to 0.
	 */
	public int getEmojiResource(int codePoint) {
		return emojiMap.get(codePoint);
	}

	/**
	 * Scans the whole text, because a length of -1 leaves end at the text length.
	 */
	public void addEmojiSpans(Context context, Spannable text, int size) {
		addEmojiSpansInRange(context, text, size, 0, -1, false);
	}

	/**
	 * Always uses the drawables from the table, since useSystemDefault is passed as false.
	 */
	public void addEmojiSpansInRange(Context context, Spannable text, int size, int start, int length) {
		addEmojiSpansInRange(context, text, size, start, length, false);
	}

	/**
	 * When useSystemDefault is true, nothing is added.
	 */
	public void addEmojiSpans(Context context, Spannable text, int size, boolean useSystemDefault) {
		addEmojiSpansInRange(context, text, size, 0, -1, useSystemDefault);
	}

	/**
	 * Does nothing when useSystemDefault is true. Otherwise it scans [start, start + length). For a
	 * 10-char text with start 2: length 5 gives end 7, while length 20 or -1 gives end 10.
	 * Existing EmojiSpans are left in place.
	 */
	public void addEmojiSpansInRange(Context context, Spannable text, int size, int start, int length, boolean useSystemDefault) {
		if (!useSystemDefault) {
			int textLength = text.length();
			int end = textLength;
			// A negative length, or one that reaches past the text, leaves end at the text length;
			// otherwise end is start + length.
			if (length >= 0 && length < textLength - start) {
				end = length + start;
			}
			// Existing EmojiSpans are counted over the whole text, so spans from earlier calls use
			// up part of the MAX_SPANS budget.
			EmojiSpan[] oldSpans = text.getSpans(0, textLength, EmojiSpan.class);
			// If the text already holds more than MAX_SPANS, nothing is scanned. At exactly
			// MAX_SPANS, the loop below breaks on its first pass.
			if (oldSpans.length <= MAX_SPANS) {
				int spanCount;
				int codePoint;
				int codePointCount;
				int emojiResource;
				spanCount = oldSpans.length;
				// start advances by the char width of each code point, 1 or 2, so a surrogate pair
				// is read as one code point and never split. The initial value of 1 is overwritten
				// before it is first used.
				for (codePointCount = 1; start < end; start += codePointCount) {
					// Example: with 298 spans already present, the next two matches get spans, and
					// the scan stops before handling the third.
					if (spanCount >= MAX_SPANS) {
						break;
					}
					codePoint = Character.codePointAt(text, start);
					codePointCount = Character.charCount(codePoint);
					// Code points up to 0xff are never looked up, so plain ASCII and Latin-1 text
					// costs no table access.
					emojiResource = ((codePoint > 0xff) ? getEmojiResource(codePoint) : 0);
					if (emojiResource > 0) {
						++spanCount;
						// The span covers exactly the emoji's chars, and SPAN_EXCLUSIVE_EXCLUSIVE
						// keeps text inserted at either edge outside it. Each span is built with
						// the context passed to this call, not the stored one.
						text.setSpan(new EmojiSpan(context, emojiResource, size), start, start + codePointCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
	}

	/**
	 * Returns the drawable id for the first code point only, or 0 for null text, empty text, or a
	 * first code point with no emoji. Example: text starting with U+1F603 yields that emoji's id,
	 * while "a" followed by U+1F603 yields 0, because 'a' is at most 0xff and ends the check.
	 */
	public int getLeadingEmojiResource(String text) {
		if (TextUtils.isEmpty(text)) {
			return 0;
		}
		int emojiResId = 0;

		// Both branches break, so the loop body runs at most once.
		for (int i = 0, n = text.length(); i < n; ) {
			int codePoint = Character.codePointAt(text, i);
			int emojiResource = ((codePoint > 0xff) ? getEmojiResource(codePoint) : 0);
			if (emojiResource > 0) {
				emojiResId = emojiResource;
				break;
			} else {
				break;
			}
		}
		return emojiResId;
	}

}
