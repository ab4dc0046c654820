/*
 * Lets the forum editor insert @-mentions, #topics# and $stock$ tags as colored units that are
 * edited as a whole. When the user types a configured prefix character, HashTagTextWatcher calls
 * openPicker, which starts a picker Activity once the user is logged in. The host passes the
 * result to onPickerResult, which builds a HashTag and calls insertHashTag to put a
 * HashTagForegroundColorSpan over prefix+label+suffix. The watcher then guards those spans: a
 * first edit into a tag highlights it and undoes the edit, and a second edit removes the whole
 * tag. getHashTagList reads the spans back as FeedResource entries.
 */
package com.velnorel.youbiquan.widget.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.widget.text.ForumEditText;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.model.topic.HashTag;
import com.velnorel.youbiquan.ui.user.FollowingListActivity;
import com.velnorel.youbiquan.widget.text.spans.HashTagForegroundColorSpan;
import com.zx.datamodels.content.bean.FeedResource;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.user.bean.entity.User;

import app.login.LoginManager;
import app.prefs.UserPrefs;

import app.search.MarketSearchFragment;
import app.search.TopicSearchFragment;

import app.util.IntegerUtils;
import app.util.LongUtils;

import emoji.span.EmojiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as its own touch listener so that a tap clears tag highlights before normal
 * touch handling.
 */
public class HashTagForumEditText extends ForumEditText implements View.OnTouchListener {
    /**
     * Types whose prefix, typed on its own, opens a picker; setUp enables all three, and
     * setHashTagTypes can narrow or empty the list.
     */
    private List<HashTagType> hashTagTypes = new ArrayList<>();

    /**
     * Request codes for the picker Activities; onPickerResult uses them to tell which kind of tag
     * came back.
     */
    private final static int REQUEST_AT = 10001;

    private final static int REQUEST_TOPIC = 10002;

    private final static int REQUEST_STOCK = 10003;

    /**
     * Set by openPicker and read back in onPickerResult, so the latest openPicker call decides
     * whether insertHashTag first deletes the typed prefix character.
     */
    private boolean fromPicker;

    public HashTagForumEditText(Context context) {
        super(context);
        setUp();
    }

    public HashTagForumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public HashTagForumEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    /**
     * Shared by all three constructors: it enables every tag type and attaches the watcher and the
     * touch listener.
     */
    private void setUp() {
        hashTagTypes.add(HashTagType.AT);
        hashTagTypes.add(HashTagType.TOPIC);
        hashTagTypes.add(HashTagType.STOCK);
        addTextChangedListener(new HashTagTextWatcher());
        setOnTouchListener(this);
    }

    /**
     * Copies the elements into its own list, so later changes to the caller's list have no effect;
     * a null or empty list turns off prefix-triggered pickers.
     */
    public void setHashTagTypes(List<HashTagType> hashTagTypes) {
        this.hashTagTypes.clear();
        if (!CollectionUtils.isEmpty(hashTagTypes)) {
            this.hashTagTypes.addAll(hashTagTypes);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Editable editable = getText();
                // Clears the highlight on every tag, so after a tap a tag must be armed by a first
                // edit again before it can be deleted.
                HashTagForegroundColorSpan[] hashTagSpans = editable.getSpans(0, editable.length(),
                        HashTagForegroundColorSpan.class);
                for (int i = 0; i < hashTagSpans.length; i++) {
                    hashTagSpans[i].setHighlighted(false);
                }

                // 追加一个空格后立即删除
                append(" ");
                // The append and the delete both pass through HashTagTextWatcher and leave the
                // text unchanged; neither hits a trailing tag, because both edits start at or past
                // its end.
                getText().delete(getText().length() - 1, getText().length());

            default:
                break;
        }
        // Returns false so the EditText still handles the touch itself, such as placing the
        // cursor.
        return false;
    }

