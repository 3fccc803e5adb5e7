// Stand-in for the fused location provider of Google Play services: it keeps its mock mode and the
// last location set in it while in mock mode, which getLastLocation gives back.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    // Set from the service's worker thread, read from others.
    private volatile boolean mockMode;
    private volatile Location lastLocation;

    public void setMockMode(GoogleApiClient client, boolean isMockMode) {
        mockMode = isMockMode;
    }

    public void setMockLocation(GoogleApiClient client, Location mockLocation) {
        if (mockMode) {
            lastLocation = new Location(mockLocation);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        return lastLocation;
    }
}
