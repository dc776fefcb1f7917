/*
 * Drives each screen under Robolectric against a local feed server. The server starts once per JVM
 * and is reached through the JVM's HTTP proxy properties, and each test sets the agency in app
 * state again. Helpers open a screen with extras, wait for background work by idling the main
 * looper, read and click list rows, build options menus and check which activity was started next.
 * The tests follow the app's own path from agencies through routes, directions, stops, times and
 * favorites to the map. Some depend on state left by an earlier screen, such as the stop markers
 * that DirectionsActivity stores. The last test removes the active network to check the offline
 * messages.
 */
package com.landetia.bus.ttctracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import transitfeed.FeedServer;

/** The app's screens at their work, against the transit feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Stop title used with stop id 5432; it is also the key a saved favorite is stored under.
     */
    static final String BATHURST = "Dundas St West At Bathurst St";
    /**
     * Compared with equals, so it must match the app's message character for character.
     */
    static final String NO_CONNECTION = "No connection to internet detected, please restart the application with network connectivity";

    /** Starts the feed stand-in once and sends the app's fixed feed URLs to it through the JVM's proxy settings. */
    @BeforeClass
    public static void startFeed() throws IOException {
        // Only the first class run in a JVM starts a server; later ones reuse the proxy that is
        // already set.
        if (System.getProperty("http.proxyPort") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            // FeedServer.start() gives the port the proxy properties point at, so the app's plain
            // http feed URLs go to it.
            System.setProperty("http.proxyPort", String.valueOf(FeedServer.start()));
        }
    }

    @Before
    public void ttc() {
        // FeedPullParser puts the agency in every URL, and tests change it (the agencies test
        // leaves it at yrt), so it is set again before each test.
        TransitApplication.getApplication().setAgency("ttc");
        TransitApplication.getApplication().setAgencyTitle("Toronto Transit Commission");
    }

    /** Runs the main looper until done holds: the screens' background work runs on real threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of about 10 ms each, so roughly ten seconds before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the onPostExecute callbacks that the background threads queue on the
            // main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Extras come as name and value pairs, so the count must be even. An Integer value goes in as
     * an int extra so that getIntExtra can read it, and any other value is cast to String. For
     * example ("routeNum", "505", "stop", 5432) gives one string extra and one int extra.
     */
    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Reads through the adapter, so a filtered list gives only the items it shows and a list
        // without an adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    static List<String> loaded(ListView list) throws InterruptedException {
        // A non-empty adapter marks a finished fetch; a screen whose fetch gives no rows would
        // time out here.
        await(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        return rows(list);
    }

    static void click(ListView list, int position) {
        // performItemClick needs a row view, which the adapter builds so that no layout pass is
        // needed.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The next screen that was started, checked to be next's, and its extras. */
    static Intent next(Class<?> next) {
        // Takes the oldest started activity off the queue, so calls in a row check launches in the
        // order they happened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void assertAdAppended(Activity screen) {
        ViewGroup mainLayout = screen.findViewById(R.id.mainLayout);
        assertTrue(mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof AdLayout);
    }

    /** The list that a screen without a layout shows. */
    static ListView content(Activity screen) {
        // For screens that call setContentView with a bare ListView, that list is the content
        // frame's first child.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Builds the screen's options menu, chooses its first item and returns that item's title. */
    static String chooseOption(Activity screen) {
        // RoboMenu starts empty; calling the screen's own create and prepare hooks fills it the
        // way the framework would.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.getItem(0));
        return menu.getItem(0).getTitle().toString();
    }

    @Test
    public void homeOpensTransitThenFavoritesWithTtcRoutes() throws Exception {
        // Cleared so the checks below show that opening home sets the agency itself.
        TransitApplication.getApplication().setAgency(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabHost tabs = home.getTabHost();
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("Transit", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText());
        assertEquals("Favorites", ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).getText());
        assertEquals("ttc", TransitApplication.getApplication().getAgency());
        assertEquals("Toronto Transit Commission", TransitApplication.getApplication().getAgencyTitle());
        assertTrue(home.getCurrentActivity() instanceof RoutesActivity);
        // Route titles in feed order, read from the view of the tab that is open.
        assertEquals(Arrays.asList("505-Dundas", "29-Dufferin"), loaded(tabs.getCurrentView().findViewById(R.id.listRoutesAll)));
        tabs.setCurrentTab(1);
        assertTrue(home.getCurrentActivity() instanceof FavoritesActivity);
        assertEquals(RuntimeEnvironment.getApplication(), NextbusApplication.getContext());
    }

    @Test
    public void agenciesAreListedFilteredAndOpenTheirRoutes() throws Exception {
        AgenciesActivity agencies = open(AgenciesActivity.class);
        ListView list = agencies.findViewById(R.id.listRoutesAll);
        assertEquals(Arrays.asList("Toronto Transit Commission(ttc)", "York Region Transit (YRT)(yrt)"), loaded(list));
        ((EditText) agencies.findViewById(R.id.routeFilter)).setText("york");
        // Filtering happens later on the looper, so the test waits for the count to drop to the
        // one matching agency.
        await(() -> list.getAdapter().getCount() == 1);
        click(list, 0);
        assertEquals("yrt", TransitApplication.getApplication().getAgency());
        assertEquals("York Region Transit (YRT)", TransitApplication.getApplication().getAgencyTitle());
        Intent routes = next(RoutesActivity.class);
        // The agency also reaches the routes screen as extras named Agency and Title.
        assertEquals("yrt", routes.getStringExtra("Agency"));
        assertEquals("York Region Transit (YRT)", routes.getStringExtra("Title"));
        assertAdAppended(agencies);
    }

    @Test
    public void routesAreListedFilteredAndOpenTheTappedRoutesDirections() throws Exception {
        RoutesActivity routes = open(RoutesActivity.class);
        assertEquals("Toronto Transit Commission", routes.getTitle());
        ListView list = routes.findViewById(R.id.listRoutesAll);
        assertEquals(Arrays.asList("505-Dundas", "29-Dufferin"), loaded(list));
        ((EditText) routes.findViewById(R.id.routeFilter)).setText("29");
        // The filter "29" leaves one row, whose title routeTags maps back to the tag that is sent
        // as routeNum.
        await(() -> list.getAdapter().getCount() == 1);
        click(list, 0);
        assertEquals("29", next(DirectionsActivity.class).getStringExtra("routeNum"));
    }

    @Test
    public void directionsAreListedTagTheirStopsAndOpenStopsAndTheMap() throws Exception {
        DirectionsActivity directions = open(DirectionsActivity.class, "routeNum", "505");
        ListView list = directions.findViewById(R.id.listRoutesAll);
        assertEquals(Arrays.asList("East", "West"), loaded(list));
        List<BusStopMarker> stops = NextbusApplication.getApplication().stopMarkers;
        // Six stops across both directions; index 2 is tagged East and index 3 West.
        assertEquals(6, stops.size());
        assertEquals("East", stops.get(2).getStopDirection());
        assertEquals("West", stops.get(3).getStopDirection());
        // Row 1 is West, which becomes the direction extra that StopsActivity gets.
        click(list, 1);
        Intent stopsIntent = next(StopsActivity.class);
        assertEquals("505", stopsIntent.getStringExtra("routeNum"));
        assertEquals("West", stopsIntent.getStringExtra("direction"));
        // The map button and the menu item must both open the map for the same route.
        directions.findViewById(R.id.displaymap).performClick();
        assertEquals("505", next(RouteMapActivity.class).getStringExtra("routeNum"));
        RoboMenu menu = new RoboMenu(directions);
        directions.onPrepareOptionsMenu(menu);
        assertEquals("Map", menu.getItem(0).getTitle());
        directions.onOptionsItemSelected(menu.getItem(0));
        assertEquals("505", next(RouteMapActivity.class).getStringExtra("routeNum"));
        assertAdAppended(directions);
        // An unknown route still gets an adapter, only an empty one; loaded() would wait for rows,
        // so it is not used.
        ListView unknown = open(DirectionsActivity.class, "routeNum", "999").findViewById(R.id.listRoutesAll);
        await(() -> unknown.getAdapter() != null);
        assertTrue(unknown.getAdapter().isEmpty());
    }

    @Test
    public void aDirectionsStopsAreListedAndOpenTheTappedStopsTimes() throws Exception {
        // Opening directions first fills stopMarkers, which StopsActivity filters.
        loaded(open(DirectionsActivity.class, "routeNum", "505").findViewById(R.id.listRoutesAll));
        StopsActivity stops = open(StopsActivity.class, "routeNum", "505", "direction", "West");
        ListView list = content(stops);
        assertEquals(Arrays.asList("Dundas St West At Bay St (West)", "Dundas St West At Spadina Ave (West)",
                "Dundas St West At Bathurst St (West)"), rows(list));
        click(list, 1);
        Intent times = next(StopTimesActivity.class);
        assertEquals("505", times.getStringExtra("routeNum"));
        assertEquals("Dundas St West At Spadina Ave (West)", times.getStringExtra("stopTitle"));
        // The stop id must arrive as an int extra; the default 0 would show that it is missing.
        assertEquals(5436, times.getIntExtra("stop", 0));
    }

    @Test
    public void aStopsTimesAreListedAndSavedAsAFavorite() throws Exception {
        StopTimesActivity times = open(StopTimesActivity.class, "routeNum", "505", "stopTitle", BATHURST, "stop", 5432);
        List<String> rows = loaded(content(times));
        assertEquals(3, rows.size());
        for (String row : rows) assertTrue(row, row.matches("\\d+ min - East - 505 Dundas towards Broadview Station"));
        // The first menu item is the save, and its title is checked along with its effect.
        assertEquals("Save favorite", chooseOption(times));
        assertEquals(new HashSet<>(Arrays.asList("route:505", "stop:5432")),
                times.getSharedPreferences(TransitApplication.getPreferenceFileName(), 0).getStringSet(BATHURST, null));
    }

    @Test
    public void aStopWithoutServiceSaysSo() throws Exception {
        assertEquals(Arrays.asList("No arrival predictions for this stop"), loaded(content(open(StopTimesActivity.class,
                "routeNum", "29", "stopTitle", "Dufferin St At Queen St West (South)", "stop", 2903))));
    }

    @Test
    public void favoritesOpenTheirStopsTimesAndALongPressRemovesOne() throws Exception {
        // Two favorites with different routes and stop ids; "29A" checks that a route tag with
        // letters passes through as a string.
        Object[][] saved = {{"505", BATHURST, 5432}, {"29A", "Dufferin St At King St West", 2901}};
        for (Object[] favorite : saved) chooseOption(open(StopTimesActivity.class, "routeNum", favorite[0], "stopTitle", favorite[1], "stop", favorite[2]));
        FavoritesActivity favorites = open(FavoritesActivity.class);
        ListView list = favorites.findViewById(R.id.listViewFavorites);
        // Compared as sets, and each row is later matched by its title, so the test does not
        // depend on row order.
        assertEquals(new HashSet<>(Arrays.asList(BATHURST, saved[1][1])), new HashSet<>(rows(list)));
        for (int i = 0; i < 2; i++) {
            Object[] favorite = saved[rows(list).get(i).equals(BATHURST) ? 0 : 1];
            click(list, i);
            Intent times = next(StopTimesActivity.class);
            assertEquals(favorite[0], times.getStringExtra("routeNum"));
            assertEquals(favorite[1], times.getStringExtra("stopTitle"));
            assertEquals(favorite[2], times.getIntExtra("stop", 0));
        }
        String removed = rows(list).get(0);
        // A long press on the first row opens a dialog whose first item removes that favorite.
        list.getChildAt(0).performLongClick();
        assertEquals("Remove favorite", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, rows(list).size());
        assertTrue(!rows(list).contains(removed));
        // After the removal the favorites file holds one key, the title that is still listed.
        assertEquals(rows(list).get(0), favorites.getSharedPreferences(TransitApplication.getPreferenceFileName(), 0).getAll().keySet().iterator().next());
        assertAdAppended(favorites);
    }

    @Test
    public void theMapShowsStopsAndVehiclesAndATappedStopsPredictions() throws Exception {
        loaded(open(DirectionsActivity.class, "routeNum", "505").findViewById(R.id.listRoutesAll));
        // Markers are counted as children of the map view; the stops come from the
        // DirectionsActivity load just before.
        ViewGroup map = open(RouteMapActivity.class, "routeNum", "505").findViewById(R.id.map);
        // More than six children means at least one vehicle marker was added after the six stops.
        await(() -> map.getChildCount() > 6);
        for (BusStopMarker marker : NextbusApplication.getApplication().vehicleMarkers) assertTrue(marker.getMarker() != null);
        assertEquals(6 + NextbusApplication.getApplication().vehicleMarkers.size(), map.getChildCount());
        // Child 0 is the first stop marker, titled BATHURST; clicking it starts the predictions
        // fetch.
        map.getChildAt(0).performClick();
        await(() -> map.findViewById(R.id.tvPredTitle) != null);
        assertEquals(BATHURST, ((TextView) map.findViewById(R.id.tvPredTitle)).getText().toString());
        // Three prediction lines joined by newlines, the last one without a trailing newline.
        assertTrue(((TextView) map.findViewById(R.id.tvPredSnippet)).getText().toString()
                .matches("(\\d+ min - East - 505 Dundas towards Broadview Station\n?){3}"));
    }

    @Test
    public void withoutANetworkTheFeedScreensSaySo() throws Exception {
        // A null active network makes isConnected false for every screen opened after this.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : Arrays.asList(AgenciesActivity.class, RoutesActivity.class, DirectionsActivity.class)) {
            // The same routeNum extra goes to all three screens, so DirectionsActivity has a route
            // to show.
            Activity activity = open(screen, "routeNum", "505");
            assertEquals(View.GONE, activity.findViewById(R.id.listRoutesAll).getVisibility());
            assertEquals(NO_CONNECTION, ((TextView) activity.findViewById(R.id.tvListRoutesTitle)).getText().toString());
        }
        // StopTimesActivity shows the message as its only list row rather than in a title view.
        assertEquals(Arrays.asList(NO_CONNECTION), rows(content(open(StopTimesActivity.class, "routeNum", "505", "stopTitle", BATHURST, "stop", 5432))));
    }
}