    /**
     * Returns null rather than an empty list when the text holds no tags. Each entry takes its
     * type from the HashTag subtype, its id from the span name, and its content from the span
     * label, which is the full prefix+label+suffix text that HashTagForumTextView later searches
     * for.
     */
    public List<FeedResource> getHashTagList() {
        List<FeedResource> hashTagList = null;
        Editable editable = getText();
        HashTagForegroundColorSpan[] hashTagSpans = editable.getSpans(0, editable.length(),
                HashTagForegroundColorSpan.class);
        if (hashTagSpans.length > 0) {
            hashTagList = new ArrayList<>();
            for (int i = 0; i < hashTagSpans.length; i++) {
                HashTagForegroundColorSpan hashTagSpan = hashTagSpans[i];
                FeedResource hashTag = new FeedResource();
                hashTag.setObjType(hashTagSpan.getHashTag().getSubType());
                hashTag.setObjId(hashTagSpan.getName());
                hashTag.setContent(hashTagSpan.getLabel());
                hashTagList.add(hashTag);
            }
        }
        return hashTagList;
    }

    /**
     * 根据类型打开对应的选择页面
     */
    public void openPicker(HashTagType type, boolean fromPicker) {
        this.fromPicker = fromPicker;
        switch (type) {
            case AT:
                // The view's Context must be an Activity for the casts below. Each case starts its
                // picker directly when loginWithListener returns true, and otherwise from
                // onLoginSuccess; both paths open the same screen with the same request code.
                if (LoginManager.getInstance().loginWithListener(getContext(), new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean loginSuccess) {
                        FollowingListActivity.startForResult((Activity) getContext(),
                                UserPrefs.getUserId(getContext()), 8, REQUEST_AT);
                    }
                })) {
                    FollowingListActivity.startForResult((Activity) getContext(),
                            UserPrefs.getUserId(getContext()), 8, REQUEST_AT);
                }
                break;
            case TOPIC:
                if (LoginManager.getInstance().loginWithListener(getContext(), new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean loginSuccess) {
                        SearchDialogActivity.startForResult((Activity) getContext(),
                                TopicSearchFragment.newInstance(4, 0),
                                "请输入话题",
                                REQUEST_TOPIC);
                    }
                })) {
                    SearchDialogActivity.startForResult((Activity) getContext(),
                            TopicSearchFragment.newInstance(4, 0), "请输入话题",
                            REQUEST_TOPIC);
                }
                break;
            case STOCK:
                if (LoginManager.getInstance().loginWithListener(getContext(), new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean loginSuccess) {
                        SearchDialogActivity.startForResult((Activity) getContext(),
                                MarketSearchFragment.newInstanceByType(8),
                                getContext().getString(R.string.search_collections_hint), REQUEST_STOCK);
                    }
                })) {
                    SearchDialogActivity.startForResult((Activity) getContext(),
                            MarketSearchFragment.newInstanceByType(8),
                            getContext().getString(R.string.search_collections_hint), REQUEST_STOCK);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Must be given the host Activity's results for the request codes above. Each case reads the
     * picked entity from a serializable extra, builds a HashTag of the matching type and passes an
     * id string and a display label to insertHashTag; a null intent or a null extra inserts
     * nothing.
     */
    public void onPickerResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case REQUEST_AT:
                    if (data != null) {
                        User user = (User) data.getSerializableExtra("extra_user");
                        if (user != null) {
                            HashTag at = HashTag.getHashTag(HashTagType.AT);
                            at.setSubType(40);
                            insertHashTag(fromPicker, at, LongUtils.formatLongOrZero(user.getUserId()),
                                    user.getUserName());
                        }
                    }
                    break;
                case REQUEST_TOPIC:
                    if (data != null) {
                        Topic topic = (Topic) data.getSerializableExtra("extra_topic");
                        if (topic != null) {
                            HashTag topicTag = HashTag.getHashTag(HashTagType.TOPIC);
                            topicTag.setSubType(IntegerUtils.intOrZero(topic.getTopicType()));
                            insertHashTag(fromPicker, topicTag, LongUtils.formatLongOrZero(topic.getTopicId()),
                                    topic.getTopicContent());
                        }
                    }
                    break;
                case REQUEST_STOCK:
                    if (data != null) {
                        MarketPriceDT stockTag = (MarketPriceDT) data
                                .getSerializableExtra("extra_stock");
                        if (stockTag != null) {
                            HashTag stock = HashTag.getHashTag(HashTagType.STOCK);
                            stock.setSubType(1);
                            String name = stockTag.getStockName();
                            // With market info, the label becomes the short market name, a dash
                            // and the stock name; the id is the formatted market value, a dash and
                            // the stock code.
                            if (stockTag.getMarketInfo() != null) {
                                name = stockTag.getMarketInfo().getShortName() + "-" + stockTag.getStockName();
                            }
                            insertHashTag(fromPicker, stock,
                                    IntegerUtils.formatIntegerOrZero(stockTag.getMarket()) + "-"
                                            + stockTag.getStockCode(),
                                    name);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void insertHashTag(boolean fromPicker, HashTag hashTag, String name, String label) {
        int selectionStart = getSelectionStart();
        Editable editable = getText();

        String prefix = hashTag.getType().getPrefix();
        String suffix = hashTag.getType().getSuffix();

        if (!fromPicker) {
            editable.delete(selectionStart - 1, selectionStart);
            selectionStart = selectionStart - 1;
        }

        String object = "" + prefix;
        object += label;
        object += suffix;

        SpannableString spannableString = SpannableString.valueOf(object);
        // Turns emoji codes in the label into emoji spans sized to the line height before the
        // color span is laid over the string.
        EmojiManager.getInstance(getContext()).addEmojiSpansInRange(getContext(), spannableString,
                getLineHeight(), 0, -1, false);

        HashTagForegroundColorSpan colorSpan = new HashTagForegroundColorSpan(getContext(),
                getResources().getColor(R.color.orange));
        colorSpan.setName(name);
        colorSpan.setLabel(object);
        colorSpan.setHashTag(hashTag);
        // EXCLUSIVE_EXCLUSIVE means text inserted right at the tag's start or end does not become
        // part of the span.
        spannableString.setSpan(colorSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(selectionStart, spannableString);

    }

    /**
     * Keeps tags atomic: beforeTextChanged checks the pending edit against every tag span and
     * records what to do, then onTextChanged carries it out by undoing the edit, deleting the rest
     * of a tag, moving the cursor or opening a picker.
     */
    private class HashTagTextWatcher implements TextWatcher {
        /**
         * Snapshot of the text taken before an edit that hit an unhighlighted tag; onTextChanged
         * puts it back with setText.
         */
        private CharSequence originalText;

        /**
         * Set when an edit must be undone. The setText that undoes it fires beforeTextChanged
         * again, which sees the flag, clears it and skips all checks for that restoring change.
         */
        private boolean restoreText;

        /**
         * Range of tag text left after the edit, which onTextChanged deletes; -1 means there is
         * nothing to delete.
         */
        private int replaceStart = -1;

        private int replaceEnd = -1;

        private int pendingSelection = -1;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            LogUtils.log("beforeTextChanged : " + charSequence + " start: " + start + " after: " + after
                    + " count: " + count);
            // Reset on every call so that a range recorded for an earlier edit is never applied.
            replaceStart = -1;
            replaceEnd = -1;
            if (restoreText) {
                restoreText = false;
            } else {
                Editable spannableText = getText();
                if (count > 0) {
                    // 删除或替换一段已有的文字
                    HashTagForegroundColorSpan[] hashTagSpans = spannableText.getSpans(0, spannableText.length(),
                            HashTagForegroundColorSpan.class);

                    if (hashTagSpans.length > 0) {
                        for (int i = 0; i < hashTagSpans.length; i++) {
                            int spanStart = spannableText.getSpanStart(hashTagSpans[i]);
                            int spanEnd = spannableText.getSpanEnd(hashTagSpans[i]);
                            boolean highlighted = hashTagSpans[i].isHighlighted();
                            // The edit starts inside this tag. A tag that is already highlighted
                            // is marked for removal; once count characters are gone, its text ends
                            // at spanEnd - count. For example, backspace on the last character of
                            // "@Tom " at 0..5 gives start 4, count 1 and range 0..4, which removes
                            // the whole tag. An unhighlighted tag is only highlighted and the edit
                            // undone, so the first backspace arms the tag and the second deletes
                            // it.
                            if (start < spanEnd && start >= spanStart && replaceStart == -1) {
                                if (highlighted) {
                                    replaceStart = spanStart;
                                    replaceEnd = spanEnd - count;
                                } else {
                                    hashTagSpans[i].setHighlighted(true);
                                    invalidate();
                                    restoreText = true;
                                    pendingSelection = spanEnd;
                                    originalText = charSequence.subSequence(0, charSequence.length());
                                }
                            }
                            // Same check for the last removed character, so a deletion that begins
                            // before the tag but ends inside it also arms or removes the tag; a
                            // range start set by an earlier match is kept.
                            if ((start + count - 1) >= spanStart && (start + count - 1) < spanEnd) {
                                if (highlighted) {
                                    if (replaceStart == -1) {
                                        replaceStart = spanStart;
                                    }
                                    replaceEnd = spanEnd - count;
                                } else {
                                    hashTagSpans[i].setHighlighted(true);
                                    invalidate();
                                    restoreText = true;
                                    pendingSelection = spanEnd;
                                    originalText = charSequence.subSequence(0, charSequence.length());
                                }
                            }
                        }
                    }

                } else if (after > 0) {
                    // 插入一段新文字
                    HashTagForegroundColorSpan[] hashTagSpans = spannableText.getSpans(0, spannableText.length(),
                            HashTagForegroundColorSpan.class);
                    if (hashTagSpans.length > 0) {
                        for (int i = 0; i < hashTagSpans.length; i++) {
                            int spanStart = spannableText.getSpanStart(hashTagSpans[i]);
                            int spanEnd = spannableText.getSpanEnd(hashTagSpans[i]);
                            // Catches typing strictly inside the tag; typing right at its start or
                            // end is allowed. A highlighted tag is deleted over its bounds from
                            // before the insert. Otherwise the tag is highlighted, the typing is
                            // undone and the cursor goes one place before the tag's end.
                            if (start < spanEnd && start > spanStart) {
                                if (hashTagSpans[i].isHighlighted()) {
                                    replaceStart = spanStart;
                                    replaceEnd = spanEnd;
                                } else {
                                    hashTagSpans[i].setHighlighted(true);
                                    invalidate();
                                    restoreText = true;
                                    pendingSelection = spanEnd - 1;
                                    originalText = charSequence.subSequence(0, charSequence.length());
                                }
                                break;
                            }
                        }

                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            LogUtils.log("CharSequence : " + charSequence + " start: " + start + " before: " + before
                    + " count: " + count);
            Editable editable = getText();
            // Undo branch. Inside the nested setText, beforeTextChanged clears the flag, and that
            // change's own onTextChanged call moves the cursor to pendingSelection.
            if (restoreText) {
                if (originalText != null) {
                    setText(originalText);
                    originalText = null;
                }

            } else {
                if (replaceStart != -1 && replaceEnd != -1) {
                    if (replaceEnd > replaceStart) {
                        editable.delete(replaceStart, replaceEnd);
                    }
                    replaceStart = -1;
                    replaceEnd = -1;
                }

                if (pendingSelection != -1) {
                    // Clamped to length, so a pendingSelection past the end of the text lands at
                    // the end.
                    pendingSelection = pendingSelection > getText().length() ? getText().length()
                            : pendingSelection;
                    setSelection(pendingSelection);
                    pendingSelection = -1;
                }

                // Opens a picker only when the inserted text equals a prefix exactly, such as a
                // single typed "@"; pasting "@Tom" opens nothing. The bounds check keeps
                // subSequence inside text that the deletions above may have shortened.
                if (count > 0 && charSequence.length() >= (start + count) && start < charSequence.length()) {
                    String inputText = charSequence.subSequence(start, start + count).toString();

                    for (int i = 0; i < hashTagTypes.size(); i++) {
                        if (inputText.equals(hashTagTypes.get(i).getPrefix())) {
                            // Passing false makes insertHashTag later remove the typed prefix.
                            openPicker(hashTagTypes.get(i), false);
                        }
                    }

                }
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            LogUtils.log("afterTextChanged : " + editable);
        }
    }
}
