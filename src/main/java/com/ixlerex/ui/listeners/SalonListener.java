/*
 * A one-method callback taking a salon id, distance, opening source and notification flag.
 */
package com.ixlerex.ui.listeners;

/**
 * Implemented by a host that opens a salon's detail screen.
 */
public interface SalonListener {
    void displaySalonDetails(String salonId, float distance, String openingFrom, boolean isFromNotification);
}
