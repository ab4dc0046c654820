package com.velnorel.priradex.model.eventBus;

/**
 * 取消即期，代发订单事件
 *
 */
public class IxdaFenCancelOrderApplyEvent {
}
