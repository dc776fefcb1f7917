/*
 * Runs one app screen under Robolectric as chosen by system properties: the feed is prepared
 * first, then the agency, the activity class and the Intent extras, and setup() takes the activity
 * through its start. Posted work is then given time to run before the laid-out decor view is
 * printed and drawn.
 */
package com.landetia.bus.ttctracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here, under Robolectric: opens HomeActivity against the transit feed stand-in, or the
 * screen that -Dactivity names (with -Dagency, and the extras -DrouteNum, -Ddirection, -DstopTitle and
 * -Dstop), lets its background work finish, prints what it shows and draws it to target/screen.png.
 * The README's start command runs it; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ScreensTest.startFeed();
        if (System.getProperty("agency") != null) TransitApplication.getApplication().setAgency(System.getProperty("agency"));
        // Only a simple class name in this package works; an unknown name throws
        // ClassNotFoundException, and a class that is not an Activity makes asSubclass throw
        // ClassCastException.
        Class<? extends Activity> screen = Class.forName("com.landetia.bus.ttctracker." + System.getProperty("activity", "HomeActivity"))
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // An unset property still puts its key, with a null value.
        for (String extra : new String[] {"routeNum", "direction", "stopTitle"}) intent.putExtra(extra, System.getProperty(extra));
        // Integer.getInteger gives 0 when -Dstop is unset or not a number.
        intent.putExtra("stop", Integer.getInteger("stop", 0));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Twenty rounds of idle and a 100 ms sleep give other threads about two seconds; idle runs
        // what they posted to the main looper, and replies that come later are not shown.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        System.out.println("Screen: " + activity.getTitle()
                + (activity instanceof ActivityGroup ? " / " + ((ActivityGroup) activity).getCurrentActivity().getTitle() : ""));
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Exact measure and layout at the display's pixel size give every view its bounds before
        // print and draw, matching the bitmap's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, display.widthPixels, display.heightPixels);
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Drawn to target/screen.png");
    }

    // the text of every shown view
    static void print(View view) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        // The instanceof test in the loop condition gives plain views zero iterations; recursion
        // is depth first, in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
