/*
 * Holds one latitude and longitude pair of a route shape together with the shape id of the line it
 * came from, all fixed at construction.
 */
package com.dalnotra.tarc;

/**
 * One point of a route's shape, read from a line of shapes.txt.
 */
public class RoutePoint {

    private double mLatitude;
    private double mLongitude;
    private int mShapeId; // the shape_id of the line the point was read from

    public RoutePoint(double latitude, double longitude, int shapeId) {
        mLatitude = latitude;
        mLongitude = longitude;
        mShapeId = shapeId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
