// Stand-in for the Google map's marker: its info window is shown by the map that made it.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String title;
    private String snippet;
    private final Consumer<Marker> infoWindow;

    public Marker(MarkerOptions options, Consumer<Marker> showInfoWindow) {
        title = options.getTitle();
        infoWindow = showInfoWindow;
    }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public void setSnippet(String markerSnippet) { snippet = markerSnippet; }

    public void showInfoWindow() { infoWindow.accept(this); }
}
