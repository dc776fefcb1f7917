/*
 * Shows the predicted arrivals at one stop for one route in a list built in code, which a
 * background task fills once the feed answers. The route tag, the stop title and the numeric stop
 * id come from intent extras. The feed gets the id, and the title serves as both the screen title
 * and the favorites key. PredictionsPullParser is static so that the map screen can reuse it. The
 * options menu has one item, which saves the route and stop to the favorites preference file.
 */
package com.landetia.bus.ttctracker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows the predicted arrivals at one stop on one route; its menu saves the stop as a favorite.
 */
public class StopTimesActivity extends AppCompatActivity {
    String routeNum;
    String stopTitle;
    /**
     * Numeric stop id from the "stop" extra; getInt gives 0 when the extra is missing.
     */
    int stop;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeNum = getIntent().getExtras().getString("routeNum");
        stopTitle = getIntent().getExtras().getString("stopTitle");
        stop = getIntent().getExtras().getInt("stop");
        setTitle(routeNum + " " + stopTitle);

        // The adapter starts empty and is filled either by the task or by the no-connection line.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lvTimes = new ListView(this);
        lvTimes.setAdapter(adapter);
        setContentView(lvTimes);

        // Without a network no task runs, so the message is the only row.
        if (RoutesActivity.isConnected(this)) {
            new GetPredictionsTask().execute("");
        }
        else {
            adapter.add("No connection to internet detected, please restart the application with network connectivity");
        }
    }

    // the predicted arrivals as "minutes - direction title", or one line saying there are none;
    // nothing when the feed can't be read
    static ArrayList<String> PredictionsPullParser(String routeNum, int stop) {
        ArrayList<String> predictions = new ArrayList<String>();
        try {
            XmlPullParser xpp = RoutesActivity.FeedPullParser("predictions", "&stopId=" + stop + "&routeTag=" + routeNum);
            // Holds the title of the latest direction element, so each prediction is labelled with
            // the direction that comes before it in the document. A prediction that comes before
            // any direction gets an empty label.
            String direction = "";
            for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                if (eventType != XmlPullParser.START_TAG) continue;
                if (xpp.getName().equals("direction")) {
                    direction = xpp.getAttributeValue(null, "title");
                }
                if (xpp.getName().equals("prediction")) {
                    // Minutes "4" under direction "East" gives "4 min - East".
                    predictions.add(xpp.getAttributeValue(null, "minutes") + " min - " + direction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read gives an empty list, not the no-predictions line, so the caller shows
            // nothing.
            return new ArrayList<String>();
        }
        if (predictions.isEmpty()) {
            predictions.add("No arrival predictions for this stop");
        }
        return predictions;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 0, item id 0, order 0; onOptionsItemSelected recognises the item by its id 0.
        menu.add(0, 0, 0, "Save favorite");
        return true;
    }

    // save the stop under the title it was opened with, as FavoritesActivity reads it
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 0) {
            return super.onOptionsItemSelected(item);
        }
        // Route 505 and stop 5432 give the set {"route:505", "stop:5432"}. Saving a stop under a
        // title already in use replaces that entry, because the title is the key.
        Set<String> ids = new HashSet<String>();
        ids.add("route:" + routeNum);
        ids.add("stop:" + stop);
        // apply() changes the in-memory preferences at once and writes the file in the background.
        getSharedPreferences(TransitApplication.getPreferenceFileName(), MODE_PRIVATE)
                .edit().putStringSet(stopTitle, ids).apply();
        Toast.makeText(this, "Saved to favorites", Toast.LENGTH_SHORT).show();
        return true;
    }

    private class GetPredictionsTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... urls) {
            return PredictionsPullParser(routeNum, stop);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Runs on the main thread; addAll appends after any rows the adapter already holds.
            adapter.addAll(result);
        }
    }
}
