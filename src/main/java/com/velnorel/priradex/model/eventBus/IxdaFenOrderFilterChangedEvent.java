package com.velnorel.priradex.model.eventBus;

/**
 * 即期订单filter变更事件
 *
 */
public class IxdaFenOrderFilterChangedEvent {
}
