/*
 * Event with no fields; its class alone carries the signal.
 */
package com.velnorel.trade.model.eventBus;

public class EntrustSuccessEvent {
}
