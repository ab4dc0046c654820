package emoji.span;

import android.text.Editable;
import android.view.KeyEvent;

import com.velnorel.base.widget.text.ForumEditText;

/**
 * Puts an emoji into an edit box at its cursor, and deletes backwards as the delete key does.
 */
public final class EmojiInserter {

	private EmojiInserter() {
	}

	/**
	 * Replaces the selection (or inserts at the cursor) with the emoji's text; the box lays the
	 * emoji span over it as the text changes.
	 */
	public static void insertEmoji(ForumEditText editText, EmojiItem emojiItem) {
		if (editText == null) {
			return;
		}
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		Editable editable = editText.getText();
		editable.replace(Math.min(start, end), Math.max(start, end), emojiItem.getUnicode(), 0,
				emojiItem.getUnicode().length());
	}

	/**
	 * Sends a delete key press to the box, so a surrogate pair goes as one character and the box's
	 * own watchers see an ordinary deletion.
	 */
	public static void deleteEmoji(ForumEditText editText) {
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
		editText.dispatchKeyEvent(event);
	}
}
