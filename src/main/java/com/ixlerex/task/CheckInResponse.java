/*
 * Gson maps the reply text to a constant by name, so names must match the server's.
 */
package com.ixlerex.task;

/**
 * Reply of the check-in call; the server sends the constant's name.
 */
public enum CheckInResponse {
    UNKNOWN,
    SUCCESS
}
