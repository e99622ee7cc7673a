package com.ixlerex.event;

/**
 * EventBus event posted after the user's account details were saved.
 */
public class AccountInfoUpdated {
}
