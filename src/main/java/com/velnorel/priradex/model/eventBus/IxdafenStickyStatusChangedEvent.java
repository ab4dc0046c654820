package com.velnorel.priradex.model.eventBus;

/**
 * 商家置顶状态变更事件
 *
 */
public class IxdafenStickyStatusChangedEvent {
}
