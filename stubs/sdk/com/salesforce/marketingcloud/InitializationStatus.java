// Stand-in for the Salesforce Marketing Cloud SDK init result: always a full success.
package com.salesforce.marketingcloud;

import com.google.android.gms.common.ConnectionResult;

public class InitializationStatus {

    public enum Status {
        SUCCESS, COMPLETED_WITH_DEGRADED_FUNCTIONALITY, FAILED
    }

    InitializationStatus() {
    }

    /**
     * Fixed at SUCCESS here, unlike the SDK, which reports the real initialization outcome.
     */
    public Status status() {
        return Status.SUCCESS;
    }

    public boolean isUsable() {
        return true;
    }

    public boolean locationsError() {
        return false;
    }

    public boolean messagingPermissionError() {
        return false;
    }

    public int locationPlayServicesStatus() {
        return ConnectionResult.SUCCESS;
    }

    @Override
    public String toString() {
        return "InitializationStatus{status=" + status() + "}";
    }
}
