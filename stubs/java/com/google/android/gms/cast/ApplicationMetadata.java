package com.google.android.gms.cast;

/**
 * Stand-in for Play services' cast ApplicationMetadata: which receiver application a device
 * runs for the session, handed to consumers when it connects.
 */
public final class ApplicationMetadata {

    private final String mApplicationId;

    public ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }
}
