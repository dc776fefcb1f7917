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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;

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
 * Lists transit agencies fetched in the background, filters them by typed text and opens the
 * routes screen for the tapped one. Each row is "title(tag)", and the click handler depends on
 * that format.
 */
public class AgenciesActivity extends AppCompatActivity {
    ArrayAdapter<String> adapter;
    EditText routeFilter;

    AdLayout mAdLayout; //for amazon advert

    private final static String LOG_TAG = "SimpleAdSample";
    private final static String APP_KEY = "sample-app-v1_pub-2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agencies);

        ListView lvRoutesAll = findViewById(R.id.listRoutesAll);
        lvRoutesAll.setScrollbarFadingEnabled(false);
        lvRoutesAll.setTextFilterEnabled(true);

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network at all, so the null test must
        // come before isConnected().
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        // Without a connection the task never runs, so no adapter is set and no filter watcher is
        // added; only the message is shown.
        if(isConnected) {
            // start the task in background
            new GetAgenciesTask().execute("");
        }
        else {
            TextView tvTitle = findViewById(R.id.tvListRoutesTitle);
            lvRoutesAll.setVisibility(View.GONE);
            tvTitle.setText("No connection to internet detected, please restart the application with network connectivity");
        }

        //initialize the banner AMAZON ad
        AddAdView();
    }

    // amazon only
    private void AddAdView(){
        // This call enables logging.
        AdRegistration.enableLogging(true);

        // Add this call to specify the App Key.
        AdRegistration.setAppKey(TransitApplication.getApplication().getAmazonAdunitId());

        // The ad view is built in code and appended to mainLayout, so activity_agencies must give
        // mainLayout as a LinearLayout.
        mAdLayout = new AdLayout(this);
        mAdLayout.setListener(new SampleAdListener());

        LinearLayout layout = findViewById(R.id.mainLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        layout.addView(mAdLayout, lp);

        //Request an ad
        AdTargetingOptions adOptions = new AdTargetingOptions();
        mAdLayout.loadAd(adOptions);
    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the activity is torn down; super.onDestroy() comes last.
        if (mAdLayout != null) {
            mAdLayout.destroy();
        }
        super.onDestroy();
    }

    /**
     * DefaultAdListener that logs the ad events.
     */
    class SampleAdListener extends DefaultAdListener {

        /**
         * This event is called once an ad loads successfully.
         */
        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            Log.i(LOG_TAG, adProperties.getAdType().toString() + " ad loaded successfully.");
        }

        /**
         * This event is called if an ad fails to load.
         */
        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
        }

        /**
         * This event is called after a rich media ad expands.
         */
        @Override
        public void onAdExpanded(final Ad ad) {
            Log.i(LOG_TAG, "Ad expanded.");
        }

        /**
         * This event is called after a rich media ad collapses.
         */
        @Override
        public void onAdCollapsed(Ad ad) {
            Log.i(LOG_TAG, "Ad collapsed.");
        }
    }

    // open an HTTP connection to the given URL
    static InputStream OpenHttpConnection(String urlString) throws IOException {
        // Returns null rather than throwing when the response code is anything but 200, and
        // callers hand that stream straight to the parser. Any failure while connecting is
        // rethrown as a plain IOException naming the URL.
        InputStream in = null;
        int response;
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        // Only http and https URLs give an HttpURLConnection; any other scheme is refused before a
        // request is made.
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Connection is not HTTP");
        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK)
                in = httpConn.getInputStream();
        } catch (Exception ex) {
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connecting to URL: " + urlString);
        }
        return in;
    }

    // get the list of agencies
    private ArrayList<String> AgenciesListPullParser() throws XmlPullParserException, IOException {
        // An IOException that stops parsing gives an empty list, not a partial one.
        // XmlPullParserException is not caught here and reaches the caller.
        ArrayList<String> agenciesListStr = new ArrayList<String>();
        try {
            String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=agencyList";
            // connect to the webservice
            InputStream in = OpenHttpConnection(url);
            // start the parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(in,null);
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("agency")) {
                            // A title "Foo Transit" with tag "foo" becomes "Foo Transit(foo)".
                            // The click handler splits rows on the parentheses, so this format
                            // and that split must change together.
                            agenciesListStr.add(xpp.getAttributeValue(null,"title")+"("+xpp.getAttributeValue(null,"tag")+")");
                        }
                        break;
                }
                // next() steps through every event, text included; only START_TAG events are
                // looked at.
                eventType = xpp.next();
            }
        } catch (IOException excp){
            Log.d("AgenciesActivity",excp.getLocalizedMessage());
            agenciesListStr.clear();
        }

        return agenciesListStr;
    }


    // AsyncTask class to execute background task while the app is running and not block the UI thread
    private class GetAgenciesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // this will pull and parse the xml file downloaded from nextbus in the background
            try {
                // The result is stored app-wide, and onPostExecute reads it from there. Any
                // exception is only printed and leaves routeList at its previous value.
                NextbusApplication.getApplication().routeList = AgenciesListPullParser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // download is complete and loaded in memory, call the list adaptor for the list
            // create the adapter to convert the array to views
            adapter = new ArrayAdapter<String>(AgenciesActivity.this,
                    android.R.layout.simple_list_item_1,
                    NextbusApplication.getApplication().routeList);
            // attach the adapter to a listview
            final ListView lvRoutesAll = findViewById(R.id.listRoutesAll);
            // The adapter is created on the UI thread after the download. The filter watcher below
            // uses this field, so it must be set first.
            lvRoutesAll.setAdapter(adapter);

            routeFilter = findViewById(R.id.routeFilter);
            TextWatcher filterTextWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }
                // filter the list by the entered text
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // ArrayAdapter's filter runs off the UI thread and keeps rows whose text, or
                    // any space-separated word of it, starts with the typed text, ignoring case.
                    adapter.getFilter().filter(s.toString());
                }
            };

            routeFilter.addTextChangedListener(filterTextWatcher);

            // on click listener event for each list item
            lvRoutesAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long rowId) {

                    // get the agency title and tag
                    TextView textView = (TextView) viewClicked;
                    // The row view is the TextView from simple_list_item_1. The split uses the
                    // last "(" and the last ")", so "Foo (FT) Transit(foo)" gives tag "foo" and title
                    // "Foo (FT) Transit".
                    String tmpAgency =  textView.getText().toString();
                    String tag = tmpAgency.substring(tmpAgency.lastIndexOf("(") + 1, tmpAgency.lastIndexOf(")"));
                    String title = tmpAgency.substring(0, tmpAgency.lastIndexOf("("));
                    Log.d("Title", title);
                    Log.d("Agency", tag);
                    Intent agencyIntent = new Intent(AgenciesActivity.this, RoutesActivity.class);
                    // The agency is both passed as extras and stored app-wide; feed URLs built
                    // later read it through getAgency().
                    agencyIntent.putExtra("Agency", tag);
                    agencyIntent.putExtra("Title", title);
                    TransitApplication.getApplication().setAgency(tag);
                    TransitApplication.getApplication().setAgencyTitle(title);
                    // launch the RoutesActivity
                    startActivity(agencyIntent);
                }
            });
        }
    }
}
