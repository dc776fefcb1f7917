/*
 * Keeps the stops in app state whose direction equals the "direction" extra, in their stored
 * order, and lists them. A tap sends the route tag, the stop's title and its numeric id to
 * StopTimesActivity. The same stops list backs the adapter, so a row's position indexes straight
 * into it.
 */
package com.landetia.bus.ttctracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the stops of one direction of a route, from the stops that DirectionsActivity read, and opens
 * the arrival times of the tapped one.
 */
public class StopsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    String routeNum;
    ArrayList<BusStopMarker> stops = new ArrayList<BusStopMarker>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeNum = getIntent().getExtras().getString("routeNum");
        String direction = getIntent().getExtras().getString("direction");
        setTitle(routeNum + " " + direction);

        // Depends on stopMarkers having been filled by DirectionsActivity; if it is empty, the
        // list is empty.
        for (BusStopMarker stop : NextbusApplication.getApplication().stopMarkers) {
            if (direction.equals(stop.getStopDirection())) {
                stops.add(stop);
            }
        }
        // rows show the stop titles
        ListView lvStops = new ListView(this);
        // ArrayAdapter shows each BusStopMarker through its toString(), so the row text comes from
        // that method.
        lvStops.setAdapter(new ArrayAdapter<BusStopMarker>(this, android.R.layout.simple_list_item_1, stops));
        lvStops.setOnItemClickListener(this);
        setContentView(lvStops);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // There is no filtering on this screen, so the list position is also the index into stops.
        BusStopMarker stop = stops.get(position);
        Intent stopTimesIntent = new Intent(this, StopTimesActivity.class);
        stopTimesIntent.putExtra("routeNum", routeNum);
        stopTimesIntent.putExtra("stopTitle", stop.getStopTitle());
        stopTimesIntent.putExtra("stop", stop.getStopId());
        startActivity(stopTimesIntent);
    }
}
