// Stand-in for the Google Maps SDK (a renderer that needs Google Play services): an in-memory map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
