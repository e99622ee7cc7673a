/*
 * Carries the salon of a completed check-in to EventBus subscribers in one final field.
 */
package com.ixlerex.event;

import com.ixlerex.data.StoreDetail;

/**
 * EventBus event posted after a check-in went through, carrying the checked-in salon.
 */
public class CheckInConfirmed {

    public final StoreDetail storeDetail;

    public CheckInConfirmed(StoreDetail storeDetail) {
        this.storeDetail = storeDetail;
    }
}
