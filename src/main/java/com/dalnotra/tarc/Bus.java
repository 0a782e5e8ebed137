/*
 * Holds one bus's position and route id, all fixed at construction; the class has no setters, so a
 * new place for a bus can only be carried by a new Bus object.
 */
package com.dalnotra.tarc;

/**
 * One live bus from the GTFS-realtime vehicle feed: its position and the route it runs on.
 */
public class Bus {

    private double mLatitude;
    private double mLongitude;
    private int mRouteId; // FOURTH_STREET or MAIN_MARKET_STREET

    public Bus(double latitude, double longitude, int routeId) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRouteId = routeId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getRouteId() {
        return mRouteId;
    }
}
