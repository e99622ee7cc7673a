/*
 * Carries the newly chosen favourite salon to EventBus subscribers; the field is fixed at
 * construction.
 */
package com.ixlerex.event;

import com.ixlerex.data.StoreDetail;

/**
 * EventBus event posted when the user picks a new favourite salon.
 */
public class FavSalonChanged {

    public final StoreDetail favSalon;

    public FavSalonChanged(StoreDetail favSalon) {
        this.favSalon = favSalon;
    }
}
