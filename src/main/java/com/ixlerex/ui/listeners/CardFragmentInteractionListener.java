/*
 * A one-method callback that the implementer answers by requesting the location permission.
 */
package com.ixlerex.ui.listeners;

/**
 * Implemented by the fragment that holds the home screen cards.
 */
public interface CardFragmentInteractionListener {
    void requestLocationPermission();
}
