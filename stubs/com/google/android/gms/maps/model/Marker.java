// Stand-in for Google Maps' Marker: a point on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public LatLng getPosition() {
        return position;
    }
}
