/*
 * Five action kinds a SendViewActionModel can carry, declared in a fixed order.
 */
package com.velnorel.youbiquan.model.common;

public enum SendViewActionType {

    PHOTO,
    AT,
    TOPIC,
    STOCK,
    EMOJI
}
