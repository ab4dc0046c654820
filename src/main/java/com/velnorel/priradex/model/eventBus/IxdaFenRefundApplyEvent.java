package com.velnorel.priradex.model.eventBus;

/**
 * 申请退款事件
 *
 */
public class IxdaFenRefundApplyEvent {
}
