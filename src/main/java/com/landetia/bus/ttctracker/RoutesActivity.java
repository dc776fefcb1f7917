package com.landetia.bus.ttctracker;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Lists the routes of the agency in app state, filters them by typed text and opens the directions
 * of the tapped one. Rows show route titles; the tag that the feed takes is looked up by title.
 */
public class RoutesActivity extends AppCompatActivity {
    ArrayAdapter<String> adapter;
    HashMap<String, String> routeTags = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the routes screen has the agencies screen's views
        setContentView(R.layout.activity_agencies);
        setTitle(TransitApplication.getApplication().getAgencyTitle());

        ListView lvRoutesAll = findViewById(R.id.listRoutesAll);
        if (isConnected(this)) {
            // start the task in background
            new GetRoutesTask().execute("");
        }
        else {
            TextView tvTitle = findViewById(R.id.tvListRoutesTitle);
            lvRoutesAll.setVisibility(View.GONE);
            tvTitle.setText("No connection to internet detected, please restart the application with network connectivity");
        }

        // on click listener event for each list item
        lvRoutesAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View viewClicked,
                                    int position, long rowId) {
                // the row may be filtered: its title gives the tag
                Intent directionsIntent = new Intent(RoutesActivity.this, DirectionsActivity.class);
                directionsIntent.putExtra("routeNum", routeTags.get(parent.getItemAtPosition(position)));
                startActivity(directionsIntent);
            }
        });
    }

    // true when the device has a network connection
    static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // a parser over the feed's answer to the command for the agency in app state
    static XmlPullParser FeedPullParser(String command, String parameters) throws XmlPullParserException, IOException {
        String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=" + command
                + "&a=" + TransitApplication.getApplication().getAgency() + parameters;
        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        xpp.setInput(AgenciesActivity.OpenHttpConnection(url), null);
        return xpp;
    }

    // get the titles of the agency's routes
    private ArrayList<String> RoutesListPullParser() throws XmlPullParserException, IOException {
        ArrayList<String> routesListStr = new ArrayList<String>();
        XmlPullParser xpp = FeedPullParser("routeList", "");
        for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("route")) {
                String title = xpp.getAttributeValue(null, "title");
                routeTags.put(title, xpp.getAttributeValue(null, "tag"));
                routesListStr.add(title);
            }
        }
        return routesListStr;
    }

    private class GetRoutesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                NextbusApplication.getApplication().routeList = RoutesListPullParser();
            } catch (Exception e) {
                e.printStackTrace();
                // show no routes rather than the list that an earlier screen left
                NextbusApplication.getApplication().routeList = new ArrayList<String>();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            adapter = new ArrayAdapter<String>(RoutesActivity.this,
                    android.R.layout.simple_list_item_1,
                    NextbusApplication.getApplication().routeList);
            ((ListView) findViewById(R.id.listRoutesAll)).setAdapter(adapter);

            // filter the list by the entered text
            ((EditText) findViewById(R.id.routeFilter)).addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s.toString());
                }
            });
        }
    }
}
