package com.dalnotra.tarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules under real-time estimates, buses and the closest stop. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTest {

    @Before
    public void setUp() throws Exception {
        Screen.at(0, 12, 10);
        Screen.server();
    }

    /** The estimate GtfsTask makes for the stop: the soonest kept arrival. */
    static String estimate(String stopId) {
        return "Next bus: " + MapsActivityTest.hm(MapsActivityTest.soonest(stopId));
    }

    @Test
    public void aLaterTimeDoesNotReplaceAnEarlierOne() throws Exception {
        GoogleMap map = Screen.map(Screen.maps().get());
        String first = ScheduleTest.next(map, "1", 1);
        assertEquals(estimate("1002"), first);
        // Arrivals move 600 s later; after the next update the window must still show the earlier
        // time.
        Screen.server.setSecondsAhead(600);
        Screen.tick(15);
        assertEquals(first, ScheduleTest.next(map, "1", 1));
    }

    @Test
    public void aDelayIsNotAddedToAnArrivalTimeThatIncludesIt() throws Exception {
        // Even with delays set on the feed, the window must show the soonest arrival itself.
        Screen.server.setDelaySeconds(150, 120);
        GoogleMap map = Screen.map(Screen.maps().get());
        assertEquals(estimate("1002"), ScheduleTest.next(map, "1", 1));
    }

    @Test
    public void arrivalsLessThanAMinuteAheadAreDropped() throws Exception {
        // With every arrival an hour past, none is kept, so route 1's second stop shows its
        // schedule: 12:30 at stop 0 plus two minutes per stop gives 12:32.
        Screen.server.setSecondsAhead(-3600);
        GoogleMap map = Screen.map(Screen.maps().get());
        assertEquals("Next bus: 12:32", ScheduleTest.next(map, "1", 1));
    }

    @Test
    public void pastEstimatesGoBackToTheSchedule() throws Exception {
        MapsActivity activity = Screen.maps().get();
        GoogleMap map = Screen.map(activity);
        Route fourth = ReflectionHelpers.getField(activity, "fourthStreetRoute");
        String mainMarket = ScheduleTest.next(map, "77", 1);
        Screen.serverDown();

        // An estimate a minute past at stop index 2 sends route 1's third stop back to its
        // scheduled 12:34, while its second stop keeps the estimate.
        fourth.getRouteStops().get(2).setEstBusTime(System.currentTimeMillis() - 60000);
        Screen.tick(15);
        assertEquals("Next bus: 12:34", ScheduleTest.next(map, "1", 2));
        assertEquals(estimate("1002"), ScheduleTest.next(map, "1", 1));

        fourth.getRouteStops().get(5).setEstBusTime(System.currentTimeMillis() - 60000);
        Screen.tick(15);
        assertEquals("Next bus: 12:32", ScheduleTest.next(map, "1", 1));
        assertEquals(mainMarket, ScheduleTest.next(map, "77", 1));
    }

    @Test
    public void busesOfAHiddenRouteAreRedrawnHidden() throws Exception {
        MapsActivity activity = Screen.maps().get();
        GoogleMap map = Screen.map(activity);
        ((Switch) activity.findViewById(R.id.switch_mainMarketStreet)).setChecked(false);
        // Route 77 is hidden first; the update then redraws three buses per route, and route 77's
        // must come back invisible.
        Screen.server.setBusesPerRoute(3);
        Screen.tick(15);
        for (Marker bus : Screen.markers(map, "bus|77")) {
            assertFalse(bus.isVisible());
        }
        assertEquals(3, Screen.markers(map, "bus|77").length);
        // Index 2 exists only because route 1 was redrawn with three buses instead of two.
        assertTrue(Screen.markers(map, "bus|1")[2].isVisible());
    }

    @Test
    public void theClosestStopIsTheFirstOfEqualOnesAndNoneWithoutALocation() {
        Stop a = new Stop(1, "1001", 38.2573, -85.7592, "A");
        Stop b = new Stop(1, "1002", 38.2573, -85.7592, "B");
        Route route = new Route(1, new ArrayList<RoutePoint>(), new ArrayList<>(Arrays.asList(a, b)), 0, 0);
        Location here = new Location("gps");
        here.setLatitude(38.25);
        here.setLongitude(-85.75);
        // Both stops share one point, so the tie goes to the first; a null location then sets the
        // index to -1.
        route.updateClosestStopIndex(here);
        assertEquals(0, route.getClosestStopIndex());
        route.updateClosestStopIndex(null);
        assertEquals(-1, route.getClosestStopIndex());
    }
}
