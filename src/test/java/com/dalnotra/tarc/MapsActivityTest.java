/*
 * Checks the map screen's startup and its live data: the initial camera, both route polylines and
 * their stop markers, the route switches, bus markers following the vehicle feed, a stop's
 * next-arrival text, and the closest-stop report with and without a location. Markers are told
 * apart by snippets that start with a kind and a bar, such as stop|1, bus|77, or attraction|
 * followed by the title. The static helpers rebuild, from the same served feed, the arrival time
 * the app should show, and locate and locationManager are shared with LifeCycleTest.
 */
package com.dalnotra.tarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.transit.realtime.GtfsRealtime.FeedEntity;
import com.google.transit.realtime.GtfsRealtime.FeedMessage;
import com.google.transit.realtime.GtfsRealtime.TripUpdate.StopTimeUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Jobs 1-5 of the map screen: start, routes, live buses, stop arrival and closest stop. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Before
    public void setUp() throws Exception {
        Screen.zone("GMT"); // Saturday 12:00, both routes running
        Screen.server();
    }

    @Test
    public void startShowsBothRoutesInsideTheDrawerShell() throws Exception {
        MapsActivity activity = Screen.maps().get();
        GoogleMap map = Screen.map(activity);

        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.drawer_frame);
        // The map layout sits inside the drawer frame, while the hamburger button lives in the
        // action bar's custom view.
        assertNotNull(frame.findViewById(R.id.maps_layout));
        assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.hamburgerButton));
        assertEquals(38.25, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-85.758, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals(2, map.getPolylines().size());
        assertEquals(6, Screen.markers(map, "stop|1").length);
        assertEquals(7, Screen.markers(map, "stop|77").length);
    }

    @Test
    public void routesDrawTheirShapeAndStopsAndSwitchOffAndOn() throws Exception {
        MapsActivity activity = Screen.maps().get();
        GoogleMap map = Screen.map(activity);

        Polyline fourth = map.getPolylines().get(0);
        // Route 1's shape has nine points, its first and last share exactly the same longitude,
        // and it is drawn in the green colour resource.
        assertEquals(9, fourth.getPoints().size());
        assertEquals(38.2540, fourth.getPoints().get(1).latitude, 1e-9);
        assertEquals(fourth.getPoints().get(0).longitude, fourth.getPoints().get(8).longitude, 0);
        assertEquals(activity.getResources().getColor(R.color.green), fourth.getColor());
        Marker[] stops = Screen.markers(map, "stop|1");
        assertEquals("4th St & Broadway", Screen.window(map, stops[3], R.id.stop_title));
        assertEquals(38.2457, stops[3].getPosition().latitude, 1e-9);
        // Plain stop icons are scaled to 100 px wide; a closest stop gets 150 px instead.
        assertEquals(100, stops[3].getIcon().getBitmap().getWidth());

        ((Switch) activity.findViewById(R.id.switch_mainMarketStreet)).setChecked(false);
        Polyline mainMarket = map.getPolylines().get(1);
        assertFalse(mainMarket.isVisible());
        for (Marker marker : map.getMarkers()) {
            // The snippet serves as the failure message. A route-77 stop or bus must be hidden,
            // and every other marker must be visible, except attraction markers, which stay hidden
            // anyway while their switch is off.
            assertEquals(marker.getSnippet(), !marker.getSnippet().matches("(stop|bus)\\|77.*"),
                    marker.isVisible() || marker.getSnippet().startsWith("attraction"));
        }
        ((Switch) activity.findViewById(R.id.switch_mainMarketStreet)).setChecked(true);
        assertTrue(mainMarket.isVisible());
        // Switching back on shows the same polyline again instead of adding a third.
        assertEquals(2, map.getPolylines().size());
        for (Marker marker : Screen.markers(map, "stop|77")) {
            assertTrue(marker.isVisible());
        }
    }

    @Test
    public void busesFollowTheFeedMoveAndAreRedrawnWhenTheirNumberChanges() throws Exception {
        MapsActivity activity = Screen.maps().get();
        GoogleMap map = Screen.map(activity);

        Marker[] buses = Screen.markers(map, "bus|1");
        assertEquals(2, buses.length);
        // Bus icons are scaled to 110 px wide.
        assertEquals(110, buses[0].getIcon().getBitmap().getWidth());
        for (FeedEntity entity : Screen.server.served(false).getEntityList()) {
            if (entity.getVehicle().getTrip().getRouteId().equals("1")) {
                // Trip ids 101, 102 and so on map to markers 0, 1 and so on, so the markers must
                // follow trip order, each matching its feed position to within 1e-4 degrees.
                int bus = Integer.parseInt(entity.getVehicle().getTrip().getTripId()) - 101;
                assertEquals(entity.getVehicle().getPosition().getLatitude(),
                        buses[bus].getPosition().latitude, 1e-4);
            }
        }

        double before = buses[0].getPosition().latitude + buses[0].getPosition().longitude;
        // Serving positions 30 s ahead must move bus 0 after the tick.
        Screen.server.setSecondsAhead(30);
        Screen.tick(15);
        assertNotEquals(before, buses[0].getPosition().latitude + buses[0].getPosition().longitude, 1e-6);

        // A change in the number of buses per route replaces every bus marker: there are three per
        // route, and the old marker object is gone from the map.
        Screen.server.setBusesPerRoute(3);
        Screen.tick(15);
        assertEquals(3, Screen.markers(map, "bus|1").length);
        assertEquals(3, Screen.markers(map, "bus|77").length);
        assertFalse(map.getMarkers().contains(buses[0]));

        // a bus with no trip assigned is skipped, and the others stay
        Screen.server.setVehicleWithoutTrip(true);
        Screen.tick(15);
        assertEquals(3, Screen.markers(map, "bus|1").length);
    }

    @Test
    public void tappingAStopShowsItsNameAndTheRealTimeEstimate() throws Exception {
        GoogleMap map = Screen.map(Screen.maps().get());
        Marker stop = Screen.markers(map, "stop|1")[1];

        assertEquals("4th St & Jefferson St", Screen.window(map, stop, R.id.stop_title));
        // The expected text is rebuilt from the same served feed with soonest and hm, so any
        // difference in filtering or formatting fails here.
        assertEquals("Next bus: " + hm(soonest("1002")), Screen.window(map, stop, R.id.stop_estimate));
    }

    @Test
    public void closestStopsAreHighlightedAndReported() throws Exception {
        locate(38.2458, -85.7600); // at 4th St & Broadway
        MapsActivity activity = Screen.maps().get();
        GoogleMap map = Screen.map(activity);

        ((Switch) activity.findViewById(R.id.switch_closestStops)).setChecked(true);
        // Switching on closest stops shows the panel with one arrival sentence per route.
        assertTrue(Screen.shown(activity, R.id.closest_stop_container));
        assertEquals("The next bus will be arriving at 4th St & Broadway at approximately "
                + hm(soonest("1004")), Screen.text(activity, R.id.fourth_closest_stop_estimate));
        assertTrue(Screen.text(activity, R.id.main_market_closest_stop_estimate)
                .startsWith("The next bus will be arriving at Market St & 4th St at approximately "));
        Marker closest = Screen.markers(map, "stop|1")[3];
        // The closest stop of each route gets the larger 150 px icon.
        assertEquals(150, closest.getIcon().getBitmap().getWidth());
        assertEquals(150, Screen.markers(map, "stop|77")[5].getIcon().getBitmap().getWidth());

        // A route-77 bus's info window repeats that route's closest-stop sentence word for word.
        assertEquals(Screen.text(activity, R.id.main_market_closest_stop_estimate),
                Screen.window(map, Screen.markers(map, "bus|77")[0], R.id.bus_estimate));

        // Opening the closest stop's info window returns its icon to the normal 100 px.
        map.tapMarker(closest);
        map.tapInfoWindow();
        assertEquals(100, closest.getIcon().getBitmap().getWidth());
    }

    @Test
    public void withoutALocationTheClosestStopIsUnknown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = locationManager();
        // Both providers are disabled, so no location can be found even though permission is
        // granted.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MapsActivity activity = Screen.maps().get();
        GoogleMap map = Screen.map(activity);

        ((Switch) activity.findViewById(R.id.switch_closestStops)).setChecked(true);
        // The same failure message appears in the panel and in a bus's info window.
        assertEquals("Couldn't get your location: Can't find closest stop",
                Screen.text(activity, R.id.fourth_closest_stop_estimate));
        assertEquals("Couldn't get your location: Can't find closest stop",
                Screen.window(map, Screen.markers(map, "bus|1")[0], R.id.bus_estimate));
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** Grants location and puts the device at this place, known to the GPS provider. */
    static void locate(double latitude, double longitude) {
        // Enables GPS and simulates a fix on it; call this before building the activity so it
        // starts with permission and this place available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** The soonest arrival at the stop that the app keeps, in seconds. */
    static long soonest(String stopId) {
        // Uses the feed header timestamp as now; an entity without a trip update yields the
        // protobuf default with an empty stop list, so it adds nothing.
        FeedMessage feed = Screen.server.served(true);
        long now = feed.getHeader().getTimestamp();
        long soonest = Long.MAX_VALUE;
        for (FeedEntity entity : feed.getEntityList()) {
            for (StopTimeUpdate update : entity.getTripUpdate().getStopTimeUpdateList()) {
                long time = update.getArrival().getTime();
                // The division truncates, so only arrivals at least 60 s after now count: 59 s
                // gives 0 and is skipped, 60 s gives 1 and is kept, and past times give zero or
                // less; with no match the result stays Long.MAX_VALUE.
                if (update.getStopId().equals(stopId) && (time - now) / 60 > 0) {
                    soonest = Math.min(soonest, time);
                }
            }
        }
        return soonest;
    }

    /** A time as the app shows it: 12-hour clock, no AM/PM. */
    static String hm(long seconds) {
        // Formats in the default time zone with a 24-hour hour, then maps 13 to 23 onto 1 to 11:
        // 14:07 gives 2:07, 12:30 stays 12:30, and 00:05 gives 0:05.
        String[] parts = new SimpleDateFormat("H:mm", Locale.US).format(new Date(seconds * 1000)).split(":");
        int hour = Integer.parseInt(parts[0]);
        return (hour > 12 ? hour - 12 : hour) + ":" + parts[1];
    }
}
