package com.landetia.bus.ttctracker;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public class NextbusApplication extends Application {

 	// application context
 	private static NextbusApplication app = null;
 	
 	// the system builds the one instance from the manifest, before any screen starts
 	public NextbusApplication(){ app = this; }
 	public static NextbusApplication getApplication()
 	{
 	    if (app == null) app = new NextbusApplication();
 	    return app;    
 	}
 	public static Context getContext(){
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
