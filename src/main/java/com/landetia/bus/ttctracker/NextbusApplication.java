package com.landetia.bus.ttctracker;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public class NextbusApplication extends Application {

 	// application context
 	private static NextbusApplication app = null;
 	
 	private NextbusApplication(){};
 	public static NextbusApplication getApplication()
 	{
 	    // An instance built here has no attached base context, so calling getContext on it would
 	    // fail; app is assigned nowhere else.
 	    if (app == null) app = new NextbusApplication();
 	    return app;    
 	}
 	public static Context getContext(){
 	    // Throws NullPointerException until getApplication has been called, since app starts as
 	    // null.
 	    return app.getApplicationContext();
 	  }
 	
 	// search and follow variables
 	ArrayList<String> routeList = new ArrayList<String>();
 	ArrayList<String> directionList = new ArrayList<String>();
 	String routeNum;
 	String direction;
 	
 	// bus locations variable
 	ArrayList<BusStopMarker> stopMarkers = new ArrayList<BusStopMarker>();
 	ArrayList<BusStopMarker> vehicleMarkers = new ArrayList<BusStopMarker>();
}
