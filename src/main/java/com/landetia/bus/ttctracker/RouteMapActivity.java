/*
 * Shows a map with one marker for each stop held in NextbusApplication's stopMarkers, then adds a
 * marker for each of the route's vehicles, which a background task reads from the feed. onMapReady
 * sets the info window adapter and the click listener, draws the stops and only then starts the
 * vehicle task, so stop markers are added before vehicle markers. Tapping a stop's marker starts a
 * second task that reads that stop's predictions through StopTimesActivity.PredictionsPullParser.
 * It puts them, one per line, in the marker's snippet and then opens the info window. Both tasks
 * use the route tag kept in routeNum.
 */
package com.landetia.bus.ttctracker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows the stops that DirectionsActivity read and the route's vehicles as map markers. Tapping a
 * stop's marker shows its predictions in the marker's info window.
 */
public class RouteMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Route tag from the "routeNum" extra; the feed gets it as r= for vehicles and as routeTag for
     * predictions.
     */
    String routeNum;
    /**
     * Set in onMapReady before any marker is added; AddMarker needs it to be non-null.
     */
    GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map);
        routeNum = getIntent().getExtras().getString("routeNum");
        setTitle(routeNum);
        ((MapView) findViewById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The adapter and the listener are set before any marker exists, so every tap goes through
        // onMarkerClick.
        map.setInfoWindowAdapter(new PredictionInfoWindow(getLayoutInflater()));
        map.setOnMarkerClickListener(this);
        // Each stop gets its Marker attached here, which lets onMarkerClick match a tapped marker
        // back to its stop.
        for (BusStopMarker stop : NextbusApplication.getApplication().stopMarkers) {
            AddMarker(stop);
        }
        // Vehicles are fetched only after the stops are drawn; doInBackground ignores the string
        // argument.
        new GetVehiclesTask().execute("");
    }

    /**
     * Stores the Marker that addMarker returns back in the BusStopMarker; onMarkerClick and
     * GetPredictionsTask depend on that link.
     */
    private void AddMarker(BusStopMarker busStopMarker) {
        busStopMarker.setMarker(map.addMarker(new MarkerOptions()
                .position(busStopMarker.getStopLocation()).title(busStopMarker.getStopTitle())));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Matches by reference, so only the Marker object that addMarker returned for a stop
        // matches. Returning true consumes the click, so the info window opens only when
        // GetPredictionsTask calls showInfoWindow.
        for (BusStopMarker stop : NextbusApplication.getApplication().stopMarkers) {
            if (stop.getMarker() == marker) {
                new GetPredictionsTask(stop).execute("");
                return true;
            }
        }
        // a vehicle's marker opens with its title alone
        return false;
    }

    private class GetVehiclesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // A new list is built on each run; if parsing fails partway, the vehicles read before
            // the failure are still stored.
            ArrayList<BusStopMarker> vehicles = new ArrayList<BusStopMarker>();
            try {
                XmlPullParser xpp = RoutesActivity.FeedPullParser("vehicleLocations", "&r=" + routeNum + "&t=0");
                for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                    if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("vehicle")) {
                        String id = xpp.getAttributeValue(null, "id");
                        LatLng position = new LatLng(Double.parseDouble(xpp.getAttributeValue(null, "lat")),
                                Double.parseDouble(xpp.getAttributeValue(null, "lon")));
                        // The vehicle id is parsed as an int for the marker's id and reused in its
                        // title, so id "4012" gives 4012 and "Vehicle 4012". A non-numeric id
                        // throws, which ends the loop.
                        vehicles.add(new BusStopMarker(Integer.parseInt(id), id, "Vehicle " + id, position,
                                xpp.getAttributeValue(null, "dirTag")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Written on the background thread and read back in onPostExecute on the main thread.
            NextbusApplication.getApplication().vehicleMarkers = vehicles;
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            for (BusStopMarker vehicle : NextbusApplication.getApplication().vehicleMarkers) {
                AddMarker(vehicle);
            }
        }
    }

    /**
     * Keeps the tapped stop so the result reaches that stop's marker; each tap starts its own
     * task.
     */
    private class GetPredictionsTask extends AsyncTask<String, Void, ArrayList<String>> {
        BusStopMarker stop;

        GetPredictionsTask(BusStopMarker busStopMarker) {
            stop = busStopMarker;
        }

        @Override
        protected ArrayList<String> doInBackground(String... urls) {
            return StopTimesActivity.PredictionsPullParser(routeNum, stop.getStopId());
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Two predictions "3 min - East" and "9 min - East" make a two-line snippet; an empty
            // result makes an empty snippet. The snippet is set before the window opens so the
            // adapter shows the new text.
            stop.getMarker().setSnippet(TextUtils.join("\n", result));
            stop.getMarker().showInfoWindow();
        }
    }
}
