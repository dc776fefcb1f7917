// Stand-in for the Google map: each marker is a row of its MapView; a tap goes to the marker listener,
// and an open info window is the adapter's view, shown at the top.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private InfoWindowAdapter adapter;
    private OnMarkerClickListener listener;
    private View infoWindow;

    GoogleMap(MapView view) { this.view = view; }

    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) { adapter = infoWindowAdapter; }

    public void setOnMarkerClickListener(OnMarkerClickListener markerClickListener) { listener = markerClickListener; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow);
        TextView row = new TextView(view.getContext());
        row.setText(String.format("%s  @ %.4f, %.4f", options.getTitle(), options.getPosition().latitude, options.getPosition().longitude));
        row.setPadding(16, 16, 16, 16);
        row.setOnClickListener(v -> {
            // as on the real map, a listener that returns false leaves the default: the info window opens
            if (listener == null || !listener.onMarkerClick(marker)) marker.showInfoWindow();
        });
        view.addView(row);
        return marker;
    }

    private void showInfoWindow(Marker marker) {
        view.removeView(infoWindow);
        infoWindow = adapter == null ? null : adapter.getInfoWindow(marker);
        if (infoWindow == null && adapter != null) infoWindow = adapter.getInfoContents(marker);
        if (infoWindow == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getTitle() + (marker.getSnippet() == null ? "" : "\n" + marker.getSnippet()));
            infoWindow = text;
        }
        infoWindow.setBackgroundColor(0xFFFFF3C4);
        view.addView(infoWindow, 0);
    }
}
