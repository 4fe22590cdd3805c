// Stand-in for Google Maps' PolygonOptions (Maps is a renderer, not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int strokeColor, fillColor;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /**
     * Colours are stored, but unlike the real class nothing returns them.
     */
    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
