// Stand-in for the Google Maps SDK (a renderer that needs Google Play services): an in-memory map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * This getter is the stub's own; the SDK's descriptor exposes no bitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
