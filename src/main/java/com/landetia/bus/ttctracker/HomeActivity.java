/*
 * Builds a two-tab home screen where the first tab depends on the installed package name and the
 * second shows the favorites list. For the nextbus package, it sets the ad unit id and opens the
 * agency list. For the ttc package, it stores the agency tag, title and ad unit id in
 * TransitApplication before opening the routes list, so RoutesActivity can read them from there.
 */
package com.landetia.bus.ttctracker;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.google.android.gms.ads.AdView;

public class HomeActivity extends TabActivity {
    SharedPreferences app_preferences;
    // adview for the main page
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // resource object
        Resources res = getResources();
        // the tab host
        TabHost tabHost = getTabHost();

        // Tab for transit
        TabHost.TabSpec listSpec = tabHost.newTabSpec("Transit");
        // setting Title and Icon for the Tab
        listSpec.setIndicator("Transit", res.getDrawable(R.drawable.nextbus));

        // identify the application package to determine if the activity should be launched to agencies or ttc
        ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();
        // The nextbus check runs first, and any other package falls to the else branch, which
        // always opens RoutesActivity; this code sets an agency and ad unit id there only when the
        // name contains the ttc package.
        if (appInfo.packageName.contains("com.landetia.bus.nextbustracker")) {
            TransitApplication.getApplication().setAmazonAdunitId("YOUR_AMAZON_APP_KEY_NEXTBUS");
            Intent listIntent = new Intent(this, AgenciesActivity.class);
            listSpec.setContent(listIntent);
        }
        else {
            if (appInfo.packageName.contains("com.landetia.bus.ttctracker")) {
                TransitApplication.getApplication().setAgency("ttc");
                TransitApplication.getApplication().setAgencyTitle("Toronto Transit Commission");
                TransitApplication.getApplication().setAmazonAdunitId("YOUR_AMAZON_APP_KEY_TTC");
            }
            Intent listIntent = new Intent(this, RoutesActivity.class);
            listSpec.setContent(listIntent);
        }

        // Tab for Favorites
        TabHost.TabSpec favoritesSpec = tabHost.newTabSpec("Favorites");
        favoritesSpec.setIndicator("Favorites", res.getDrawable(R.drawable.favorites));

        Intent favoritesIntent = new Intent(this, FavoritesActivity.class);

        favoritesSpec.setContent(favoritesIntent);

        // The Transit tab is added first, so it gets index 0 and is the tab shown when the screen
        // opens.
        tabHost.addTab(listSpec);
        tabHost.addTab(favoritesSpec);
    }
}
