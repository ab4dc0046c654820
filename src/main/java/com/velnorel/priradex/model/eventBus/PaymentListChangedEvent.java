package com.velnorel.priradex.model.eventBus;

/**
 * 支付方式变更事件
 *
 */
public class PaymentListChangedEvent {
}
