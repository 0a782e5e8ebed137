// Stand-in for the Google Maps SDK (a renderer that needs Google Play services): an in-memory map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String snippet;
    private boolean visible;
    private BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        // The options' title is dropped, so unlike the SDK's Marker this one has no getTitle or
        // setSnippet.
        position = options.position;
        snippet = options.snippet;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }

    /** Asks the map's adapter for the window, as the map does: getInfoWindow, then getInfoContents. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
