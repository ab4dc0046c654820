/*
 * Shows text with clickable hash tags. setHashTagText stores a FeedResource list, and
 * applyHashTagSpans, run from the onPreprocessText hook, finds each resource's content in the text
 * and covers it with a HashTagClickableSpan that carries the resource's id and type.
 */
package com.velnorel.youbiquan.widget.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.model.topic.HashTag;
import com.velnorel.youbiquan.widget.text.spans.HashTagClickableSpan;
import com.zx.datamodels.content.bean.FeedResource;

import java.util.ArrayList;
import java.util.List;

public class HashTagForumTextView extends ForumTextView {

    private List<HashTagType> hashTagTypes = new ArrayList<>();

    private List<FeedResource> hashTagResources = new ArrayList<>();

    public HashTagForumTextView(Context context) {
        super(context);
        initTypes();
    }

    public HashTagForumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypes();
    }

    public HashTagForumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypes();
    }

    private void initTypes() {
        hashTagTypes.add(HashTagType.AT);
        hashTagTypes.add(HashTagType.TOPIC);
        hashTagTypes.add(HashTagType.STOCK);
    }

    public void setHashTagTypes(List<HashTagType> hashTagTypes) {
        this.hashTagTypes.clear();
        if (!CollectionUtils.isEmpty(hashTagTypes)) {
            this.hashTagTypes.addAll(hashTagTypes);
        }
    }

    @Override
    protected void onPreprocessText(SpannableStringBuilder builder) {
        applyHashTagSpans(builder);
    }

    /**
     * Replaces the stored list before super.setText; a null or empty list clears it and leaves
     * nothing to link.
     */
    public void setHashTagText(CharSequence text, List<FeedResource> hashTagList) {
        hashTagResources.clear();
        if (!CollectionUtils.isEmpty(hashTagList)) {
            hashTagResources.addAll(hashTagList);
        }
        super.setText(text);
    }

    private void applyHashTagSpans(SpannableStringBuilder builder) {
        String text = builder.toString();
        int index = 0;
        for (int i = 0; i < hashTagResources.size(); i++) {
            FeedResource hashTag = hashTagResources.get(i);
            if (hashTag == null) {
                continue;
            }
            String label = hashTag.getContent();
            int resultIndex = text.indexOf(label, index);
            if (resultIndex != -1) {
                HashTagClickableSpan clickableSpan = new HashTagClickableSpan(
                        getContext());
                clickableSpan.setKeyword(hashTag.getObjId());
                clickableSpan.setLabel(hashTag.getContent());
                // The object type here is the subtype that HashTagForumEditText wrote into the
                // resource.
                clickableSpan.setHashTag(HashTag.getHashTag(hashTag.getObjType()));
                builder.setSpan(clickableSpan, resultIndex, resultIndex + label.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                index = resultIndex + label.length();
            }
        }
    }
}
