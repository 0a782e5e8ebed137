package com.dalnotra.tarc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.transit.realtime.GtfsRealtime;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Displays the bus system map of Louisville, KY
 */
public class MapsActivity extends DrawerActivity implements
        OnMapReadyCallback, LocationListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Sentinel meaning "no real-time estimate". 1000 ms is one second after the epoch, so it
     * always reads as a past time. Stop and Route use it too.
     */
    public static final long DEFAULT_TIME_ESTIMATE = 1000;
    private boolean attractionJsonRetrieved;
    private boolean attractionRunnableRunning;
    private boolean attractionScreenLocationsFound;
    private boolean attractionUpdatesRunning;
    private boolean attractionsOnMap;
    private boolean attractionsVisible;
    private boolean attractionContainerDisplayed;
    private Switch switchAttractions;

    // route ids
    private static final int FOURTH_STREET = 1;
    /**
     * These values are also the route ids in stops.txt and in the GTFS feeds.
     */
    private static final int MAIN_MARKET_STREET = 77;

    // int values for location updates
    private static final int MIN_TIME_BETWEEN_UPDATES = 10000;
    /**
     * Zero means location updates arrive regardless of how far the device has moved.
     */
    private static final int MIN_DISTANCE_FOR_UPDATES = 0;

    // final strings for identifying markers
    private static final String MARKER_STOP = "stop";
    /**
     * Every marker snippet starts with one of these kinds, followed by '|'-separated fields. The
     * click and info-window handlers read those fields by position.
     */
    private static final String MARKER_BUS = "bus";
    private static final String MARKER_ATTRACTION = "attraction";

    // GPS location manager and location
    private boolean canGetLocation;
    LocationManager locationManager;
    private Location myLocation;

    // progress bar shown while an attraction image loads
    private ProgressBar attractionProgressBar;

    // Google Maps object
    private GoogleMap mMap;

    // URLs to GTFS feeds
    private String gtfsVehicleUrl = "http://googletransit.ridetarc.org/realtime/vehicle/VehiclePositions.pb";
    private String gtfsTripUrl = "http://googletransit.ridetarc.org/realtime/trip_update/TripUpdates.pb";

    // latitude and longitude for Louisville, KY
    private final LatLng LOUISVILLE = new LatLng(38.25, -85.758);

    // point for the center of screen
    private Point centerOfScreen;

    // ArrayList of Stops objects for all bus stops in both routes
    private ArrayList<Stop> allBusStops = new ArrayList<>();

    // Array list of Bus objects (buses running on the routes)
    private ArrayList<Bus> busObjects = new ArrayList<>();

    // ArrayList and HashMap of all the objects and titles for each attraction
    private ArrayList<Attraction> attractions = new ArrayList<>();
    private ArrayList<Marker> attractionMarkers = new ArrayList<>();
    private HashMap<String, ArrayList<Attraction>> attractionsByCategory = new HashMap<>();

    // Route objects for the routes
    private Route fourthStreetRoute;
    private Route mainMarketStreetRoute;

    // handler and runnable to show/hide attractions depending on the zoom level
    private Handler handler = new Handler();
    /**
     * Polls the camera zoom once a second and shows or hides the attraction markers at the zoom-17
     * threshold. It does nothing until drawAttractions has created the markers (attractionsOnMap).
     */
    private Runnable displayAttractionsAtRightZoomLevel = new Runnable() {
        @Override
        public void run() {

            if(shouldShowAttractions() && attractionsOnMap && !attractionsVisible){
                drawAttractions();
            }else if(!shouldShowAttractions() && attractionsOnMap && attractionsVisible){
                removeAttractions();
            }
            // Reschedules itself on every run, so only handler.removeCallbacks ends the chain.
            // Posting it again without removing it first starts a second chain.
            handler.postDelayed(displayAttractionsAtRightZoomLevel, 1000);
        }
    };

    private View rootLayout;
    /**
     * These codes are only compared in onRequestPermissionsResult. The request code 1 used with
     * startActivityForResult goes to onActivityResult instead, so it does not clash with
     * REQUEST_LOCATION.
     */
    private static int REQUEST_CALL = 0;
    private static int REQUEST_LOCATION = 1;

    private static String[] PERMISSIONS_LOCATION = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Set when the user refuses location. The update runnable and onResume then stop calling
     * initializeLocationManager, which would otherwise ask again each time.
     */
    private boolean permissionsRequestedOnce;
    private boolean locationPermissionsDenied;

    // handler and runnable to reset buses and estimated bus arrival times and update drawn buses
    // every 15 seconds
    private int runnableCount;
    /**
     * First runs two seconds after the map is ready, then every 15 s while the activity is
     * started.
     */
    private Runnable realTimeBusUpdates = new Runnable() {
        @Override
        public void run() {

            // once the estimated time of the last stop has passed,
            // reset the estimated bus times back to DEFAULT_TIME_ESTIMATE
            if (checkResetRealBusTimes(fourthStreetRoute)) {
                // GtfsTask only ever moves a stop's estimate earlier. Once the last stop's
                // estimate has passed, the route goes back to the sentinel so the next trip's
                // later times can be stored.
                fourthStreetRoute.resetStopTimes(DEFAULT_TIME_ESTIMATE);
            }

            if (checkResetRealBusTimes(mainMarketStreetRoute)) {
                mainMarketStreetRoute.resetStopTimes(DEFAULT_TIME_ESTIMATE);
            }

            // Retrieve real-time bus information
            new GtfsTask(gtfsTripUrl, gtfsVehicleUrl, allBusStops).execute();

            // update the location of buses (automatically checks/resets  if conditions are met)
            // GtfsTask refills busObjects under the same lock, so it is read whole.
            synchronized (busObjects) {
                if (fourthStreetRoute.areInitialBusesDrawn() && !checkResetBuses()) {
                    // GtfsTask was only started above and runs in the background, so busObjects may
                    // still hold an earlier fetch. If the marker count and bus count differ,
                    // checkResetBuses in the condition redraws every bus marker and returns true.
                    // updateBuses therefore only moves markers when the counts already match.
                    fourthStreetRoute.updateBuses(busObjects);
                }

                // After a reset in the condition above the counts match, so this second
                // checkResetBuses returns false unless busObjects changed in between.
                if (mainMarketStreetRoute.areInitialBusesDrawn() && !checkResetBuses()) {
                    mainMarketStreetRoute.updateBuses(busObjects);
                }
            }

            // Keeps retrying location setup every 15 s until a fix exists.
            if (myLocation == null && !locationPermissionsDenied) {
                initializeLocationManager();
            }

            // update the real-time bus arrival times
            fourthStreetRoute.setStopTimes(allBusStops);
            // Reads estimates written into the shared Stop objects by an earlier GtfsTask run.
            mainMarketStreetRoute.setStopTimes(allBusStops);

            // update default time index for each stop
            updateDefaultTimeIndices(allBusStops);

            // Skipped on the first run because onMapReady has just requested the attraction JSON.
            // After that it retries every 15 s until a request succeeds.
            if(!attractionJsonRetrieved && runnableCount > 0){
                getJson();
            }

            runnableCount++;

            // post delayed to run every 15 seconds
            handler.postDelayed(realTimeBusUpdates, 15000);
        }
    };

    // layout that shows the closest stop estimates
    LinearLayout mapClosestStopsLayout;

    private boolean closestStopsViewOnMap;

    // switches that show/hide routes and closest stops
    Switch switchClosestStops;

    /*
     * Called when activity starts
     * Sets the content view for the app
     * Creates the two route objects
     * Gets real-time bus information and sets the buses for each route
     * Enables user's location if available
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);


        rootLayout = findViewById(R.id.maps_layout);

        attractionProgressBar = (ProgressBar) findViewById(R.id.attraction_progress_bar);

        // gets bus line color Z Green
        int fourthStreetColor = getResources().getColor(R.color.green);

        // loads all points and stops for route 1 and creates the route object
        ArrayList<RoutePoint> fourthStreetRoutePoints = loadRoutePoints(FOURTH_STREET);
        // loadStops also appends every stop to allBusStops. After both routes are built, that list
        // holds the stops of route 1 followed by those of route 77, as the same objects the routes
        // hold.
        ArrayList<Stop> fourthStreetStops = loadStops(FOURTH_STREET);
        fourthStreetRoute = new Route(FOURTH_STREET, fourthStreetRoutePoints, fourthStreetStops, fourthStreetColor, R.drawable.art_z_sign_green);

        // sets and calls route object methods to create route on map
        fourthStreetRoute.setBusIcon(R.drawable.art_bus_icon);
        fourthStreetRoute.setClosestStopIcon(R.drawable.closest_stop_marker);
        fourthStreetRoute.setRouteLineOptions();
        fourthStreetRoute.setRouteMarkerOptions();

        // gets bus line color Z Blue
        int mainMarketStreetColor = getResources().getColor(R.color.light_blue);

        // loads all points and stops for the route 77 and creates the route object
        ArrayList<RoutePoint> mainMarketStreetRoutePoints = loadRoutePoints(MAIN_MARKET_STREET);
        ArrayList<Stop> mainMarketStreetStops = loadStops(MAIN_MARKET_STREET);
        mainMarketStreetRoute = new Route(MAIN_MARKET_STREET, mainMarketStreetRoutePoints, mainMarketStreetStops, mainMarketStreetColor, R.drawable.art_z_sign_blue);

        // sets and calls route object methods to create route on map
        mainMarketStreetRoute.setClosestStopIcon(R.drawable.closest_stop_marker);
        mainMarketStreetRoute.setBusIcon(R.drawable.art_bus_icon);
        mainMarketStreetRoute.setRouteLineOptions();
        mainMarketStreetRoute.setRouteMarkerOptions();


        // gets the SupportMapFragment and notifies when map is ready to be used
        // onMapReady() will be called on completion
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later on the main thread, so anything that draws on mMap must happen
        // there or after it.
        mapFragment.getMapAsync(this);

        initializeLocationManager();

        // gets real-time bus information and sets the present buses on the map
        new GtfsTask(gtfsTripUrl, gtfsVehicleUrl, allBusStops).execute();

        // Both route fields must be assigned before these calls, because setStopDefaultTimes reads
        // the stop lists through the fields. setInitialDefaultTimeIndices must come after them,
        // since it reads each stop's generated times.
        setStopDefaultTimes(fourthStreetRoute);
        setStopDefaultTimes(mainMarketStreetRoute);

        setInitialDefaultTimeIndices(allBusStops);

        mapClosestStopsLayout = (LinearLayout) findViewById(R.id.closest_stop_container);

        switchClosestStops = (Switch) findViewById(R.id.switch_closestStops);

        // set the buses for each route
        synchronized (busObjects) {
            fourthStreetRoute.setRouteBuses(busObjects);
            // busObjects is usually still empty here because GtfsTask runs in the background.
            // checkResetBuses rebuilds the route buses later, once the marker count no longer matches.
            mainMarketStreetRoute.setRouteBuses(busObjects);
        }

        // sets the checked listeners for check boxes and switches
        Switch switchFourthStreet = (Switch) findViewById(R.id.switch_fourthStreet);
        switchFourthStreet.setOnCheckedChangeListener(this);

        Switch switchMainMarketStreet = (Switch) findViewById(R.id.switch_mainMarketStreet);
        switchMainMarketStreet.setOnCheckedChangeListener(this);

        switchAttractions = (Switch) findViewById(R.id.switch_attractions);
        switchAttractions.setOnCheckedChangeListener(this);

        switchClosestStops.setOnCheckedChangeListener(this);

        TextView attractionRestaurantsBarsCategory = (TextView) findViewById(R.id.attraction_restaurants_bars_toggle);
        TextView attractionArtGalleriesCategory = (TextView) findViewById(R.id.attraction_art_galleries_toggle);
        TextView attractionEntertainmentOtherCategory = (TextView) findViewById(R.id.attraction_entertainment_other_toggle);
        TextView attractionShopsBoutiquesCategory = (TextView) findViewById(R.id.attraction_shops_boutiques_toggle);
        TextView attractionHotelsCategory = (TextView) findViewById(R.id.attraction_hotels_toggle);

        attractionRestaurantsBarsCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category text must equal a key that getJson puts into attractionsByCategory.
                // Until that request succeeds, the lookup gives null.
                String category = "Restaurants/Bars";
                Intent intent = new Intent(MapsActivity.this, AttractionListActivity.class);
                intent.putParcelableArrayListExtra("attractionArrayList", attractionsByCategory.get(category));
                intent.putExtra("listTitle", category);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });

        attractionArtGalleriesCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String category = "Art Galleries";
                Intent intent = new Intent(MapsActivity.this, AttractionListActivity.class);
                intent.putParcelableArrayListExtra("attractionArrayList", attractionsByCategory.get(category));
                intent.putExtra("listTitle", category);
                startActivityForResult(intent, 1);
            }
        });

        attractionEntertainmentOtherCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String category = "Entertainment/Other";
                Intent intent = new Intent(MapsActivity.this, AttractionListActivity.class);
                intent.putParcelableArrayListExtra("attractionArrayList", attractionsByCategory.get(category));
                intent.putExtra("listTitle", category);
                startActivityForResult(intent, 1);
            }
        });

        attractionShopsBoutiquesCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String category = "Shops/Boutiques";
                Intent intent = new Intent(MapsActivity.this, AttractionListActivity.class);
                intent.putParcelableArrayListExtra("attractionArrayList", attractionsByCategory.get(category));
                intent.putExtra("listTitle", category);
                startActivityForResult(intent, 1);
            }
        });

        attractionHotelsCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String category = "Hotels";
                Intent intent = new Intent(MapsActivity.this, AttractionListActivity.class);
                intent.putParcelableArrayListExtra("attractionArrayList", attractionsByCategory.get(category));
                intent.putExtra("listTitle", category);
                startActivityForResult(intent, 1);
            }
        });


    }

    /**
     * The rationale snackbar appears only when the system asks for it for both location
     * permissions. Otherwise the request goes out directly.
     */
    private void requestLocationPermissions() {

        // When Android asks user to allow or deny location permission,
        // this view will show an educational popup explaining the
        // need for location services.

        // Check if a rationale should be shown for the location permissions
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(rootLayout, R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.snackbar_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(MapsActivity.this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
                        }
                    })
                    .show();
        } else {
            // Location permission has not been granted yet, request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }


    }

    private void requestCallPermissions() {
        // When Android asks user to allow or deny call permission,
        // this view will show an educational popup explaining the
        // need for phone calls.

        // Check if a rationale should be shown for the call permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.CALL_PHONE)) {

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(rootLayout, R.string.permission_call_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.snackbar_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(MapsActivity.this,
                                    new String[] {android.Manifest.permission.CALL_PHONE},
                                    REQUEST_CALL);
                        }
                    })
                    .show();
        } else {
            // Call permission has not been granted yet, request it directly.
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CALL) {
            // Request for call permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                Snackbar.make(rootLayout, R.string.permission_available_call,
                        Snackbar.LENGTH_LONG).show();

            } else {
                // Permission request was denied.
                Snackbar.make(rootLayout, R.string.permission_not_granted_call, Snackbar.LENGTH_LONG).show();
            }
        } else if(requestCode == REQUEST_LOCATION){

            if(verifyPermissions(grantResults)){
                Snackbar.make(rootLayout, R.string.permission_available_location,
                        Snackbar.LENGTH_LONG).show();
                if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Clearing the flag lets onResume and the update runnable call
                    // initializeLocationManager again.
                    locationPermissionsDenied = false;
                    mMap.setMyLocationEnabled(true);
                }
            }else{
                Snackbar.make(rootLayout, R.string.permission_not_granted_location,
                        Snackbar.LENGTH_LONG).show();
                locationPermissionsDenied = true;
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    private boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            // An interrupted request delivers an empty array, which counts as not granted.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * After returning from the AttractionListActivity, checks which attraction was clicked by the
     * user and zooms in to the location of that attraction and opens the information window for
     * that marker
     * @param requestCode int value indicating that we are returning from the Attraction activity
     * @param resultCode int value indicating that we got a result from the Attraction activity
     * @param data that we are getting back from the Attraction activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 is the request code used by every category listener in onCreate.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                double attractionLatitude = data.getDoubleExtra(AttractionListActivity.ATTRACTION_LATITUDE, 0);
                double attractionLongitude = data.getDoubleExtra(AttractionListActivity.ATTRACTION_LONGITUDE, 0);
                // The position indexes the category's sorted list, not attractions.
                int attractionPosition = data.getIntExtra(AttractionListActivity.ATTRACTION_POSITION, 0);
                String category = data.getStringExtra(AttractionListActivity.ATTRACTION_CATEGORY);
                LatLng attractionLatLng = new LatLng(attractionLatitude, attractionLongitude);

                // attractionMarkers was filled in the same order as attractions, so the index
                // found by title also selects the marker.
                int attractionPositionInMainList = findAttractionInMainList(attractionsByCategory.get(category).get(attractionPosition));

                MultipleOrientationSlidingDrawer attractionCategoriesDrawer = (MultipleOrientationSlidingDrawer) findViewById(R.id.map_options_drawer);
                attractionCategoriesDrawer.animateClose();

                CameraPosition attractionPos = new CameraPosition.Builder()
                        .target(attractionLatLng)
                        .zoom(20)
                        .bearing(8)
                        .build();

                // Removing before re-posting keeps a single copy of the zoom runnable queued. Zoom
                // 20 is past the threshold of 17, so the runnable shows the markers after the
                // animation.
                if(attractionRunnableRunning) {
                    handler.removeCallbacks(displayAttractionsAtRightZoomLevel);
                }
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(attractionPos));
                if(attractionRunnableRunning) {
                    handler.post(displayAttractionsAtRightZoomLevel);
                }

                if (!attractionMarkers.get(attractionPositionInMainList).isVisible() && attractionMarkers.size() != 0) {
                    attractionMarkers.get(attractionPositionInMainList).setVisible(true);
                }
                if(attractionMarkers.size() != 0) {
                    attractionMarkers.get(attractionPositionInMainList).showInfoWindow();
                }
            }

        }
    }

    /**
     * Returns the first attraction with an equal title, so duplicate titles resolve to the
     * earliest one. Returns -1 when none matches.
     */
    private int findAttractionInMainList(Attraction selectedAttraction) {

        int index = -1;
        for(int i = 0; i < attractions.size(); i++){
            if(selectedAttraction.getTitle().equals(attractions.get(i).getTitle())){
                 index = i;
                 break;
            }
        }

        return index;
    }

    /*
     * sets up Google Maps fragment to view once it is ready
     * sets camera position of map to Louisville, KY
     * Moves map to that camera position
     * Enables user's location if available
     * Creates the route polylines
     * Sets markers for each stop on the route
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap must be assigned before getJson and the update runnable run, since both end up
        // drawing on it.
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);

        CameraPosition louisvillePos = new CameraPosition.Builder()
                .target(LOUISVILLE)
                .zoom(15)
                .bearing(8)
                .build();

        // starts camera on Louisville and sets zoom level (~15 seems to be the best)
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(louisvillePos));
        // Insets the map controls and the camera center by 100 pixels from the top.
        mMap.setPadding(0,100,0,0);


        // enables "my location" if user's location can be retrieved
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Without either permission, the my-location layer stays off until
            // onRequestPermissionsResult turns it on.
            requestLocationPermissions();
        } else {
            mMap.setMyLocationEnabled(true);
        }

        // get JSON data for Attractions
        getJson();

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Route lines and any marker without a snippet are ignored.
                if (marker.getSnippet() != null) {

                    // split takes a regex, so the bar is escaped. Unescaped, it would match the
                    // empty string and split between every character.
                    String[] markerInfo = marker.getSnippet().split("\\|");

                    switch (markerInfo[0]){
                        // if the bus was clicked and current location is defined
                        case MARKER_BUS:

                            // if user can get location, make bus marker route closest stop
                            if(canGetLocation) {
                                // to make markers for closest stops (if closest stop was clicked first)
                                if(Integer.parseInt(markerInfo[1]) == FOURTH_STREET) {
                                    // The closest stop is updated before the info window is built,
                                    // because getInfoWindow prints the estimate for the route's
                                    // closest stop.
                                    fourthStreetRoute.updateClosestStopIndex(myLocation);
                                    if (!fourthStreetRoute.isClosestStopOnMap()) {
                                        fourthStreetRoute.highlightClosestStop(getResources());
                                    }
                                }else{
                                    mainMarketStreetRoute.updateClosestStopIndex(myLocation);
                                    if (!mainMarketStreetRoute.isClosestStopOnMap()) {
                                        mainMarketStreetRoute.highlightClosestStop(getResources());
                                    }
                                }
                            }else{
                                // reset closest stop index (if bus marker was clicked first
                                // before location can be retrieved)
                                fourthStreetRoute.setClosestStopIndex(-1);
                                // -1 makes printClosestStopInfo print the "Couldn't get your
                                // location" text instead of an estimate.
                                mainMarketStreetRoute.setClosestStopIndex(-1);
                            }
                            break;

                    }
                }
                // Returning false keeps the map's default handling, which centers on the marker
                // and opens its info window.
                return false;
            }
        });

        // The map calls getInfoWindow first and falls back to getInfoContents only when it returns
        // null. Buses and stops get a fully custom window; attractions get custom contents inside
        // the default frame.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View v = null;
                TextView stopTitle, stopEstimate;
                TextView busTitle, busEstimate;
                if (marker.getSnippet() != null) {
                    String[] markerInfo = marker.getSnippet().split("\\|");

                    switch (markerInfo[0]){
                        // if the bus was clicked and current location is defined
                        case MARKER_BUS:

                            v = inflater.inflate(R.layout.info_window_bus, null);

                            busTitle = (TextView) v.findViewById(R.id.bus_title);
                            busEstimate = (TextView) v.findViewById(R.id.bus_estimate);

                            if(Integer.parseInt(markerInfo[1]) == FOURTH_STREET) {
                                v.setBackgroundResource(R.drawable.fourth_street_info_window_background);
                                busTitle.setText("4th Street Circulator");
                                printClosestStopInfo(fourthStreetRoute, busEstimate);
                            }else{
                                v.setBackgroundResource(R.drawable.main_market_info_window_background);
                                busTitle.setText("Main/Market Street Circulator");
                                printClosestStopInfo(mainMarketStreetRoute, busEstimate);
                            }
                            break;
                        case MARKER_STOP:

                            v = inflater.inflate(R.layout.info_window_stop, null);

                            stopTitle = (TextView) v.findViewById(R.id.stop_title);
                            stopEstimate = (TextView) v.findViewById(R.id.stop_estimate);

                            // Bus and stop snippets are "kind|routeId|stopIndex", and the third
                            // field indexes the route's stop list.
                            int markerIndex = Integer.parseInt(markerInfo[2]);
                            long estimate;

                            boolean fourthBusesRunning = checkBusesRunning(fourthStreetRoute);
                            boolean mainMarketBusesRunning = checkBusesRunning(mainMarketStreetRoute);

                            if (Integer.parseInt(markerInfo[1]) == FOURTH_STREET) {
                                v.setBackgroundResource(R.drawable.fourth_street_info_window_background);
                                stopTitle.setText(fourthStreetRoute.getRouteStops().get(markerIndex).getStopName());
                                estimate = fourthStreetRoute.getRouteStops().get(markerIndex).getEstBusTime();
                            } else {
                                v.setBackgroundResource(R.drawable.main_market_info_window_background);
                                stopTitle.setText(mainMarketStreetRoute.getRouteStops().get(markerIndex).getStopName());
                                estimate = mainMarketStreetRoute.getRouteStops().get(markerIndex).getEstBusTime();
                            }

                            String localTime;
                            String stopEstimateText;

                            // The sentinel means no real-time estimate, so the stop's scheduled
                            // time at its current default index is shown instead.
                            if (estimate != DEFAULT_TIME_ESTIMATE) {

                                localTime = convertTimeStampToDate(estimate);

                                // military time conversion for user readable time
                                String modifiedTime = modifyTimeFromMilitary(localTime);

                                stopEstimateText = getResources().getString(R.string.arrival_estimate_label) + " " + modifiedTime;
                                stopEstimate.setText(stopEstimateText);

                            } else if (estimate == DEFAULT_TIME_ESTIMATE) {
                                String defaultTime;

                                if(Integer.parseInt(markerInfo[1]) == FOURTH_STREET) {
                                    // get default time for bus estimate (user readable)
                                    defaultTime = modifyTimeFromMilitary(fourthStreetRoute.getRouteStops().get(markerIndex).getDefaultStopTimes()
                                            .get(fourthStreetRoute.getRouteStops().get(markerIndex).getDefaultTimeCurrentIndex()));
                                }else{
                                    // get default time for bus estimate (user readable)
                                    defaultTime = modifyTimeFromMilitary(mainMarketStreetRoute.getRouteStops().get(markerIndex).getDefaultStopTimes()
                                            .get(mainMarketStreetRoute.getRouteStops().get(markerIndex).getDefaultTimeCurrentIndex()));

                                }
                                stopEstimateText = getResources().getString(R.string.arrival_estimate_label) + " " + defaultTime;
                                stopEstimate.setText(stopEstimateText);
                            }

                            // Runs after the estimate text is set, so outside service hours this
                            // message replaces any estimate.
                            if (Integer.parseInt(markerInfo[1]) == FOURTH_STREET) {
                                if (!fourthBusesRunning) {
                                    stopEstimateText = "This route's buses are not operating";
                                    stopEstimate.setText(stopEstimateText);
                                }
                            } else if (Integer.parseInt(markerInfo[1]) == MAIN_MARKET_STREET) {
                                if (!mainMarketBusesRunning) {
                                    stopEstimateText = "This route's buses are not operating";
                                    stopEstimate.setText(stopEstimateText);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View v = null;
                if (marker.getSnippet() != null) {
                    String[] markerInfo = marker.getSnippet().split("\\|");

                    // Attraction snippets carry the title in the second field.
                    if (markerInfo[0].equals(MARKER_ATTRACTION)) {
                        v = inflater.inflate(R.layout.info_window_attraction, null);
                        TextView attractionTitle = (TextView) v.findViewById(R.id.normal_window_attraction_title);
                        attractionTitle.setText(markerInfo[1]);
                    }
                }
                return v;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                if (marker.getSnippet() != null) {
                    String[] markerInfo = marker.getSnippet().split("\\|");

                    switch (markerInfo[0]){
                        // if the bus stop icon info window was clicked
                        case MARKER_STOP:

                            // if the fourth street stop info window was clicked
                            // and the clicked stop is the same as the closest stop
                            // remove highlight from closest stop
                            if(Integer.parseInt(markerInfo[1]) == FOURTH_STREET) {

                                if (Integer.parseInt(markerInfo[2]) == fourthStreetRoute.getClosestStopIndex()) {
                                    fourthStreetRoute.removeClosestStop(getResources());
                                }

                            }else{
                                // if the main/market street stop info window was clicked
                                // and the clicked stop is the same as the closest stop
                                // remove highlight from closest stop
                                if (Integer.parseInt(markerInfo[2]) == mainMarketStreetRoute.getClosestStopIndex()) {
                                    mainMarketStreetRoute.removeClosestStop(getResources());
                                }
                            }
                            break;
                        case MARKER_ATTRACTION:

                            final ScrollView attractionContainer = (ScrollView) findViewById(R.id.attraction_container);
                            final ImageView attractionImageView = (ImageView) findViewById(R.id.attraction_picture);
                            TextView attractionTitleView = (TextView) findViewById(R.id.attraction_name);
                            TextView attractionSummaryView = (TextView) findViewById(R.id.attraction_summary);
                            TextView attractionAddressView = (TextView) findViewById(R.id.attraction_address);
                            TextView attractionPhoneView = (TextView) findViewById(R.id.attraction_phone_number);
                            Button attractionCloseButton = (Button) findViewById(R.id.attraction_close_btn);

                            attractionCloseButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    attractionContainer.setVisibility(View.INVISIBLE);
                                    attractionContainerDisplayed = false;
                                }
                            });

                            // The Glide listeners below hide it again once the image or its error
                            // drawable is ready.
                            attractionProgressBar.setVisibility(View.VISIBLE);

                            // getJson stores a single space for a missing field. " " here means no
                            // image, so the bundled logo is loaded instead.
                            if(!markerInfo[6].equals(" ")) {

                                Glide.with(MapsActivity.this).load(markerInfo[6]).
                                        error(R.drawable.art_zerobus_logo).
                                        listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                attractionProgressBar.setVisibility(View.GONE);
                                                // Returning false lets Glide still place the error
                                                // drawable into the view.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                attractionProgressBar.setVisibility(View.GONE);
                                                return false;
                                            }
                                        }).
                                        crossFade(1500).into(attractionImageView);
                            }else{
                                Glide.with(MapsActivity.this).load(R.drawable.art_zerobus_logo).
                                listener(new RequestListener<Integer, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        attractionProgressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).
                                crossFade(1500).into(attractionImageView);
                            }

                            // Field order matches the snippet built in drawAttractions: title,
                            // summary, address, phone, website, image URL.
                            attractionTitleView.setText(markerInfo[1]);
                            attractionSummaryView.setText(markerInfo[2]);
                            final String addressText = markerInfo[3];
                            attractionAddressView.setText(addressText);
                            attractionPhoneView.setText(markerInfo[4]);

                            final LinearLayout attractionWebsiteContainer = (LinearLayout) findViewById(R.id.attraction_website_button_container);
                            TextView attractionWebsiteView = (TextView) findViewById(R.id.attraction_website_link);

                            final String attractionWebsiteString = markerInfo[5];
                            // Only values containing "http" become a link; a single space stands
                            // for no website.
                            if(!attractionWebsiteString.equals(" ") && attractionWebsiteString.contains("http")){
                                attractionWebsiteView.setText(attractionWebsiteString);
                                attractionWebsiteContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(attractionWebsiteString));
                                        startActivity(browserIntent);
                                    }
                                });

                            }else{
                                attractionWebsiteContainer.setClickable(false);
                                attractionWebsiteView.setText("None");
                            }

                            final LinearLayout attractionCallContainer = (LinearLayout)findViewById(R.id.attraction_call_button_container);
                            if(!markerInfo[4].equals(" ")) {

                                // parsePhoneNumber keeps the first three digit groups and drops
                                // the separators.
                                final String attractionPhoneString = parsePhoneNumber(markerInfo[4]);
                                final String attractionPhoneIntentString = "tel:" + attractionPhoneString;

                                attractionCallContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse(attractionPhoneIntentString.trim()));

                                        // Without CALL_PHONE the tap only asks for the permission.
                                        // The call is not placed after a grant and needs another
                                        // tap.
                                        if (ActivityCompat.checkSelfPermission(MapsActivity.this, android.Manifest.permission.CALL_PHONE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            requestCallPermissions();
                                        } else {
                                            startActivity(callIntent);
                                        }
                                    }
                                });

                            }else{
                                attractionCallContainer.setClickable(false);
                                attractionPhoneView.setText("None");
                            }

                            attractionContainer.setVisibility(View.VISIBLE);
                            attractionContainerDisplayed = true;

                            // setChecked(false) fires onCheckedChanged, which hides the
                            // closest-stops panel while the attraction panel is open.
                            if(closestStopsViewOnMap) {
                                switchClosestStops.setChecked(false);
                                closestStopsViewOnMap = false;
                            }


                            break;
                        default:
                            break;


                    }
                }
            }
        });

        // draw bus markers for buses currently running
        fourthStreetRoute.drawInitialRouteBuses(mMap, getResources(), true);
        // Bus markers come from busObjects as it stands now, which is often still empty at this
        // point.
        mainMarketStreetRoute.drawInitialRouteBuses(mMap, getResources(), true);

        // draw both routes
        fourthStreetRoute.drawRoute(mMap, getResources());
        // The update runnable starts only after routes and bus markers exist, since it moves and
        // redraws them.
        mainMarketStreetRoute.drawRoute(mMap, getResources());

        // start an updating handler for real-time bus information
        handler.postDelayed(realTimeBusUpdates, 2000);

    }

    /*
     * Reads in all the lines from the "shapes.txt" file and separates each part of each line
     * Sees if the line matches the given shape_id. If so, creates a new RoutePoint object.
     * Adds each new RoutePoint object to the ArrayList of RoutePoints for the route
     * @params: routeNum = int representing the route line (FOURTH_STREET or MAIN_MARKET_STREET)
     * @returns: an ArrayList of RoutePoint objects for the given route
     */
    private ArrayList<RoutePoint> loadRoutePoints(int routeNum) {

        // Returns an empty list when shapes.txt cannot be read. The file's line order gives the
        // order of points along the route.
        ArrayList<RoutePoint> routePoints = new ArrayList<>();
        RoutePoint routePoint;

        try {
            BufferedReader reader;
            String inputLine;
            String[] input;
            int shapeId;


            // Only lines whose first column equals this id are kept.
            if (routeNum == FOURTH_STREET) {
                shapeId = 63287;
            } else {
                shapeId = 63632;
            }

            reader = new BufferedReader(new InputStreamReader(getAssets().open("shapes.txt")));

            while ((inputLine = reader.readLine()) != null) {


                input = inputLine.split(",");

                // Every line must start with an integer and hold at least three comma-separated
                // columns; only IOException is caught here.
                if (Integer.parseInt(input[0]) == shapeId) {
                    routePoint = new RoutePoint(Double.parseDouble(input[1]),
                            Double.parseDouble(input[2]), Integer.parseInt(input[0]));
                    routePoints.add(routePoint);

                }


            }

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return routePoints;
    }

    /*
     * Reads in all the lines from the "stops.txt" file and separates each part of each line
     * Sees if the line matches the given route id. If so, creates a new Stop object.
     * Adds each new Stop object to the ArrayList of Stops for the route
     * @params: routeNum = int representing the route number (FOURTH_STREET or MAIN_MARKET_STREET)
     * @returns: an ArrayList of Stop objects for the given route number
     */
    private ArrayList<Stop> loadStops(int routeNum) {

        int routeId;
        ArrayList<Stop> routeStops = new ArrayList<>();
        Stop routeStop;

        if (routeNum == FOURTH_STREET) {
            routeId = FOURTH_STREET;
        } else {
            routeId = MAIN_MARKET_STREET;
        }
        try {
            BufferedReader reader;
            String inputLine;
            String[] input;

            reader = new BufferedReader(new InputStreamReader(getAssets().open("stops.txt")));

            while ((inputLine = reader.readLine()) != null) {


                input = inputLine.split(",");

                // Every line needs an integer first column and at least seven columns; only
                // IOException is caught here.
                if (Integer.parseInt(input[0]) == routeId) {
                    routeStop = new Stop(Integer.parseInt(input[0]), input[1],
                            Double.parseDouble(input[5]), Double.parseDouble(input[6]),
                            input[3]);
                    routeStops.add(routeStop);
                    // The same Stop object goes into both lists, so estimates GtfsTask writes
                    // through allBusStops show up in the route's stops.
                    allBusStops.add(routeStop);

                }


            }

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return routeStops;

    }

    /*
     * Gets users location (last known location)
     * Updates location as it changes
     */
    private void initializeLocationManager() {

        // Either permission is enough; the request goes out only when both are missing.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestLocationPermissions();
        } else {
            try {
                locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

                // getting GPS status
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // canGetLocation means a provider is on, not that a fix exists, so myLocation may
                // still be null.
                if (isGPSEnabled || isNetworkEnabled) {
                    this.canGetLocation = true;
                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        // Updates come at most every 10 s, with no minimum distance, and all go to
                        // onLocationChanged. The network provider is read first and GPS after it,
                        // so a GPS last-known fix overrides the network one.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_FOR_UPDATES, this);

                        if (locationManager != null) {
                            myLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        }
                    }
                    // if GPS Enabled get lat/long using GPS Services
                    if (isGPSEnabled) {

                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_FOR_UPDATES, this);

                        if (locationManager != null) {
                            Location gpsLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            // A missing GPS fix keeps the network location rather than clearing
                            // it.
                            if (gpsLocation != null) {
                                myLocation = gpsLocation;
                            }


                        }
                    }
                } else {
                    // With no provider on, bus clicks and the closest-stops switch set the closest
                    // stop index to -1.
                    this.canGetLocation = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Updates the user's location as it changes
     * @params: the Location object found by initializeLocationManager()
     */
    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The route switches and the attraction switch are matched by id. The closest-stops switch
        // falls to default, being the only other view registered with this listener.
        switch (buttonView.getId()){

            case R.id.switch_mainMarketStreet:

                // turns on Main/Market street route from the overflow menu
                if (isChecked) {

                    // Drawing only when the route is absent or hidden keeps a second copy off the
                    // map.
                    if (!mainMarketStreetRoute.isOnMap() || !mainMarketStreetRoute.isVisible()) {
                        mainMarketStreetRoute.drawRoute(mMap, getResources());
                    }

                    // turns off route and closest stop markers for Main/Market Street route
                    // from the overflow menu
                } else {

                    if (mainMarketStreetRoute.isVisible() && mainMarketStreetRoute.isOnMap()) {
                        mainMarketStreetRoute.removeRoute();
                    }

                }
                break;

            case R.id.switch_fourthStreet:

                // turns on 4th Street route from the overflow menu
                if (isChecked) {

                    if (!fourthStreetRoute.isOnMap() || !fourthStreetRoute.isVisible()) {
                        fourthStreetRoute.drawRoute(mMap, getResources());
                    }

                    // turns off route and closest stop markers for 4th Street route
                    // from the overflow menu
                } else {

                    if (fourthStreetRoute.isVisible() && fourthStreetRoute.isOnMap()) {
                        fourthStreetRoute.removeRoute();
                    }

                }
                break;

            case R.id.switch_attractions:
                if (isChecked){
                    // Nothing happens when the attraction markers are already on the map and
                    // shown.
                    if(!attractionsOnMap || !attractionsVisible){

                        // Set before the dialog so that onActivityResult, onStop and onDestroy
                        // remove the zoom runnable. The runnable itself starts only when a dialog
                        // button is pressed.
                        attractionRunnableRunning = true;
                        AlertDialog.Builder adb = new AlertDialog.Builder(this);

                        adb.setTitle("Attractions");
                        adb.setMessage("Zoom in or click zoom to view the attractions.");

                        adb.setPositiveButton("Zoom", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Zoom 17 is exactly the threshold in shouldShowAttractions, so
                                // the runnable shows the markers once the animation ends.
                                CameraPosition zoomPosition = new CameraPosition.Builder()
                                        .target(mMap.getCameraPosition().target)
                                        .zoom((float) 17)
                                        .bearing(8)
                                        .build();

                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(zoomPosition));

                                handler.post(displayAttractionsAtRightZoomLevel);
                            }
                        });
                        adb.setNegativeButton("Don't Zoom", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.post(displayAttractionsAtRightZoomLevel);
                            }
                        });
                        AlertDialog ad = adb.create();
                        ad.show();

                    }

                }else{
                    // Markers are hidden, not removed, so drawAttractions can show them again
                    // without rebuilding them.
                    removeAttractions();
                    attractionRunnableRunning = false;
                    handler.removeCallbacks(displayAttractionsAtRightZoomLevel);
                }

                break;

            default:

                // if checkbox is used to enable/disable closest stop markers
                if (isChecked) {

                    // sets closest stop index and highlights closest stops in routes
                    if (canGetLocation) {
                        fourthStreetRoute.updateClosestStopIndex(myLocation);
                        mainMarketStreetRoute.updateClosestStopIndex(myLocation);


                        // highlights closest stop markers on the map if they are not shown yet
                        if (!fourthStreetRoute.isClosestStopOnMap()) {
                            fourthStreetRoute.highlightClosestStop(getResources());
                        }

                        if (!mainMarketStreetRoute.isClosestStopOnMap()) {
                            mainMarketStreetRoute.highlightClosestStop(getResources());
                        }

                    } else {
                        // -1 makes printClosestStopInfo report that the location is unknown.
                        fourthStreetRoute.setClosestStopIndex(-1);
                        mainMarketStreetRoute.setClosestStopIndex(-1);
                    }

                    TextView fourthClosestStopEstimate = (TextView) findViewById(R.id.fourth_closest_stop_estimate);
                    TextView mainMarketClosestStopEstimate = (TextView) findViewById(R.id.main_market_closest_stop_estimate);

                    printClosestStopInfo(fourthStreetRoute, fourthClosestStopEstimate);
                    printClosestStopInfo(mainMarketStreetRoute, mainMarketClosestStopEstimate);

                    mapClosestStopsLayout.setVisibility(View.VISIBLE);
                    closestStopsViewOnMap = true;

                    // hides the closest stops view when unchecked
                } else {
                    mapClosestStopsLayout.setVisibility(View.INVISIBLE);
                }

        }
    }

    /*
     * Takes in time stamp (milliseconds) and converts it to a "HH:mm" time in the local time zone
     * @params: unixTime = number representing the time stamp
     * @returns: String that represents the time
     */
    private String convertTimeStampToDate(long unixTime) {

        // Uses the device time zone and the 24-hour "HH:mm" format. Locale.US keeps ASCII digits,
        // so Integer.parseInt can read the result back.
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        sdf.setTimeZone(tz);
        return sdf.format(new Date(unixTime));


    }

    /*
     * Takes in time String in military time and converts it to 12-hour time
     * @params: String to convert
     * @returns: String that represents time in 12-hour time
     */
    private String modifyTimeFromMilitary(String localTime) {
        // "13:05" becomes "1:05", "09:00" becomes "9:00", and "12:30" stays as it is. No AM/PM is
        // added. The hour may come padded or unpadded.
        String[] parts = localTime.split(":");
        int hour = Integer.parseInt(parts[0]);
        String modifiedTime;

        if (hour > 12) {
            hour -= 12;
        }

        modifiedTime = hour + ":" + parts[1];

        return modifiedTime;
    }

    /**
     * Pads only the minutes: (7, 5) gives "7:05" and (13, 30) gives "13:30". The hour stays
     * unpadded, which Integer.parseInt reads back the same way.
     */
    private String convertHourMinuteToTime(int hour, int minute) {

        String time;
        if (minute < 10) {
            time = hour + ":0" + minute;
        } else {
            time = hour + ":" + minute;
        }

        return time;


    }

    /**
     * Builds the scheduled times for one route: first the first stop's departures, then each later
     * stop from the stop before it. It appends to the lists, so it must run once per stop list.
     * The schedule is for the weekday at the moment of the call.
     */
    private void setStopDefaultTimes(Route route) {

        // get current time in system milliseconds
        long systemTimeMilliSeconds = System.currentTimeMillis();

        // create calendar object based on default timezone and locale
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();

        // create data formatter to display day of the week
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        sdf.setTimeZone(tz);
        // Locale.US makes the day name English, which the "Saturday" comparisons rely on. Sunday
        // falls into the weekday rows here, and checkBusesRunning reports no service on Sunday.
        String day = sdf.format(new Date(systemTimeMilliSeconds));

        int hour = 0;
        int minutes = 0;


        if (route.getRouteId() == FOURTH_STREET) {

            hour = 7;
            minutes = 0;

            // get scheduled times for the first stop of the route
            // (times based on 4th Street schedule for first stop)
            while (hour < 19) {
                // First-stop weekday headways are every 15 min from 7 to 11, every 12 from 11 to
                // 13, and every 18 from 13 to 19. On Saturday it is every 30 min from 10 to 18.
                // Example: ..., 10:45, 11:00, 11:12, ..., 12:48, 13:00, 13:18, ..., 18:42, then
                // 19:00 ends the loop.
                if (hour >= 7 && hour < 11 && !day.equals("Saturday")) {
                    route.getRouteStops().get(0).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    minutes += 15;
                } else if (hour >= 11 && hour < 13 && !day.equals("Saturday")) {
                    route.getRouteStops().get(0).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    minutes += 12;
                } else if (hour >= 13 && hour < 19 && !day.equals("Saturday")) {
                    route.getRouteStops().get(0).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    minutes += 18;
                } else if (hour >= 10 && hour < 18 && day.equals("Saturday")) {
                    route.getRouteStops().get(0).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    minutes += 30;
                } else {
                    // An hour outside every row is skipped whole and the minutes are kept. This is
                    // what moves the Saturday loop from 7 up to 10:00.
                    hour += 1;
                }

                // Carry into the next hour: 10:45 plus 15 gives 60 minutes, which becomes 11:00.
                if (minutes >= 60) {
                    minutes -= 60;
                    hour++;
                }
            }


            // use first stop default time (hitting first stop on time)
            // to estimate times for later stops
            // 1 or 2 mins added to estimate time between stops
            String[] previousTimeParts;
            // Reads through fourthStreetRoute while writing to route, so it is only right when
            // route is that same object. Each later stop gets the previous stop's time plus 1 min
            // (weekdays before 13) or plus 2 min (weekdays from 13, and Saturday). For example,
            // 13:00 at the first stop gives 13:02, then 13:04. A time that falls in no row is
            // dropped, so a trip can vanish from later stops: 18:58 plus 2 gives 19:00, and 19:00
            // has no row.
            for (int i = 1; i < fourthStreetRoute.getRouteStops().size(); i++) {
                for (int count = 0; count < fourthStreetRoute.getRouteStops().get(i - 1).getDefaultStopTimes().size(); count++) {
                    previousTimeParts = fourthStreetRoute.getRouteStops().get(i - 1).getDefaultStopTimes().get(count).split(":");

                    hour = Integer.parseInt(previousTimeParts[0]);
                    minutes = Integer.parseInt(previousTimeParts[1]);
                    if (hour >= 7 && hour < 11 && !day.equals("Saturday")) {
                        minutes += 1;
                        if (minutes >= 60) {
                            minutes -= 60;
                            hour++;
                        }
                        route.getRouteStops().get(i).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    } else if (hour >= 11 && hour < 13 && !day.equals("Saturday")) {
                        minutes += 1;
                        if (minutes >= 60) {
                            minutes -= 60;
                            hour++;
                        }
                        route.getRouteStops().get(i).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    } else if ((hour >= 13 && hour < 19 && !day.equals("Saturday")) ||
                            (hour >= 10 && hour < 18 && day.equals("Saturday"))) {
                        minutes += 2;
                        if (minutes >= 60) {
                            minutes -= 60;
                            hour++;
                        }
                        route.getRouteStops().get(i).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    }
                }
            }

        } else if (route.getRouteId() == MAIN_MARKET_STREET) {

            hour = 6;
            minutes = 0;

            // get scheduled times for the first stop of the route (times based on Main/Market schedule)
            while (hour < 20) {
                // Route 77 weekday headways are every 15 min in 6–7, 9–12, 14–16 and 18–20, and
                // every 10 min in 7–9, 12–14 and 16–18. On Saturday it is every 30 min from 10 to
                // 18. Example: 6:45, 7:00, 7:10, ..., 8:50, 9:00, 9:15.
                if (((hour >= 6 && hour < 7) || (hour >= 9 && hour < 12) ||
                        (hour >= 14 && hour < 16) || (hour >= 18 && hour < 20)) && !day.equals("Saturday")) {

                    route.getRouteStops().get(0).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    minutes += 15;
                } else if (((hour >= 7 && hour < 9) || (hour >= 12 && hour < 14) ||
                        (hour >= 16 && hour < 18)) && !day.equals("Saturday")) {

                    route.getRouteStops().get(0).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    minutes += 10;
                } else if (hour >= 10 && hour < 18 && day.equals("Saturday")) {

                    route.getRouteStops().get(0).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    minutes += 30;
                } else {
                    hour += 1;
                }

                if (minutes >= 60) {
                    minutes -= 60;
                    hour++;
                }
            }


            // use first stop default time (hitting first stop on time)
            // to estimate times for later stops
            // 1 or 2 mins added to estimate time between stops
            String[] previousTimeParts;
            // Same derivation for route 77: plus 1 min on weekdays and plus 2 min on Saturday,
            // with times outside every row dropped. It reads through mainMarketStreetRoute, so
            // route must be that object.
            for (int i = 1; i < mainMarketStreetRoute.getRouteStops().size(); i++) {
                for (int count = 0; count < mainMarketStreetRoute.getRouteStops().get(i - 1).getDefaultStopTimes().size(); count++) {
                    previousTimeParts = mainMarketStreetRoute.getRouteStops().get(i - 1).getDefaultStopTimes().get(count).split(":");

                    hour = Integer.parseInt(previousTimeParts[0]);
                    minutes = Integer.parseInt(previousTimeParts[1]);
                    if (((hour >= 6 && hour < 7) || (hour >= 9 && hour < 12) ||
                            (hour >= 14 && hour < 16) || (hour >= 18 && hour < 20)) && !day.equals("Saturday")) {
                        minutes += 1;
                        if (minutes >= 60) {
                            minutes -= 60;
                            hour++;
                        }
                        route.getRouteStops().get(i).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    } else if (((hour >= 7 && hour < 9) || (hour >= 12 && hour < 14) ||
                            (hour >= 16 && hour < 18)) && !day.equals("Saturday")) {
                        minutes += 1;
                        if (minutes >= 60) {
                            minutes -= 60;
                            hour++;
                        }
                        route.getRouteStops().get(i).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    } else if (hour >= 10 && hour < 18 && day.equals("Saturday")) {
                        minutes += 2;
                        if (minutes >= 60) {
                            minutes -= 60;
                            hour++;
                        }
                        route.getRouteStops().get(i).getDefaultStopTimes().add(convertHourMinuteToTime(hour, minutes));
                    }
                }
            }
        }

    }

    /**
     * Moves each stop's index to the first scheduled time not yet past. At 13:05 with times 13:00
     * and 13:18, the index ends on 13:18. Each stop needs at least one scheduled time, because get
     * on an empty list throws. The loop also ends when the Stop reports the end of its times.
     */
    private void setInitialDefaultTimeIndices(ArrayList<Stop> routeStops) {

        for (int i = 0; i < routeStops.size(); i++) {
            routeStops.get(i).setDefaultTimeCurrentIndex(0);
            routeStops.get(i).setEndOfDefaultTimes(false);
            while (checkIncrementDefaultTime(routeStops.get(i).getDefaultStopTimes().get(routeStops.get(i).getDefaultTimeCurrentIndex())) && !routeStops.get(i).getEndOfDefaultTimes()) {

                // move forward default time indices to current time
                routeStops.get(i).incrementDefaultTimeCurrentIndex();
            }

        }


    }

    /**
     * Advances at most one step per call. It runs every 15 s and first-stop times are at least 10
     * min apart, so one step keeps up. After a stop in updates, onRestart runs the full catch-up
     * instead.
     */
    private void updateDefaultTimeIndices(ArrayList<Stop> routeStops) {

        for (int i = 0; i < routeStops.size(); i++) {
            if (checkIncrementDefaultTime(routeStops.get(i).getDefaultStopTimes().get(routeStops.get(i).getDefaultTimeCurrentIndex())) && !routeStops.get(i).getEndOfDefaultTimes()) {

                // move forward default time index once the current default time has passed
                routeStops.get(i).incrementDefaultTimeCurrentIndex();
            }

        }


    }

    /**
     * True when the stop time lies strictly before the current minute. At 13:05, "13:04" and
     * "12:59" count as past, while "13:05" and "14:00" do not. Only hours and minutes are
     * compared, with no date.
     */
    private boolean checkIncrementDefaultTime(String stopTime) {

        String[] defaultTimeParts;
        String[] actualTimeParts;

        int defaultTimeHour;
        int defaultTimeMinutes;
        int actualTimeHour;
        int actualTimeMinutes;

        long actualTime = System.currentTimeMillis();
        actualTimeParts = convertTimeStampToDate(actualTime).split(":");

        actualTimeHour = Integer.parseInt(actualTimeParts[0]);
        actualTimeMinutes = Integer.parseInt(actualTimeParts[1]);

        defaultTimeParts = stopTime.split(":");
        defaultTimeHour = Integer.parseInt(defaultTimeParts[0]);
        defaultTimeMinutes = Integer.parseInt(defaultTimeParts[1]);

        return ((defaultTimeHour <= actualTimeHour) && (defaultTimeHour < actualTimeHour || defaultTimeMinutes < actualTimeMinutes));

    }


    /*
     * Prints the estimated bus arrival time at the closest stop on the given route
     * Writes the output to the given TextView
     * @params: route = Route object
     */
    private void printClosestStopInfo(Route route, TextView estimateView) {
        String outText;
        boolean routeBusesRunning = checkBusesRunning(route);

        if (routeBusesRunning) {
            String outputTime = null;

            // A real-time estimate is used only with a known location; otherwise the scheduled time
            // at the stop's current default index is shown.
            if (route.getClosestStopIndex() != -1 && myLocation != null && route.getRouteStops().get(route.getClosestStopIndex()).getEstBusTime() != DEFAULT_TIME_ESTIMATE) {
                String realTimeTime = convertTimeStampToDate(route.getRouteStops().get(route.getClosestStopIndex()).getEstBusTime());
                outputTime = modifyTimeFromMilitary(realTimeTime);
            } else if (route.getClosestStopIndex() != -1) {
                String defaultTime = modifyTimeFromMilitary(route.getRouteStops().get(route.getClosestStopIndex()).getDefaultStopTimes()
                        .get(route.getRouteStops().get(route.getClosestStopIndex()).getDefaultTimeCurrentIndex()));
                outputTime = defaultTime;
            }

            if (outputTime != null) {
                outText = "The next bus will be arriving at " + route.getRouteStops().get(route.getClosestStopIndex()).getStopName() + " at approximately " + outputTime;

                estimateView.setText(outText);
            } else {
                outText = "Couldn't get your location: Can't find closest stop";

                estimateView.setText(outText);
            }
        } else {
            outText = "This route's buses are not operating";

            estimateView.setText(outText);
        }
    }

    /*
     * Checks if buses of the given route are running given the day of the week and the hour
     * @params: route = Route object
     * @returns: true if the route's buses are running
     */
    private boolean checkBusesRunning(Route route) {

        // determine service hours (the first time the bus starts for the first stop)
        long systemTimeMilliSeconds = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEEE", Locale.US);
        SimpleDateFormat hourOfDay = new SimpleDateFormat("H", Locale.US);
        dayOfWeek.setTimeZone(tz);
        hourOfDay.setTimeZone(tz);
        String day = dayOfWeek.format(new Date(systemTimeMilliSeconds));
        int hour = Integer.parseInt(hourOfDay.format(new Date(systemTimeMilliSeconds)));

        // No service on Sunday. On Saturday both routes run from 10 to 18. On weekdays route 1
        // runs from 7 to 19 and route 77 from 6 to 20. hour is 0–23 in the device time zone, and
        // these bounds match the rows in setStopDefaultTimes. Any other route id counts as running
        // on weekdays.
        switch (day){
            case "Sunday":
                return false;
            case "Saturday":
                if(hour < 10 || hour >= 18){
                    return false;
                }
                break;
            default:
                if(route.getRouteId() == FOURTH_STREET) {
                    if (hour < 7 || hour >= 19) {
                        return false;
                    }
                }else if(route.getRouteId() == MAIN_MARKET_STREET){
                    if (hour < 6 || hour >= 20) {
                        return false;
                    }
                }
                break;

        }
        return true;

    }


    /**
     * Returns true after rebuilding, so callers skip updateBuses for this tick.
     */
    private boolean checkResetBuses() {

        // number of drawn bus markers differs from the number of running buses
        if ((fourthStreetRoute.getRouteBusMarkers().size() +
                mainMarketStreetRoute.getRouteBusMarkers().size()) != busObjects.size()) {

            // remove buses from maps
            fourthStreetRoute.clearBuses();
            mainMarketStreetRoute.clearBuses();

            // create a new array list of buses with correct info
            fourthStreetRoute.setRouteBuses(busObjects);
            mainMarketStreetRoute.setRouteBuses(busObjects);

            // draw buses
            if (fourthStreetRoute.isOnMap() && fourthStreetRoute.isVisible()) {
                fourthStreetRoute.drawInitialRouteBuses(mMap, getResources(), true);
            } else if (fourthStreetRoute.isOnMap() && !fourthStreetRoute.isVisible()) {
                fourthStreetRoute.drawInitialRouteBuses(mMap, getResources(), false);
            }

            if (mainMarketStreetRoute.isOnMap() && mainMarketStreetRoute.isVisible()) {
                mainMarketStreetRoute.drawInitialRouteBuses(mMap, getResources(), true);
            } else if (mainMarketStreetRoute.isOnMap() && !mainMarketStreetRoute.isVisible()) {
                mainMarketStreetRoute.drawInitialRouteBuses(mMap, getResources(), false);
            }

            return true;

        }
        return false;

    }

    /**
     * True once the last stop's estimate is before now. A route still holding the sentinel 1000
     * always returns true, so the reset runs on every tick until estimates arrive. The route needs
     * at least one stop; with none, index -1 throws.
     */
    private boolean checkResetRealBusTimes(Route route) {

        long systemTimeMilliSeconds = System.currentTimeMillis();

        int maxStopIndex = route.getRouteStops().size() - 1;

        if (route.getRouteStops().get(maxStopIndex).getEstBusTime() < systemTimeMilliSeconds) {
            return true;
        }

        return false;


    }

    /**
     * Has two uses. When markers exist but are hidden, it only shows them. Otherwise it creates
     * one hidden marker per attraction and leaves showing them to the zoom runnable.
     */
    private void drawAttractions(){

        if(attractionsOnMap && !attractionsVisible && attractionMarkers.size() > 0){
            for(int i = 0; i < attractionMarkers.size(); i++){
                // display markers
                attractionMarkers.get(i).setVisible(true);
            }
            attractionsVisible = true;
        }else {
            for (int i = 0; i < attractions.size(); i++) {

                // Snippet fields are: 0 kind, 1 title, 2 summary, 3 address, 4 phone, 5 website, 6
                // image URL, 7 the attraction itself. The info-window code reads fields 1–6 by
                // position, so none of these values may contain '|'.
                MarkerOptions attractionMarkerOptions = new MarkerOptions()
                        .position(new LatLng(attractions.get(i).getLatitude(), attractions.get(i).getLongitude()))
                        .title(attractions.get(i).getTitle())
                        .snippet(MARKER_ATTRACTION + "|" + attractions.get(i).getTitle() + "|" +
                                attractions.get(i).getSummary() + "|" + attractions.get(i).getAddress()
                                + "|" + attractions.get(i).getPhone() + "|" + attractions.get(i).getWebsite() + "|" +
                                attractions.get(i).getImageUrl() + "|" + attractions.get(i))
                        .visible(false);

                Marker attractionMarker = mMap.addMarker(attractionMarkerOptions);

                Bitmap unscaledAttractionIcon, scaledAttractionIcon;
                DisplayMetrics metrics = this.getResources().getDisplayMetrics();

                // scale the attraction icon based on screen density
                if (metrics.densityDpi >= 280 && metrics.densityDpi < 400) {
                    // Icon size by density: 280–399 dpi gives 15, 400–559 gives 20, and everything
                    // else, including below 280, gives 30.
                    unscaledAttractionIcon = ScalingUtilities.decodeResource(getResources(),
                            R.drawable.art_marker_icon, 15, 15, ScalingUtilities.ScalingLogic.FIT);
                    scaledAttractionIcon = ScalingUtilities.createScaledBitmap(unscaledAttractionIcon,
                            15, 15, ScalingUtilities.ScalingLogic.FIT);
                } else if (metrics.densityDpi >= 400 && metrics.densityDpi < 560) {
                    unscaledAttractionIcon = ScalingUtilities.decodeResource(getResources(),
                            R.drawable.art_marker_icon, 20, 20, ScalingUtilities.ScalingLogic.FIT);
                    scaledAttractionIcon = ScalingUtilities.createScaledBitmap(unscaledAttractionIcon,
                            20, 20, ScalingUtilities.ScalingLogic.FIT);
                } else {
                    unscaledAttractionIcon = ScalingUtilities.decodeResource(getResources(),
                            R.drawable.art_marker_icon, 30, 30, ScalingUtilities.ScalingLogic.FIT);
                    scaledAttractionIcon = ScalingUtilities.createScaledBitmap(unscaledAttractionIcon,
                            30, 30, ScalingUtilities.ScalingLogic.FIT);
                }
                attractionMarker.setIcon
                        (BitmapDescriptorFactory.fromBitmap(scaledAttractionIcon));

                // Added in the same order as attractions, which onActivityResult relies on to find
                // a marker from an attraction's index.
                attractionMarkers.add(attractionMarker);
            }

            attractionsOnMap = true;
            attractionsVisible = false;
        }
    }

    private void removeAttractions(){

        for(int i = 0; i < attractionMarkers.size(); i++){

            attractionMarkers.get(i).setVisible(false);
        }
        attractionsVisible = false;
    }

    /**
     * "(123) 456-7890" becomes "123-456-7890", which splits into three groups and gives
     * "1234567890". "123.456.7890", "123-456-7890" and "123 456 7890" give the same result. At
     * least three groups are needed, and any groups after the third are dropped.
     */
    private String parsePhoneNumber(String phoneNumber){

        String[] parts;
        if(phoneNumber.startsWith("(")){
            String newNumber = phoneNumber.replace("(", "");
            newNumber = newNumber.replace(")", "");
            newNumber = newNumber.replace(" ", "-");
            parts = newNumber.split("-");
        }else{
            parts = phoneNumber.split("[.\\- ]");
        }
        String finalNumberString = parts[0] + parts[1] + parts[2];

        return finalNumberString;

    }

    private boolean shouldShowAttractions(){

        // 17 matches the zoom used by the attraction dialog's Zoom button.
        return (mMap.getCameraPosition().zoom >= 17);
    }

    /**
     * Called from onMapReady and from the update runnable, so mMap is set when the callback draws
     * markers. Each success appends to attractions and replaces the category lists.
     */
    private void getJson(){

        String attractionQuery = "http://services1.arcgis.com/556LLCvvwxojSpKj/ArcGIS/rest/services/ZeroBus_Attractions/FeatureServer/0/query?where=FID+BETWEEN+0+AND+1000&outFields=*&returnGeometry=false&f=pjson";
        Ion.with(this)
                .load(attractionQuery)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On failure nothing changes and attractionJsonRetrieved stays false, so
                        // the update runnable asks again.
                        if (result != null) {

                            JsonArray featuresArray = result.getAsJsonArray("features");
                            JsonElement attractionElement;
                            JsonObject attractionObj;
                            JsonObject attractionAttributes;
                            JsonPrimitive attractionNamePrimitive;
                            JsonPrimitive attractionAddressPrimitive;
                            JsonPrimitive attractionPhonePrimitive;
                            JsonPrimitive attractionWebsitePrimitive;
                            JsonPrimitive attractionLatitudePrimitive;
                            JsonPrimitive attractionLongitudePrimitive;
                            JsonPrimitive attractionImageUrlPrimitive;
                            JsonPrimitive attractionSummaryPrimitive;
                            JsonPrimitive attractionCategoryPrimitive;

                            ArrayList<Attraction> attractionsRestaurantsBars = new ArrayList<>();
                            ArrayList<Attraction> attractionsShopsBoutiques = new ArrayList<>();
                            ArrayList<Attraction> attractionsHotels = new ArrayList<>();
                            ArrayList<Attraction> attractionsArtGalleries = new ArrayList<>();
                            ArrayList<Attraction> attractionsEntertainmentOther= new ArrayList<>();

                            String attractionName, attractionAddress, attractionPhone, attractionWebsite;
                            String attractionSummary, attractionImageUrl, attractionCategory;
                            double attractionLatitude, attractionLongitude;
                            for (int i = 0; i < featuresArray.size(); i++) {

                                attractionElement = featuresArray.get(i);
                                attractionObj = attractionElement.getAsJsonObject();
                                attractionAttributes = attractionObj.getAsJsonObject("attributes");

                                // Name, Lat and Lon must be present. The other keys must exist but
                                // may hold JSON null, which becomes a single space; the click
                                // handlers treat " " as missing.
                                attractionNamePrimitive = attractionAttributes.getAsJsonPrimitive("Name");
                                attractionName = attractionNamePrimitive.getAsString();

                                attractionAddress = " ";
                                if(!attractionAttributes.get("Address").isJsonNull()) {
                                    attractionAddressPrimitive = attractionAttributes.getAsJsonPrimitive("Address");
                                    attractionAddress = attractionAddressPrimitive.getAsString();
                                }

                                attractionPhone = " ";
                                if(!attractionAttributes.get("Phone").isJsonNull()) {
                                    attractionPhonePrimitive = attractionAttributes.getAsJsonPrimitive("Phone");
                                    attractionPhone = attractionPhonePrimitive.getAsString();
                                }

                                attractionWebsite = " ";
                                if(!attractionAttributes.get("Website").isJsonNull()) {
                                    attractionWebsitePrimitive = attractionAttributes.getAsJsonPrimitive("Website");
                                    attractionWebsite = attractionWebsitePrimitive.getAsString();
                                }

                                attractionLatitudePrimitive = attractionAttributes.getAsJsonPrimitive("Lat");
                                attractionLatitude = attractionLatitudePrimitive.getAsDouble();

                                attractionLongitudePrimitive = attractionAttributes.getAsJsonPrimitive("Lon");
                                attractionLongitude = attractionLongitudePrimitive.getAsDouble();

                                attractionSummary = " ";
                                if(!attractionAttributes.get("About").isJsonNull()) {
                                    attractionSummaryPrimitive = attractionAttributes.getAsJsonPrimitive("About");
                                    attractionSummary = attractionSummaryPrimitive.getAsString();
                                }

                                attractionImageUrl = " ";
                                if(!attractionAttributes.get("Image").isJsonNull()) {
                                    attractionImageUrlPrimitive = attractionAttributes.getAsJsonPrimitive("Image");
                                    attractionImageUrl = attractionImageUrlPrimitive.getAsString();
                                }

                                attractionCategory = " ";
                                if(!attractionAttributes.get("Category").isJsonNull()) {
                                    attractionCategoryPrimitive = attractionAttributes.getAsJsonPrimitive("Category");
                                    attractionCategory = attractionCategoryPrimitive.getAsString();
                                }

                                Attraction newAttraction = new Attraction(attractionName,
                                        attractionLatitude, attractionLongitude, attractionSummary,
                                        attractionPhone, attractionWebsite, attractionAddress,
                                        attractionImageUrl, attractionCategory);



                                attractions.add(newAttraction);

                                // Any other or missing category goes to Entertainment/Other.
                                switch (attractionCategory){
                                    case "Restaurants/Bars":
                                        attractionsRestaurantsBars.add(newAttraction);
                                        break;
                                    case "Shops/Boutiques":
                                        attractionsShopsBoutiques.add(newAttraction);
                                        break;
                                    case "Art Galleries":
                                        attractionsArtGalleries.add(newAttraction);
                                        break;
                                    case "Hotels":
                                        attractionsHotels.add(newAttraction);
                                        break;
                                    default:
                                        attractionsEntertainmentOther.add(newAttraction);
                                        break;
                                }


                            }

                            // Sorted by Attraction's natural order. Positions returned from
                            // AttractionListActivity refer to these sorted lists.
                            Collections.sort(attractionsRestaurantsBars);
                            Collections.sort(attractionsShopsBoutiques);
                            Collections.sort(attractionsArtGalleries);
                            Collections.sort(attractionsHotels);
                            Collections.sort(attractionsEntertainmentOther);


                            // Keys must match the strings used by the category click listeners in
                            // onCreate.
                            attractionsByCategory.put("Restaurants/Bars", attractionsRestaurantsBars);
                            attractionsByCategory.put("Shops/Boutiques", attractionsShopsBoutiques);
                            attractionsByCategory.put("Art Galleries", attractionsArtGalleries);
                            attractionsByCategory.put("Hotels", attractionsHotels);
                            attractionsByCategory.put("Entertainment/Other", attractionsEntertainmentOther);


                            attractionJsonRetrieved = true;

                            // Creates the markers hidden; the zoom runnable shows them.
                            drawAttractions();
                        } else if(e != null){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open attraction panel, and only leaves the activity when none is
        // open.
        if(attractionContainerDisplayed){
            ScrollView attractionContainer = (ScrollView) findViewById(R.id.attraction_container);
            attractionContainer.setVisibility(View.INVISIBLE);
            attractionContainerDisplayed = false;
        }else {
            super.onBackPressed();

        }
    }

    /*
     * onResume() called when the user comes back to the app (using recent apps button)
     */
    @Override
    protected void onResume() {
        super.onResume();

        // if user never denied location permissions request
        if(!locationPermissionsDenied) {
            initializeLocationManager();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Polling was stopped in onStop, so the scheduled-time indices are caught up fully before
        // the runnable resumes single steps.
        setInitialDefaultTimeIndices(allBusStops);

        // start an updating handler for real-time bus information
        handler.post(realTimeBusUpdates);
        if(attractionRunnableRunning) {
            handler.post(displayAttractionsAtRightZoomLevel);
        }

    }

    /*
     * Stops updates when the app is ending
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Has no effect when onStop already removed these callbacks.
        handler.removeCallbacks(realTimeBusUpdates);
        if(attractionRunnableRunning) {
            handler.removeCallbacks(displayAttractionsAtRightZoomLevel);
        }

        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && locationManager != null) {
            locationManager.removeUpdates(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the 15 s polling and the location updates while the activity is not visible.
        // onRestart starts the polling again and onResume registers for location again.
        handler.removeCallbacks(realTimeBusUpdates);
        if(attractionRunnableRunning) {
            handler.removeCallbacks(displayAttractionsAtRightZoomLevel);
        }

        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && locationManager != null) {
            locationManager.removeUpdates(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * AsyncTask that gets real-time information from the GTFS-realtime feeds
     * Gets estimated bus arrival times and route buses from the most up-to-date feed
     * Called in both onCreate() and the Runnable
     * Handler runs it every 15 seconds
     */
    private class GtfsTask extends AsyncTask<String, String, String> {

        private String gtfsTripFeed;
        private String gtfsVehicleFeed;
        private ArrayList<Stop> busStops = new ArrayList<>();

        // Constructor takes two GTFS-realtime feeds and array list of stops from each route
        public GtfsTask(String gtfsTripFeed, String gtfsVehicleFeed, ArrayList<Stop> allBusStops) {
            this.gtfsTripFeed = gtfsTripFeed;
            this.gtfsVehicleFeed = gtfsVehicleFeed;
            // Keeps the caller's list, not a copy, so estimates land in the Stop objects that the
            // routes and info windows read.
            this.busStops = allBusStops;

        }


        @Override
        protected String doInBackground(String... strings) {

            // GTFS-realtime times are POSIX seconds, so the clock is converted to seconds for the
            // comparison below.
            long currentTime = System.currentTimeMillis()/1000;
            long stopPredictedTime = 0;
            long delay, estimatedBusArrivalTime;


            // tripIDs found for each route
            ArrayList<Integer> fourthStreetTripIds = new ArrayList<>();
            ArrayList<Integer> mainMarketStreetTripIds = new ArrayList<>();

            // retrieve GTFS-realtime feed for estimation bus times
            GtfsRealtime.FeedMessage tripFeed = retrieveFeed(gtfsTripFeed);

            // if a feed gets retrieved
            // Set estimated bus arrival times for all stops
            if (tripFeed != null) {

                // retrieves list of all trip update entities from the feed
                List<GtfsRealtime.FeedEntity> wholeList = tripFeed.getEntityList();
                List<GtfsRealtime.FeedEntity> routeList = new ArrayList<>();
                int entityRouteId;
                for (GtfsRealtime.FeedEntity entity : wholeList) {
                    try {
                        // Route and trip ids are parsed as numbers, and entities with non-numeric
                        // ids are skipped. Trip ids are collected because vehicles are matched to
                        // a route by trip id below.
                        entityRouteId = Integer.parseInt(entity.getTripUpdate().getTrip().getRouteId());
                        if (entityRouteId == FOURTH_STREET || entityRouteId == MAIN_MARKET_STREET) {
                            routeList.add(entity);

                            // get tripIds for each route
                            if (entityRouteId == FOURTH_STREET) {
                                fourthStreetTripIds.add(Integer.parseInt(entity.getTripUpdate().getTrip().getTripId()));
                            } else {
                                mainMarketStreetTripIds.add(Integer.parseInt(entity.getTripUpdate().getTrip().getTripId()));
                            }
                        }
                    } catch (NumberFormatException e) {
                        // not a numeric route or trip id
                    }

                }

                for (GtfsRealtime.FeedEntity entity : routeList) {
                    // go through every stop time update (for this bus) to find the earliest
                    // estimated arrival time for each stop
                    for (int i = 0; i < entity.getTripUpdate().getStopTimeUpdateCount(); i++) {
                        delay = 0;
                        // An update with neither arrival nor departure (a skipped stop) keeps 0
                        // and is dropped below.
                        stopPredictedTime = 0;
                        if (entity.getTripUpdate().hasDelay()) {
                            // GTFS-realtime delays are in seconds, and integer division gives
                            // whole minutes truncated toward zero: 150 s gives 2 and -90 s gives
                            // -1. A stop-level delay below replaces the trip-level one.
                            delay = entity.getTripUpdate().getDelay()/60;
                        }

                        if (entity.getTripUpdate().getStopTimeUpdate(i).hasArrival()) {
                            if (entity.getTripUpdate().getStopTimeUpdate(i).getArrival().hasDelay()) {
                                delay = entity.getTripUpdate().getStopTimeUpdate(i).getArrival().getDelay()/60;
                            }
                            stopPredictedTime = entity.getTripUpdate().getStopTimeUpdate(i).getArrival().getTime();

                        } else if (entity.getTripUpdate().getStopTimeUpdate(i).hasDeparture()) {
                            if (entity.getTripUpdate().getStopTimeUpdate(i).getDeparture().hasDelay()) {
                                delay = entity.getTripUpdate().getStopTimeUpdate(i).getDeparture().getDelay()/60;
                            }

                            stopPredictedTime = entity.getTripUpdate().getStopTimeUpdate(i).getDeparture().getTime();
                        }

                        // An absolute stop time already includes the delay.
                        if (stopPredictedTime != 0) {
                            delay = 0;
                        }

                        // Minutes until the stop time plus the delay, each in whole minutes. A
                        // time 300 s ahead with no delay gives 5 and is kept; one 50 s ahead gives
                        // 0 and is dropped.
                        if(((stopPredictedTime - currentTime)/60 + delay) > 0) {
                            // In milliseconds: the stop time times 1000 plus the delay minutes
                            // times 60000; the delay is 0 when the stop time is given.
                            estimatedBusArrivalTime =  1000 * stopPredictedTime + 60 * 1000 * (delay);

                            for (int j = 0; j < busStops.size(); j++) {
                                if (busStops.get(j).getStopId().equals(entity.getTripUpdate().getStopTimeUpdate(i).getStopId())) {

                                    // The sentinel is always replaced; otherwise only an earlier
                                    // time wins, so each stop ends with the soonest arrival over
                                    // all trips. The break stops at the first stop that takes the
                                    // estimate.
                                    if (busStops.get(j).getEstBusTime() == DEFAULT_TIME_ESTIMATE) {
                                        busStops.get(j).setEstBusTime(estimatedBusArrivalTime);
                                        break;


                                    } else if (estimatedBusArrivalTime < busStops.get(j).getEstBusTime()) {
                                        busStops.get(j).setEstBusTime(estimatedBusArrivalTime);
                                        break;
                                    }


                                }
                            }
                        }
                    }
                }
            }

            // retrieve GTFS-realtime feed for current bus locations
            GtfsRealtime.FeedMessage vehicleFeed = retrieveFeed(gtfsVehicleFeed);

            // if a new feed is retrieved
            // Updates all the bus locations for each route
            if (vehicleFeed != null) {

                // retrieves list of all entity (bus) locations from the feed
                List<GtfsRealtime.FeedEntity> list = vehicleFeed.getEntityList();

                // The main thread reads busObjects under the same lock, so it never sees the list
                // half refilled.
                synchronized (busObjects) {
                    // if the array list from a previous iteration is not empty, clear it of previous buses
                    if (!busObjects.isEmpty()) {
                        // Cleared only when a vehicle feed arrived, so a failed fetch leaves the
                        // previous buses in place.
                        busObjects.clear();
                    }

                    int entityTripId;
                    for (GtfsRealtime.FeedEntity entity : list) {
                        // Only vehicles whose trip appeared in this run's trip feed are kept. If the
                        // trip feed failed, both id lists are empty and no bus is kept.
                        try {
                            entityTripId = Integer.parseInt(entity.getVehicle().getTrip().getTripId());
                        } catch (NumberFormatException e) {
                            // no trip assigned, or not a numeric trip id
                            continue;
                        }
                        if (fourthStreetTripIds.contains(entityTripId)) {
                            // create Bus object and put into ArrayList
                            busObjects.add(new Bus(entity.getVehicle().getPosition().getLatitude(),
                                    entity.getVehicle().getPosition().getLongitude(), FOURTH_STREET));
                        } else if (mainMarketStreetTripIds.contains(entityTripId)) {

                            // create Bus object and put into ArrayList
                            busObjects.add(new Bus(entity.getVehicle().getPosition().getLatitude(),
                                    entity.getVehicle().getPosition().getLongitude(), MAIN_MARKET_STREET));
                        }
                    }
                }

            }

            // Nothing is posted back; the next run of the update runnable reads the results.
            return null;
        }

        /*
         * Retrieves feed from the GTFS-realtime stream
         * @params: gtfsFeed url to the feed
         * @returns: GTFS-realtime feed message object
         */
        private GtfsRealtime.FeedMessage retrieveFeed(String gtfsFeed) {

            // Returns null when connecting or parsing throws IOException, and the caller then
            // skips that half of the update.
            GtfsRealtime.FeedMessage feed = null;
            try {

                URL url = new URL(gtfsFeed);
                URLConnection connection = url.openConnection();
                // closed on the error path too, so a failed read leaves no socket open
                try (InputStream is = connection.getInputStream()) {
                    feed = GtfsRealtime.FeedMessage.parseFrom(is);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return feed;

        }

    }

}
