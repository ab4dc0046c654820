package com.velnorel.base.widget.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.widget.text.spans.SpanTouchListener;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本中的网址和关键字高亮
 */
public class LinkHighlighter {

    /**
     * A link starts with http://, https:// or www. and runs to the next blank or Chinese character.
     */
    private static final Pattern LINK_PATTERN =
            Pattern.compile("(?i)(?:https?://|www\\.)[^\\s\\u3000-\\u303f\\u4e00-\\u9fa5\\uff00-\\uffef]+");

    private static final int LINK_COLOR = 0xff007fda;

    private LinkHighlighter() {
    }

    /**
     * Colours every link and makes it clickable: a click reaches the listener with the full URL
     * (www. links get http:// in front). With LINK_STYLE_NONE the text is left alone, as no
     * movement method would deliver the click. lineHeight is not needed by the text link.
     */
    public static void highlightLinks(Context context, SpannableStringBuilder ssb, OnLinkClickListener listener,
                                      int lineHeight, int linkUrlStyle) {
        if (linkUrlStyle == ForumTextView.LINK_STYLE_NONE || listener == null) {
            return;
        }
        Matcher matcher = LINK_PATTERN.matcher(ssb);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.toLowerCase(Locale.US).startsWith("http")) {
                url = "http://" + url;
            }
            ssb.setSpan(new LinkSpan(url, listener), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Colours every occurrence of each keyword, ignoring case. Null or empty keywords change nothing.
     */
    public static void highlightKeywords(SpannableStringBuilder ssb, Set<String> keywords, int color) {
        if (keywords == null || keywords.isEmpty()) {
            return;
        }
        String text = ssb.toString();
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            Matcher matcher = Pattern.compile(Pattern.quote(keyword),
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
            while (matcher.find()) {
                ssb.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    /**
     * Clicked through LinkMovementMethod (onClick) or through SpanClickMovement (onSpanTouch).
     */
    private static class LinkSpan extends ClickableSpan implements SpanTouchListener {
        private final String url;
        private final OnLinkClickListener listener;

        LinkSpan(String url, OnLinkClickListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onLinkClick(url);
        }

        @Override
        public boolean onSpanTouch(MotionEvent event, TextView widget) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onLinkClick(url);
                return true;
            }
            return event.getAction() == MotionEvent.ACTION_DOWN;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(LINK_COLOR);
            ds.setUnderlineText(false);
        }
    }
}
