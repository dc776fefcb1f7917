/*
 * Holds one stop's numeric id, tag, title, position and direction label, plus the map marker drawn
 * for it. DirectionsActivity creates each stop with an empty direction and later sets the name of
 * the direction whose stop list contains the stop's tag.
 */
package com.landetia.bus.ttctracker;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class BusStopMarker {
    private int 		    stopId;
    private int 		    stopDirId;
    private String 		    stopTag;
    private String 		    stopTitle;
    private LatLng 		    stopLocation;
    private String          stopDirection;
    private Marker 		    stopMarker;

    // constructor for StopMarker
    public BusStopMarker(int sid, String stag, String stitle, LatLng sloc, String sdir) {
        stopId = sid;
        stopTag = stag;
        stopTitle = stitle;
        stopLocation = sloc;
        stopDirection = sdir;
        // A value of -1 means no direction id has been assigned; it stays -1 until setStopDirId is
        // called.
        stopDirId = -1;
    }

    @Override
    public String toString()
    {
        return stopTitle;
    }

    public Marker getMarker() {
        return stopMarker;
    }

    public void setMarker(Marker m) {
        stopMarker = m;
    }

    public int getStopId() {
        return stopId;
    }

    public int getStopDirId() {
        return stopDirId;
    }

    public void setStopDirId(int sdid) {
        stopDirId = sdid;
    }

    public String getStopTag() {
        return stopTag;
    }

    public String getStopTitle() {
        return stopTitle;
    }


    public LatLng getStopLocation() {
        return stopLocation;
    }

    public String getStopDirection() { return stopDirection ; }

    public void setStopDirection(String sdir) { this.stopDirection = sdir ; }

}
