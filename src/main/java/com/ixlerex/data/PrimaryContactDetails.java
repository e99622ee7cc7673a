/*
 * Subclass that adds no fields and parcels through ContactDetails. readParcelable looks up CREATOR
 * on the class name it finds in the Parcel. This class's own CREATOR therefore rebuilds a
 * PrimaryContactDetails; the inherited one would build a plain ContactDetails.
 */
package com.ixlerex.data;

import android.os.Parcel;

/**
 * The guest's primary phone contact; the same fields as any contact entry.
 */
public class PrimaryContactDetails extends ContactDetails {

    public PrimaryContactDetails() {

    }

    protected PrimaryContactDetails(Parcel in) {
        // Reads the same three fields, in the same order, as the superclass constructor.
        super(in);
    }

    public static final Creator<PrimaryContactDetails> CREATOR = new Creator<PrimaryContactDetails>() {
        @Override
        public PrimaryContactDetails createFromParcel(Parcel in) {
            return new PrimaryContactDetails(in);
        }

        @Override
        public PrimaryContactDetails[] newArray(int size) {
            return new PrimaryContactDetails[size];
        }
    };
}
