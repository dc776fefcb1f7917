package com.landetia.bus.ttctracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Shows the directions of one route. Parsing the route config also fills the app-wide stop list,
 * tagging each stop with its direction name.
 */
public class DirectionsActivity extends Activity {
    String routeNum;
    Button displayMapButton;
    AdLayout mAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set layout to activity_direction (in the res\layout directory)
        setContentView(R.layout.activity_direction);
        // get the parameters passed to the activity
        routeNum = getIntent().getExtras().getString("routeNum");
        // set the Activity/page Title
        setTitle(routeNum);

        // The shared lists are reset before the task appends to them, so stops from a route viewed
        // earlier are not mixed in.
        NextbusApplication.getApplication().directionList = new ArrayList<String>();
        // create and initialize the objects that will hold the stops and vehicles
        NextbusApplication.getApplication().stopMarkers = new ArrayList<BusStopMarker>();
        NextbusApplication.getApplication().vehicleMarkers = new ArrayList<>();

        ListView lvRoutesAll = findViewById(R.id.listRoutesAll);
        lvRoutesAll.setScrollbarFadingEnabled(false);

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if(isConnected) {
            // start the task in background
            new GetDirectionAndStopsTask().execute("");
        }
        else {
            TextView tvTitle = findViewById(R.id.tvListRoutesTitle);
            lvRoutesAll.setVisibility(View.GONE);
            tvTitle.setText("No connection to internet detected, please restart the application with network connectivity");
        }

