/*
 * Fills a prediction layout with a map marker's title and snippet, which Google Maps shows inside
 * its default info window frame.
 */
package com.landetia.bus.ttctracker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class PredictionInfoWindow implements GoogleMap.InfoWindowAdapter {

	LayoutInflater inf = null;
	
	PredictionInfoWindow(LayoutInflater inflater) {
		this.inf = inflater;
	}


	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map keep its default frame and call getInfoContents for the
		// inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Getting view from the layout file infowindow_prediction
	    View predWin = inf.inflate(R.layout.infowindow_prediction, null);
	    
	        TextView tvWindow = predWin.findViewById(R.id.tvPredTitle);
	        tvWindow.setText(marker.getTitle());

	        tvWindow = predWin.findViewById(R.id.tvPredSnippet);
	        tvWindow.setText(marker.getSnippet());

	    return predWin;
	}

}
