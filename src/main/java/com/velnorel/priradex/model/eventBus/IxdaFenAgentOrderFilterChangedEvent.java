package com.velnorel.priradex.model.eventBus;

/**
 * 即期代发市场订单filter变更事件
 *
 */
public class IxdaFenAgentOrderFilterChangedEvent {
}
