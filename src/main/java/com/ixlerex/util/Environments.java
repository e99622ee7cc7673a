/*
 * Declares exactly two environments, production and unit test, with no fields or behaviour.
 */
package com.ixlerex.util;

/**
 * Environment the app runs in; UNIT_TEST shortens timings such as the appointment alarm.
 */
public enum Environments {
    PRODUCTION,
    UNIT_TEST
}
