// Stand-in for Google Maps' GoogleMap: the camera and markers without a renderer.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private CameraPosition cameraPosition;

    // Traffic, the my-location layer and taps on the map belong to the renderer, which is not rebuilt.
    public final void setTrafficEnabled(boolean enabled) {
    }

    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public final void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }
}
