package com.velnorel.priradex.model.eventBus;

/**
 * 地址列表发生变化的事件
 */
public class AddressListChangedEvent {


}