        // The button works before the background task has finished, so the map can open while the
        // stop list is still filling.
        displayMapButton = findViewById(R.id.displaymap);
        displayMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // map button launches the Route Stops Activity
                Intent routestopsIntent = new Intent(DirectionsActivity.this, RouteMapActivity.class);
                routestopsIntent.putExtra("routeNum", routeNum);
                // launch the RouteMapActivity
                startActivity(routestopsIntent);
            }
        });

        // initialize the amazon banner ad
        AddAdView();
    }

    // initialize the amazon banner ad
    private void AddAdView(){
        AdRegistration.setAppKey(TransitApplication.getApplication().getAmazonAdunitId());

        mAdLayout = new AdLayout(this);

        LinearLayout layout = findViewById(R.id.mainLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        layout.addView(mAdLayout, lp);

        //Request an ad
        AdTargetingOptions adOptions = new AdTargetingOptions();
        mAdLayout.loadAd(adOptions);
    }

    // on destroy of the page destroy the amazon ad
    @Override
    public void onDestroy() {
        if (mAdLayout != null) {
            mAdLayout.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true so a menu is shown; its items come only from onPrepareOptionsMenu.
        menu.clear();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is cleared and rebuilt on every opening, so "Map" is never added twice.
        menu.clear();
        // Group 0, id 0, order 0. onOptionsItemSelected switches on the group id, so any item
        // added to group 0 would also open the map.
        menu.add(0,0,0, "Map");
        return super.onPrepareOptionsMenu(menu);
    }

    // event for the menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getGroupId())
        {
            case 0:
                // map menu item launches the Route Stops Activity
                Intent routestopsIntent = new Intent(this, RouteMapActivity.class);
                routestopsIntent.putExtra("routeNum", routeNum);
                // launch the RouteMapActivity
                startActivity(routestopsIntent);
                break;
            default:
                break;
        }
        return true;
    }

    // open an HTTP connection to the given URL
    private InputStream OpenHttpConnection(String urlString) throws IOException {
        InputStream in = null;
        int response;
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Connection is not HTTP");
        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            // Any code other than 200 leaves the stream null.
            if (response == HttpURLConnection.HTTP_OK)
                in = httpConn.getInputStream();
        } catch (Exception ex) {
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connecting to URL: " + urlString);
        }
        return in;
    }

    /**
     * Reads a terse route config in the order it arrives. First come the route-level <stop>
     * elements carrying stopId, then the <direction> elements, each listing <stop> tags by
     * reference. Direction names are returned in document order.
     */
    private ArrayList<String> DirectionAndStopsListPullParser(String rte) throws XmlPullParserException, IOException {
        ArrayList<String> directionListStr = new ArrayList<String>();
        try {
            // The agency comes from app state, not from a parameter, so it must be set before this
            // runs.
            String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a="+TransitApplication.getApplication().getAgency()+"&r="+rte+"&terse";
            // connect to the web service
            InputStream in = OpenHttpConnection(url);
            // start the parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(in,null);

            int eventType = xpp.getEventType();

            // skip the elements until there is a stop tag, or to the end of a reply that has none
            do {
                eventType = xpp.next();
            } while (eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.START_TAG || !xpp.getName().equals("stop")));

            while("stop".equals(xpp.getName())) {
                // Stops without a stopId are skipped. A missing or non-numeric lat, lon or stopId
                // throws NumberFormatException, which this IOException handler does not catch.
                // Stops added before that point stay in stopMarkers.
                if (xpp.getAttributeValue(null,"stopId") != null) {
                    String tmpTag = xpp.getAttributeValue(null,"tag");
                    String tmpTitle = xpp.getAttributeValue(null,"title");
                    double tmpLat = Double.parseDouble(xpp.getAttributeValue(null,"lat"));
                    double tmpLon = Double.parseDouble(xpp.getAttributeValue(null,"lon"));
                    int tmpStopId = Integer.parseInt(xpp.getAttributeValue(null,"stopId"));
                    LatLng tmpPosition = new LatLng(tmpLat,tmpLon);
                    NextbusApplication.getApplication().stopMarkers.add(new BusStopMarker(tmpStopId,tmpTag,tmpTitle,tmpPosition,""));
                }
                // In terse form each <stop> is an empty element, so nextTag() first lands on its
                // END_TAG and the second call reaches the next start tag. The loop ends at the
                // first start tag not named "stop".
                eventType = xpp.nextTag();
                if (eventType == XmlPullParser.END_TAG) { eventType = xpp.nextTag();}
            }

            // after recognizing the stops then continue to track direction and stops
            while (eventType == XmlPullParser.START_TAG && xpp.getName().equals("direction")) {
                //  get attribute "name" of the direction
                String tmpDir = xpp.getAttributeValue(null,"name");
                // if no direction is found then replace it with the title
                if(tmpDir.length() == 0) {
                    tmpDir = xpp.getAttributeValue(null,"title");
                }
                directionListStr.add(tmpDir);
                // Moves onto the direction's first child <stop>.
                xpp.nextTag();
                // get a list of direction stops
                // NOTE: this is used to classify the stops in a specific direction
                // loop for the <stop> tag and get the tag attribute
                while (xpp.getName().equals("stop")) {
                    // find the stop tag
                    String tmpTag = xpp.getAttributeValue(null,"tag");
                    // look for this stop in the static stop list of the application
                    for (int i = 0; i < NextbusApplication.getApplication().stopMarkers.size(); i++) {
                        if (NextbusApplication.getApplication().stopMarkers.get(i).getStopTag().equals(tmpTag)) {
                            // set the stop direction text
                            NextbusApplication.getApplication().stopMarkers.get(i).setStopDirection(tmpDir);
                            // stop looping
                            i = NextbusApplication.getApplication().stopMarkers.size();
                        }
                    }
                    // Steps over the empty stop's end tag. After the last stop this lands on
                    // </direction>, whose name ends the inner loop.
                    if (xpp.nextTag() == XmlPullParser.END_TAG) { xpp.nextTag();}
                }
                eventType = xpp.nextTag();
            }
            // end of the document
            while( xpp.next() != XmlPullParser.END_DOCUMENT) {}
        } catch (IOException excp){
            Log.d("ListRoutesActivity",excp.getLocalizedMessage());
            // a broken download gives no directions rather than a part of them
            directionListStr.clear();
        }
        return directionListStr;
    }

    private class GetDirectionAndStopsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // this will pull and parse the xml file downloaded from nextbus in the background
            try {
                // directionList is replaced only when parsing succeeds; any exception leaves the
                // list set in onCreate.
                NextbusApplication.getApplication().directionList = DirectionAndStopsListPullParser(routeNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // download is complete and loaded in memory, call the list adaptor for the list
            // create the adapter to convert the array to views
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DirectionsActivity.this,
                    android.R.layout.simple_list_item_1,
                    NextbusApplication.getApplication().directionList);

            // attach the adapter to a listview
            final ListView lvRoutesAll = findViewById(R.id.listRoutesAll);
            lvRoutesAll.setAdapter(adapter);

            // on click listener event for each list item
            lvRoutesAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long rowId) {
                    // set the direction in the static class
                    NextbusApplication.getApplication().direction = NextbusApplication.getApplication().directionList.get(position);
                    Intent routestopsIntent = new Intent(DirectionsActivity.this, StopsActivity.class);
                    routestopsIntent.putExtra("routeNum", routeNum);
                    routestopsIntent.putExtra("direction", NextbusApplication.getApplication().direction);
                    // launch the Stops Activity
                    startActivity(routestopsIntent);
                }
            });
        }
    }
}
