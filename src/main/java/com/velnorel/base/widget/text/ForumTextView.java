/*
 * A TextView that rebuilds every non-empty text it is given as a SpannableStringBuilder, adding
 * emoji spans, link spans and keyword highlights, then passing it to onPreprocessText before
 * showing it. Link handling comes from the linkUrlStyle attribute: none, the platform
 * LinkMovementMethod, or SpanClickMovement. The keyword and color setters only store values, so
 * they take effect on the next setText call.
 */
package com.velnorel.base.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.common.utils.CollectionUtils;

import cc.fentefen.youbiquan.R;

import app.util.ResourceUtil;

import emoji.span.EmojiManager;

import text.links.SpanClickMovement;

import java.util.HashSet;
import java.util.Set;

public class ForumTextView extends TextView {

    public static final int LINK_STYLE_NONE = 0;
    public static final int LINK_STYLE_MOVEMENT = 1;
    public static final int LINK_STYLE_CUSTOM = 2;
    /**
     * Emoji size in pixels, starting at the line height and changed through setmEmojiconSize.
     */
    private int emojiconSize;
    private Set<String> highlightKeywords;
    private int highlightColor;
    private LinkHighlighter.OnLinkClickListener linkListener;
    /**
     * One of the LINK_STYLE constants, read from XML and also passed to LinkHighlighter.
     */
    private int linkUrlStyle;
    /**
     * Set only for the custom style; the MOVEMENT style leaves it null.
     */
    private MovementMethod movementMethod;
    private boolean textClickable;
    public void setTextClick(boolean textClickable) {
        this.textClickable = textClickable;
    }

    public ForumTextView(Context context) {
        this(context, null);
    }

    public ForumTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.style.TextAppearance);
    }

    public ForumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When textClickable is false and a custom movement method exists, touches go to that
        // method on a SpannableString of the current text; otherwise the normal TextView handling
        // runs.
        return textClickable ?
                super.onTouchEvent(event) :
                movementMethod != null ? movementMethod.onTouchEvent(this, SpannableString.valueOf(getText()), event) :
                        super.onTouchEvent(event);
    }

    /**
     * Runs after the TextView constructor, so any text that constructor sets goes through setText
     * with these fields still at their defaults.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        emojiconSize = getLineHeight();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ForumText);
        textClickable = typedArray.getBoolean(R.styleable.ForumText_textclick, false);
        linkUrlStyle = typedArray.getInteger(R.styleable.ForumText_linkUrlStyle, LINK_STYLE_NONE);
        typedArray.recycle();

        switch (linkUrlStyle) {
            case LINK_STYLE_NONE:
                break;
            case LINK_STYLE_MOVEMENT:
                setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case LINK_STYLE_CUSTOM:
                movementMethod = SpanClickMovement.getInstance();
                setMovementMethod(movementMethod);
                break;
        }
    }

    private static final Object lock = new Object();

    /**
     * Lazily creates a default listener that opens the URL in CommonBrowserActivity unless
     * setLinkListener supplied one.
     */
    public LinkHighlighter.OnLinkClickListener getLinkListener() {
        if (linkListener == null) {
            synchronized (lock) {
                if (linkListener == null) {
                    linkListener = new LinkHighlighter.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(String url) {
                            CommonBrowserActivity.start(getContext(), 0, "", url);
                        }
                    };
                }
            }
        }
        return linkListener;
    }

    public void setLinkListener(LinkHighlighter.OnLinkClickListener linkListener) {
        this.linkListener = linkListener;
    }

    public void setmEmojiconSize(int emojiconSize) {
        this.emojiconSize = emojiconSize;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty or null text skips all processing and is set as given.
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            EmojiManager.getInstance(getContext()).addEmojiSpans(getContext(), ssb, emojiconSize, false);
            // Links are found after emoji spans are added and before keyword highlighting, all on
            // the same builder.
            LinkHighlighter.highlightLinks(getContext(), ssb, getLinkListener(), getLineHeight(), linkUrlStyle);
            LinkHighlighter.highlightKeywords(ssb, highlightKeywords, highlightColor);
            onPreprocessText(ssb);
            super.setText(ssb, type);
        } else {
            super.setText(text, type);
        }
    }

    //用于外部扩展，文本预处理
    protected void onPreprocessText(SpannableStringBuilder ssb) {

    }

    @Override
    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setHighlightKeyword(String keyword) {
        // Empty keywords are ignored, keeping any earlier highlight set; the color comes from a
        // resource looked up by name.
        if (!TextUtils.isEmpty(keyword)) {
            applyHighlightKeyword(keyword, getResources().getColor(
                    ResourceUtil.getColorResource(getContext(), "search_high_light")));
        }
    }

    public void applyHighlightKeyword(String keywords, int highlightColor) {
        if (highlightKeywords == null) {
            highlightKeywords = new HashSet<String>();
        }
        // The set is replaced, not added to, so only this one keyword is highlighted.
        highlightKeywords.clear();
        highlightKeywords.add(keywords);
        this.highlightColor = highlightColor;
    }


    public void setHighlightKeyword(Set<String> keywords) {
        if (!CollectionUtils.isEmpty(keywords)) {
            applyHighlightKeywords(keywords, getResources().getColor(
                    ResourceUtil.getColorResource(getContext(), "search_high_light")));
        }
    }

    public void applyHighlightKeywords(Set<String> keywords, int highlightColor) {
        // An empty or null set changes nothing; otherwise it replaces the current keywords and
        // color.
        if (!CollectionUtils.isEmpty(keywords)) {
            if (highlightKeywords == null) {
                highlightKeywords = new HashSet<String>();
                highlightKeywords.addAll(keywords);
            } else {
                highlightKeywords.clear();
                highlightKeywords.addAll(keywords);
            }
            this.highlightColor = highlightColor;
        }
    }
}
