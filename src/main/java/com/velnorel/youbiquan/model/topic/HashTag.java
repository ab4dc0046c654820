/*
 * Describes a hash tag as a HashTagType plus an integer subtype, and offers two static factories
 * that build one.
 */
package com.velnorel.youbiquan.model.topic;

import com.velnorel.youbiquan.widget.text.HashTagType;

public class HashTag {
    private HashTagType type;
    private int subType;

    public HashTagType getType() {
        return type;
    }

    public void setType(HashTagType type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Sets only the type, so subType keeps its default of 0.
     */
    public static HashTag getHashTag(HashTagType type){
        HashTag hashTag = new HashTag();
        hashTag.setType(type);
        return hashTag;
    }

    /**
     * A tag built from a subtype always has type TOPIC; for example, getHashTag(3) yields TOPIC
     * with subType 3.
     */
    public static HashTag getHashTag(int subType){
        HashTag hashTag = new HashTag();
        hashTag.setSubType(subType);
        hashTag.setType(HashTagType.TOPIC);
        return hashTag;
    }
}
