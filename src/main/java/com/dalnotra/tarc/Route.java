/*
 * Holds one bus route's geometry, stops and buses, and turns them into Google Maps polylines and
 * markers. Callers fill the options with setRouteLineOptions and setRouteMarkerOptions before
 * drawRoute adds them to the map. After that, drawRoute and removeRoute only toggle the visibility
 * of the objects already added. Buses are collected with setRouteBuses, given markers by
 * drawInitialRouteBuses, moved by updateBuses and dropped by clearBuses. Route stop i, its marker
 * options and stop marker i share one index, so a stop picked by updateClosestStopIndex can be
 * resized by highlightClosestStop and removeClosestStop. Icons are decoded and scaled for each
 * marker, at sizes chosen from the screen density.
 */
package com.dalnotra.tarc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.DisplayMetrics;

import com.dalnotra.tarc.ScalingUtilities.ScalingLogic;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class Route {

    private int mRouteId;
    private ArrayList<RoutePoint> mRoutePoints; // route points used to draw polyline
    private ArrayList<Stop> mRouteStops; // route stops with various info, used to draw markers
    private int mRouteStopIcon;
    private int mBusIcon;
    private int mClosestStopIcon; // icon for the closest stop in relation to user's position
    /**
     * Set true once drawRoute has created the polyline and stop markers; nothing in this class
     * sets it back to false, so a hidden route keeps its map objects.
     */
    private boolean mRouteOnMap;
    private boolean mRouteVisible; // determines if the route is on the map and visible
    
    /**
     * Set by drawInitialRouteBuses and cleared by clearBuses, so callers can tell whether bus
     * markers exist.
     */
    private boolean mInitialRouteBusesDrawn;
    /**
     * Tracks whether the marker at mClosestStopIndex currently carries the enlarged icon from
     * highlightClosestStop.
     */
    private boolean mClosestStopOnMap;
    private int mRouteColor;
    private PolylineOptions mRoutePolylineOptions;
    private Polyline mRoutePolyline;
    /**
     * Built by setRouteMarkerOptions in the same order as mRouteStops; drawRoute reads it by stop
     * index.
     */
    private ArrayList<MarkerOptions> mRouteMarkerOptions;
    /**
     * Filled by drawRoute in stop order, so index i here is the marker for mRouteStops index i.
     */
    private ArrayList<Marker> mRouteMarkers;
    private ArrayList<Bus> mRouteBuses;
    /**
     * Filled by drawInitialRouteBuses in the order of mRouteBuses; updateBuses relies on that
     * order when it moves markers.
     */
    private ArrayList<Marker> mRouteBusMarkers;
    private int mClosestStopIndex; // represents the index in the route stops list of the closest stop
    // in relation to the users position

    public Route(int routeId, ArrayList<RoutePoint> routePoints, ArrayList<Stop> routeStops, int routeColor, int routeStopIcon) {
        // The point and stop lists are stored as given, not copied, so later changes made by the
        // caller show up here; mBusIcon and mClosestStopIcon stay 0 until their setters run.
        mRouteId = routeId;
        mRoutePoints = routePoints;
        mRouteStops = routeStops;
        mRouteOnMap = false;
        mRouteVisible = false;
        mInitialRouteBusesDrawn = false;
        mRouteColor = routeColor;
        mRoutePolylineOptions = new PolylineOptions();
        mRouteMarkerOptions = new ArrayList<MarkerOptions>();
        mRouteMarkers = new ArrayList<Marker>();
        mRouteBuses = new ArrayList<Bus>();
        mRouteBusMarkers = new ArrayList<Marker>();
        // -1 means no closest stop is known; highlightClosestStop and removeClosestStop do nothing
        // in that case.
        mClosestStopIndex = -1;
        mRouteStopIcon = routeStopIcon;
    }

    public int getRouteId() {
        return mRouteId;
    }

    public void setRouteId(int routeId) {
        mRouteId = routeId;
    }

    public ArrayList<RoutePoint> getRoutePoints() {
        return mRoutePoints;
    }

    public void setRoutePoints(ArrayList<RoutePoint> routePoints) {
        mRoutePoints = routePoints;
    }

    public ArrayList<Stop> getRouteStops() {
        return mRouteStops;
    }

    public void setRouteStops(ArrayList<Stop> routeStops) {
        mRouteStops = routeStops;
    }

    public boolean isOnMap() {
        return mRouteOnMap;
    }

    public void setOnMap(boolean routeOnMap) {
        mRouteOnMap = routeOnMap;
    }

    public boolean isVisible() {
        return mRouteVisible;
    }

    public void setVisible(boolean routeVisible) {
        mRouteVisible = routeVisible;
    }

    public int getRouteColor() {
        return mRouteColor;
    }

    public void setRouteColor(int mRouteColor) {
        this.mRouteColor = mRouteColor;
    }

    public int getRouteStopIcon() {
        return mRouteStopIcon;
    }

    public void setRouteStopIcon(int routeStopIcon) {
        mRouteStopIcon = routeStopIcon;
    }

    public PolylineOptions getRoutePolylineOptions() {
        return mRoutePolylineOptions;
    }

    public Polyline getRoutePolyline() {
        return mRoutePolyline;
    }

    public void setRoutePolyline(Polyline routePolyline) {
        mRoutePolyline = routePolyline;
    }

    public ArrayList<MarkerOptions> getRouteMarkerOptions() {
        return mRouteMarkerOptions;
    }

    public int getRouteBusIcon() {
        return mBusIcon;
    }

    public void setBusIcon(int busIcon) {
        mBusIcon = busIcon;
    }

    public int getRouteClosestStopIcon() {
        return mClosestStopIcon;
    }

    public void setClosestStopIcon(int closestStopIcon) {
        mClosestStopIcon = closestStopIcon;
    }

    public ArrayList<Marker> getRouteMarkers() {
        return mRouteMarkers;
    }

    public void setRouteMarkers(ArrayList<Marker> routeMarkers) {
        mRouteMarkers = routeMarkers;
    }

    public ArrayList<Bus> getRouteBuses() {
        return mRouteBuses;
    }

    public ArrayList<Marker> getRouteBusMarkers() {
        return mRouteBusMarkers;
    }

    public void setRouteBusMarkers(ArrayList<Marker> routeBusMarkers) {
        mRouteBusMarkers = routeBusMarkers;
    }

    public boolean areInitialBusesDrawn() {
        return mInitialRouteBusesDrawn;
    }

    public void setInitialBusesDrawn(boolean initialBusesDrawn) {
        mInitialRouteBusesDrawn = initialBusesDrawn;
    }

    public int getClosestStopIndex() {
        return mClosestStopIndex;
    }

    public void setClosestStopIndex(int closestStopIndex) {
        mClosestStopIndex = closestStopIndex;
    }

    public boolean isClosestStopOnMap() {
        return mClosestStopOnMap;
    }

    public void setClosestStopOnMap(boolean closestStopOnMap) {
        mClosestStopOnMap = closestStopOnMap;
    }

    // sets the route polyline options using the route points, closing the line back at the first point
	public void setRouteLineOptions() {
        // At the last index the first point is added in place of the last one, so points p0, p1,
        // p2, p3 give the line p0, p1, p2, p0. Each call appends to the same options object, so a
        // second call adds the points again; an empty list adds nothing and only the color is set.
        for (int k = 0; k < mRoutePoints.size(); k++) {
            if (k == mRoutePoints.size() - 1) {
                mRoutePolylineOptions.add(new LatLng(mRoutePoints.get(0).getLatitude(), mRoutePoints.get(0).getLongitude()));
            } else {
                mRoutePolylineOptions.add(new LatLng(mRoutePoints.get(k).getLatitude(), mRoutePoints.get(k).getLongitude()));
            }
        }
        mRoutePolylineOptions.color(mRouteColor);
    }

    // sets the route marker options using the route stops
    public void setRouteMarkerOptions() {
        String type = "stop";
        String routeNum;
        String stopNum;

        // Each snippet joins the type, route id and stop index with pipes, so route 7, stop 2
        // gives "stop|7|2". The index is the position in mRouteStops, which drawRoute keeps for
        // the marker in mRouteMarkers. Calls append, so a second call doubles the list.
        for (int k = 0; k < mRouteStops.size(); k++) {
            routeNum = Integer.toString(mRouteId);
            stopNum = Integer.toString(k);

            mRouteMarkerOptions.add(new MarkerOptions()
                    .position(new LatLng(mRouteStops.get(k).getLatitude(), mRouteStops.get(k).getLongitude()))
                    .title(mRouteStops.get(k).getStopName())
                    .snippet(type+ "|" +routeNum+ "|" +stopNum));
        }
    }

    // draws the route polyline and various stops onto the map
	public void drawRoute(GoogleMap map, Resources res) {
        // A route already on the map but hidden reuses its objects, one not yet on the map gets a
        // new polyline and new markers, and one already shown is left as it is.
        if (mRouteOnMap && !mRouteVisible) {
            mRoutePolyline.setVisible(true);
            Marker tempMarker;
            for (int a = 0; a < mRouteMarkers.size(); a++) {
            	tempMarker = mRouteMarkers.get(a);
            	tempMarker.setVisible(true);
            }
            for (int c = 0; c < mRouteBusMarkers.size(); c++) {
            	tempMarker = mRouteBusMarkers.get(c);
            	tempMarker.setVisible(true);
            }
            setVisible(true);
        } else if (!mRouteOnMap) {
            // Reads the options built by setRouteLineOptions; the stop loop below likewise needs
            // setRouteMarkerOptions to have run, since it reads one options entry for each stop
            // index.
            mRoutePolyline = map.addPolyline(mRoutePolylineOptions); // add polyline to google map
            Marker tempMarker;
            Bitmap stopIcon;
            DisplayMetrics metrics = res.getDisplayMetrics();
            Bitmap unscaledStopIcon;
            
            // add all the stop markers onto the google map
            for (int j = 0; j < mRouteStops.size(); j++) {
                tempMarker = map.addMarker(mRouteMarkerOptions.get(j));
                
                // Icon size depends on the density bucket: 280 to 399 dpi gives 50 px, 400 to 559
                // gives 75 px, and anything else, including below 280, gives 100 px. For example,
                // 420 dpi yields 75 by 75. The icon is decoded again for each stop.
                if (metrics.densityDpi >= 280 && metrics.densityDpi < 400) {
                	unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 50, 50, ScalingLogic.FIT);
                	stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 50, 50, ScalingLogic.FIT);
                } else if (metrics.densityDpi >= 400 && metrics.densityDpi < 560) {
                	unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 75, 75, ScalingLogic.FIT);
                	stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 75, 75, ScalingLogic.FIT);
                } else {
                	unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 100, 100, ScalingLogic.FIT);
                	stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 100, 100, ScalingLogic.FIT);
                }
                
                tempMarker.setIcon(BitmapDescriptorFactory.fromBitmap(stopIcon));
                mRouteMarkers.add(tempMarker);
            }

            // Bus markers are not created here; drawInitialRouteBuses adds them separately.
            setOnMap(true);
            setVisible(true);
        }
    }

    // hides all route markers/polylines on the map
    public void removeRoute() {
        // Needs drawRoute to have run first, since the polyline is only assigned there.
        // mRouteOnMap stays true, so the next drawRoute takes the reuse branch and shows these
        // same objects again.
        mRoutePolyline.setVisible(false);
        Marker tempMarker;
        for (int a = 0; a < mRouteMarkers.size(); a++) {
        	tempMarker = mRouteMarkers.get(a);
        	tempMarker.setVisible(false);
        }
        for (int c = 0; c < mRouteBusMarkers.size(); c++) {
        	tempMarker = mRouteBusMarkers.get(c);
        	tempMarker.setVisible(false);
        }
        setVisible(false);
    }

    // gets all the buses for this particular route
    public void setRouteBuses(ArrayList<Bus> busObjects) {
        // Adds every bus whose route id matches, in the order of busObjects. Entries already
        // present are kept; clearBuses is what empties the list.
        for (int a = 0; a < busObjects.size(); a++) {
            if (busObjects.get(a).getRouteId() == mRouteId) {
                mRouteBuses.add(busObjects.get(a));
            }
        }
    }

    // draws the initial buses for the particular route
    public void drawInitialRouteBuses(GoogleMap map, Resources res, boolean toDraw) {
        String routeNumString;
        Marker tempMarker;
        Bitmap busIcon;
        String type = "bus";
        DisplayMetrics metrics = res.getDisplayMetrics();
        Bitmap unscaledBusIcon;
        
        // Adds one marker per bus in mRouteBuses, visible only if toDraw is true. The snippet is
        // "bus|" plus the route id, for example "bus|7", and carries no bus index. Bus icons use
        // mBusIcon and are larger than stop icons: 60, 85 or 110 px for the same density buckets
        // as drawRoute.
        for (int b = 0; b < mRouteBuses.size(); b++) {
            routeNumString = Integer.toString(mRouteBuses.get(b).getRouteId());
            tempMarker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(mRouteBuses.get(b).getLatitude(), mRouteBuses.get(b).getLongitude()))
                    .snippet(type+ "|" +routeNumString)
                    .visible(toDraw));
            
            if (metrics.densityDpi >= 280 && metrics.densityDpi < 400) {
            	unscaledBusIcon = ScalingUtilities.decodeResource(res, mBusIcon, 60, 60, ScalingLogic.FIT);
            	busIcon = ScalingUtilities.createScaledBitmap(unscaledBusIcon, 60, 60, ScalingLogic.FIT);
            } else if (metrics.densityDpi >= 400 && metrics.densityDpi < 560) {
            	unscaledBusIcon = ScalingUtilities.decodeResource(res, mBusIcon, 85, 85, ScalingLogic.FIT);
            	busIcon = ScalingUtilities.createScaledBitmap(unscaledBusIcon, 85, 85, ScalingLogic.FIT);
            } else {
            	unscaledBusIcon = ScalingUtilities.decodeResource(res, mBusIcon, 110, 110, ScalingLogic.FIT);
            	busIcon = ScalingUtilities.createScaledBitmap(unscaledBusIcon, 110, 110, ScalingLogic.FIT);
            }
            
            tempMarker.setIcon(BitmapDescriptorFactory.fromBitmap(busIcon));
            mRouteBusMarkers.add(tempMarker);
        }
        
        // Calling this again without clearBuses adds a second marker for each bus.
        setInitialBusesDrawn(true);
    }

    // updates the positions of the route buses 
    public void updateBuses(ArrayList<Bus> buses) {
        Marker tempMarker;
        LatLng tempLatLng;
        int numBusesFoundSoFar = 0;
        
        // Matching buses are paired with markers only by order: the n-th bus with this route id
        // moves the n-th bus marker. With two markers and three matching buses, the first two
        // markers move and the break skips the third bus. With fewer matching buses, the remaining
        // markers keep their old positions.
        for (int a = 0; a < buses.size(); a++) {
        	
            if (buses.get(a).getRouteId() == mRouteId) {
            	
            	if (numBusesFoundSoFar >= mRouteBusMarkers.size()) {
            		break;
            	}
            	
            	tempMarker = mRouteBusMarkers.get(numBusesFoundSoFar);
            	tempLatLng = new LatLng(buses.get(a).getLatitude(), buses.get(a).getLongitude());
            	tempMarker.setPosition(tempLatLng);
            	numBusesFoundSoFar++;
            }
        }
    }
	
	public void clearBuses() {
		Marker tempMarker;
		// Removes each bus marker from the map, then empties both lists and clears the flag so
		// drawInitialRouteBuses can build fresh markers.
		for (int i = 0; i < mRouteBusMarkers.size(); i++) {
			tempMarker = mRouteBusMarkers.get(i);
			tempMarker.remove();
		}
		mRouteBusMarkers.clear();
		mRouteBuses.clear();
		setInitialBusesDrawn(false);
	}
	
	// set the estimated time for each stop along the route depending on any buses running this route
	public void setStopTimes(ArrayList<Stop> allBusesStops) {
		long currentTime = System.currentTimeMillis();

		// stop times already in the past are reset to DEFAULT_TIME_ESTIMATE, which marks them as
		// unmodified
		for (int k = 0; k < mRouteStops.size(); k++) {
			// Takes the first entry with the same route id and an equal stop id string; a stop
			// with no match keeps whatever estimate it had.
			for (int i = 0; i < allBusesStops.size(); i++) {
				if ((allBusesStops.get(i).getRouteId() == getRouteId()) && allBusesStops.get(i).getStopId().equals(mRouteStops.get(k).getStopId())) {
					mRouteStops.get(k).setEstBusTime(allBusesStops.get(i).getEstBusTime());
					break;
				}
			}
			// Runs once per stop, after any match, so every past time is reset.
			if (mRouteStops.get(k).getEstBusTime() < currentTime) {
				mRouteStops.get(k).setEstBusTime(MapsActivity.DEFAULT_TIME_ESTIMATE);
			}
		}
	}

	// resetting the stop times to their default values
	public void resetStopTimes(long newTime) {
		// Overwrites every stop's estimate, including ones that setStopTimes filled.
		for (int a = 0; a < mRouteStops.size(); a++) {
			mRouteStops.get(a).setEstBusTime(newTime);
		}
	}

	/**
	 * Finds the stop nearest userLocation using Location.distanceBetween, which writes the
	 * distance in meters into result[0]. A null location stores -1; a location with no stops
	 * leaves the index at 0. Ties keep the earlier stop, because only a strictly smaller distance
	 * replaces it: distances 300, 120, 120 give index 1.
	 */
	public void updateClosestStopIndex(Location userLocation) {
		float distanceBetween = 0;
		float smallestDistance = 0;
		int closestStopIndex = 0;
		float[] result = new float[1];
		
		if (userLocation == null) {
			closestStopIndex = -1;
		} else {
			
			for (int a = 0; a < mRouteStops.size(); a++) {
				Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), 
						mRouteStops.get(a).getLatitude(),
						mRouteStops.get(a).getLongitude(), 
						result);
				
				distanceBetween = result[0];
				
				// The first stop only seeds smallestDistance; closestStopIndex already starts at 0
				// for it.
				if (a == 0) {
					smallestDistance = distanceBetween;
				} else {
					if (distanceBetween < smallestDistance) {
						smallestDistance = distanceBetween;
						closestStopIndex = a;
					}
				}
			}
		}
		
		setClosestStopIndex(closestStopIndex);
	}

	/**
	 * Swaps the closest stop's marker icon for a larger copy of the stop icon: 80, 125 or 150 px
	 * by density bucket, against 50, 75 or 100 px in drawRoute. It indexes mRouteMarkers, so
	 * drawRoute must have created the markers first.
	 */
	public void highlightClosestStop(Resources res) {
		
		if (mClosestStopIndex != -1) {
			Bitmap stopIcon;
	        DisplayMetrics metrics = res.getDisplayMetrics();
	        Bitmap unscaledStopIcon;
			
			if (metrics.densityDpi >= 280 && metrics.densityDpi < 400) {
				unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 80, 80, ScalingLogic.FIT);
				stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 80, 80, ScalingLogic.FIT);
			} else if (metrics.densityDpi >= 400 && metrics.densityDpi < 560) {
				unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 125, 125, ScalingLogic.FIT);
				stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 125, 125, ScalingLogic.FIT);
			} else {
				unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 150, 150, ScalingLogic.FIT);
				stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 150, 150, ScalingLogic.FIT);
			}
			
	        mRouteMarkers.get(mClosestStopIndex).setIcon(BitmapDescriptorFactory.fromBitmap(stopIcon));
			setClosestStopOnMap(true);
		}
	}
	
	/**
	 * Puts back the regular stop icon at the drawRoute sizes. It resizes the marker at the index
	 * held now, so the highlighted marker is restored only if updateClosestStopIndex has not
	 * changed the index since highlightClosestStop.
	 */
	public void removeClosestStop(Resources res) {
		
		if (mClosestStopIndex != -1) {
			Bitmap stopIcon;
	        DisplayMetrics metrics = res.getDisplayMetrics();
	        Bitmap unscaledStopIcon;
			
			if (metrics.densityDpi >= 280 && metrics.densityDpi < 400) {
				unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 50, 50, ScalingLogic.FIT);
				stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 50, 50, ScalingLogic.FIT);
			} else if (metrics.densityDpi >= 400 && metrics.densityDpi < 560) {
				unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 75, 75, ScalingLogic.FIT);
				stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 75, 75, ScalingLogic.FIT);
			} else {
				unscaledStopIcon = ScalingUtilities.decodeResource(res, mRouteStopIcon, 100, 100, ScalingLogic.FIT);
				stopIcon = ScalingUtilities.createScaledBitmap(unscaledStopIcon, 100, 100, ScalingLogic.FIT);
			}
			
	        mRouteMarkers.get(mClosestStopIndex).setIcon(BitmapDescriptorFactory.fromBitmap(stopIcon));
			setClosestStopOnMap(false);
		}
	}
}
