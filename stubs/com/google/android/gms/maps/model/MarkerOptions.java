// Stand-in for the Google map's marker options.
package com.google.android.gms.maps.model;

/**
 * Keeps only position and title, unlike the Maps SDK class, which also sets snippet, icon and
 * more.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }

    public MarkerOptions title(String markerTitle) { title = markerTitle; return this; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }
}
