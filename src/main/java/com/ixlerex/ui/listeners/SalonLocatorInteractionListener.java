/*
 * A one-method callback that the child list uses to have its search location set.
 */
package com.ixlerex.ui.listeners;

/**
 * Implemented by SalonLocatorFragment for its child SalonListFragment.
 */
public interface SalonLocatorInteractionListener {
    void setSearchLocationForList();
}
