/*
 * An EditText that adds emoji spans to text as it is inserted, sized to the line height unless
 * setEmojiconSize sets another size. Each change passes only the new range to EmojiManager.
 */
package com.velnorel.base.widget.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import emoji.span.EmojiManager;

public class ForumEditText extends EditText {

    private int lineHeight;
    private boolean useSystemDefault = false;

    public ForumEditText(Context context) {
        super(context);
        init(context);
    }

    public ForumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ForumEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Runs after the EditText constructor, when this field is still 0 during any text the
        // constructor sets.
        lineHeight = getLineHeight();
        // Setting the text again fires onTextChanged with the real line height, so spans cover the
        // initial text.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Deletions are skipped, since they add no characters needing spans.
        if (lengthAfter > 0) {
            applyEmoji(start, lengthAfter);
        }
    }

    private void applyEmoji(int start, int length) {
        if (!TextUtils.isEmpty(getText())) {
            EmojiManager.getInstance(getContext()).addEmojiSpansInRange(getContext(),
                    getText(), lineHeight, start, length, useSystemDefault);
        }
    }

    public CharSequence getOriginalText() {
        return getText();
    }

    /**
     * Stores the new size and calls applyEmoji from offset 0, with -1 as the length.
     */
    public void setEmojiconSize(int emojiconSize) {
        this.lineHeight = emojiconSize;
        applyEmoji(0, -1);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
