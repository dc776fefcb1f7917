package com.landetia.bus.ttctracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists favorites stored in SharedPreferences. Each key is the display name, and each value is a
 * string set holding the route number and the stop id.
 */
public class FavoritesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private AdLayout mAdLayout;
    private List<String> names = new ArrayList<String>();
    private HashMap<String, HashSet> ids = new HashMap<String, HashSet>();

    protected ListView favoritesList;

    private ArrayAdapter<String> adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        favoritesList = findViewById(R.id.listViewFavorites);
        // The adapter wraps names itself, so LoadFavorites refills that list in place and only has
        // to notify the adapter.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);

        favoritesList.setAdapter(adapter);
        favoritesList.setOnItemClickListener(this);
        registerForContextMenu(favoritesList);

        /* retrieve  references to the favorites list and shared preferences */
        preferences = getSharedPreferences(
                TransitApplication.getPreferenceFileName(), MODE_PRIVATE);
        editor = preferences.edit();

        LoadFavorites();
        AddAdView();
    }

    /* whenever the Activity resumes, reload the list of
     * favorites
     */
    @Override
    public void onResume() {
        // Reloading here picks up favorites added while another tab was showing; both lists are
        // cleared first, so nothing is duplicated.
        LoadFavorites();
        super.onResume();
    }

    // amazon only
    private void AddAdView(){
        // initialize the banner ad
        AdRegistration.setAppKey(TransitApplication.getApplication().getAmazonAdunitId());

        mAdLayout = new AdLayout(this);

        LinearLayout layout = findViewById(R.id.mainLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        layout.addView(mAdLayout, lp);

        //Request an ad
        AdTargetingOptions adOptions = new AdTargetingOptions();
        mAdLayout.loadAd(adOptions);
    }

    private void LoadFavorites() {
        /* get the keys from the HashMap of all available key-value
         * pairs and add the keys to the ArrayList of names
         */
        Map<String, ?> prefsMap = preferences.getAll();

        names.clear();
        ids.clear();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            names.add(entry.getKey());
            // Every entry in this preference file must be a string set, or the cast throws
            // ClassCastException.
            ids.put(entry.getKey() , (HashSet) entry.getValue());
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, "Remove favorite");
    }

    // remove the long-pressed favorite from the file and from the list
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String name = names.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        editor.remove(name).commit();
        LoadFavorites();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long rowId) {
        // open stop times activity
        String name = ((TextView) view).getText().toString();
        Set<String> id = ids.get(name);
        // StopTimesActivity saves "route:<route number>" and "stop:<stop id>"; sorted, the route comes
        // first, whatever the order of the set. With fewer than two entries next() throws
        // NoSuchElementException.
        Iterator<String> iterator = new TreeSet<String>(id).iterator();
        String routeNum = iterator.next().substring("route:".length());
        String stopId =iterator.next().substring("stop:".length());

        Intent  routestopsIntent = new Intent(this,StopTimesActivity.class);
        routestopsIntent.putExtra("routeNum",routeNum);
        routestopsIntent.putExtra("stopTitle",name);
        // The stop id must parse as an int.
        routestopsIntent.putExtra("stop", Integer.parseInt(stopId));
        startActivity(routestopsIntent);
    }
}
