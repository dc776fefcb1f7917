/*
 * Holds the map-receive permission name as a string constant.
 */
package com.landetia.bus.ttctracker;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.landetia.bus.ttctracker.permission.MAPS_RECEIVE";
    }
}
