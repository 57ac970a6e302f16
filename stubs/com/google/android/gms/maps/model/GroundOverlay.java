// Stand-in for Google Play services maps model: an image laid on a map; keeps the options' bounds.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final LatLngBounds bounds;

    public GroundOverlay(GroundOverlayOptions options) {
        bounds = options.getBounds();
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
