// Stand-in for Google Maps' BitmapDescriptor: a marker's image, which only the renderer draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
