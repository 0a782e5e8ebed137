/*
 * Holds one stop of a route: its ids, position and name, the estimated bus arrival time in
 * milliseconds, and a list of default timetable strings walked with a cursor. Route reads the
 * route id, stop id and position to match stops, draw markers and find the nearest stop, and it
 * writes the estimate through setEstBusTime. The cursor and the end flag advance only through
 * incrementDefaultTimeCurrentIndex.
 */
package com.dalnotra.tarc;

import java.util.LinkedList;

public class Stop {

    /**
     * Compared with the route's id in Route.setStopTimes to pick entries for that route.
     */
    private int mRouteId; // the id of the route associated
    /**
     * Compared with equals, not by reference, when Route.setStopTimes matches stops.
     */
    private String mStopId; // the id of the specific stop
    private double mLatitude;
    private double mLongitude;
    private String mStopName;
    /**
     * MapsActivity.DEFAULT_TIME_ESTIMATE is the "unmodified" marker. Route.setStopTimes also
     * writes it over past times.
     */
    private long mEstBusTime; // estimated time in ms for a bus to hit this stop
    /**
     * Starts as an empty list; the setter replaces it with the caller's list without copying.
     */
    private LinkedList<String> mDefaultStopTimes = new LinkedList<String>();
    /**
     * Starts at 0, the first default time.
     */
    private int mDefaultTimeCurrentIndex;
    /**
     * Set once the cursor sits on the last default time; nothing in this class clears it.
     */
    private boolean mEndOfDefaultTimes;
    
    public Stop(int routeId, String stopId, double latitude, double longitude, String stopName) {
        mRouteId = routeId;
        mStopId = stopId;
        mLatitude = latitude;
        mLongitude = longitude;
        mStopName = stopName;
        mEstBusTime = MapsActivity.DEFAULT_TIME_ESTIMATE; // interpreted as unmodified
    }
    
    public int getRouteId() {
        return mRouteId;
    }

    public void setRouteId(int routeID) {
        this.mRouteId = routeID;
    }

    public String getStopId() {
        return mStopId;
    }

    public void setStopId(String stopID) {
        this.mStopId = stopID;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public String getStopName() {
        return mStopName;
    }

    public void setStopName(String stopName) {
        this.mStopName = stopName;
    }
    
    public long getEstBusTime() {
        return mEstBusTime;
    }
    
    public void setEstBusTime(long estBusTime) {
        this.mEstBusTime = estBusTime;
    }

    public LinkedList<String> getDefaultStopTimes() {
        return mDefaultStopTimes;
    }

    public void setDefaultStopTimes(LinkedList<String> defaultStopTimes) {
        this.mDefaultStopTimes = defaultStopTimes;
    }
    
    public int getDefaultTimeCurrentIndex() {
        return mDefaultTimeCurrentIndex;
    }

    public void setDefaultTimeCurrentIndex(int defaultTimeCurrentIndex) {
        this.mDefaultTimeCurrentIndex = defaultTimeCurrentIndex;
    }
    
    public boolean getEndOfDefaultTimes() {
        return mEndOfDefaultTimes;
    }

    public void setEndOfDefaultTimes(boolean endOfDefaultTimes) {
        this.mEndOfDefaultTimes = endOfDefaultTimes;
    }

    /*
     * increments the default time index,
     * detects when the end of the default times is reached
     */
    public void incrementDefaultTimeCurrentIndex() {
        // At the last index the flag is set and the index stays where it is. With three times the
        // cursor goes 0, 1, 2, and the next call sets the flag and leaves the index at 2.
        if (mDefaultTimeCurrentIndex == (mDefaultStopTimes.size() - 1)) {
            setEndOfDefaultTimes(true);
        } else {
            mDefaultTimeCurrentIndex++;
        }
    }
}
