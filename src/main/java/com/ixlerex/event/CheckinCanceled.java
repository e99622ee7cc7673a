package com.ixlerex.event;

/**
 * EventBus event posted after a check-in was cancelled.
 */
public class CheckinCanceled {
}
