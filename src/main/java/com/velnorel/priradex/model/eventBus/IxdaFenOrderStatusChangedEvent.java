package com.velnorel.priradex.model.eventBus;

/**
 * 买家订单状态变更事件
 *
 */
public class IxdaFenOrderStatusChangedEvent {
}
