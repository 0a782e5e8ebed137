/*
 * Each test sets the local day and time with Screen.at, builds the screen and reads stop windows
 * through next, which RealTimeTest also uses. setUp points the proxy at a closed port, so every
 * window falls back to scheduled rows.
 */
package com.dalnotra.tarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Scheduled times and service hours, with the servers down so no real-time estimate exists. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private static final String NOT_OPERATING = "This route's buses are not operating";

    @Before
    public void setUp() throws Exception {
        Screen.serverDown();
    }

    /**
     * Stop indexes count the route's stop markers in the order they were added.
     */
    static String next(GoogleMap map, String route, int stop) {
        return Screen.window(map, Screen.markers(map, "stop|" + route)[stop], R.id.stop_estimate);
    }

    @Test
    public void weekdayRowsAndTheMinuteAddedPerStop() throws Exception {
        Screen.at(-1, 13, 5);
        GoogleMap map = Screen.map(Screen.maps().get());
        assertEquals("Next bus: 1:18", next(map, "1", 0));
        assertEquals("Next bus: 1:22", next(map, "1", 2));
        assertEquals("Next bus: 1:10", next(map, "77", 0));
        // Day -1 adds one minute per stop on route 77 (1:10, then 1:11) and two on route 1 (1:18,
        // then 1:22 at stop 2), shown on a 12-hour clock.
        assertEquals("Next bus: 1:11", next(map, "77", 1));

        Screen.at(-1, 12, 37);
        map = Screen.map(Screen.maps().get());
        assertEquals("Next bus: 12:48", next(map, "1", 0));
        // At 12:37 stop 2 still waits for the 12:38 bus, whose 12:34 at stop 0 has passed, so the
        // two stops show different rows.
        assertEquals("Next bus: 12:38", next(map, "1", 2));
        assertEquals("Next bus: 12:40", next(map, "77", 0));
        assertEquals("Next bus: 12:42", next(map, "77", 2));
    }

    @Test
    public void saturdayRowsAndTwoMinutesPerStop() throws Exception {
        Screen.at(0, 12, 10);
        GoogleMap map = Screen.map(Screen.maps().get());
        // Day 0 adds two minutes per stop on both routes: 12:30, 12:32, 12:34.
        assertEquals("Next bus: 12:30", next(map, "1", 0));
        assertEquals("Next bus: 12:34", next(map, "1", 2));
        assertEquals("Next bus: 12:30", next(map, "77", 0));
        assertEquals("Next bus: 12:32", next(map, "77", 1));
    }

    @Test
    public void eachUpdateStepsOnceAndARestartCatchesUp() throws Exception {
        Screen.at(-1, 13, 5);
        ActivityController<MapsActivity> controller = Screen.maps();
        GoogleMap map = Screen.map(controller.get());
        // The clock jumps to 13:40 while stop 0 shows 1:18; each update moves one row only, first
        // to 1:36 though that time has passed, then to 1:54.
        Screen.at(-1, 13, 40);
        Screen.tick(15);
        assertEquals("Next bus: 1:36", next(map, "1", 0));
        Screen.tick(15);
        assertEquals("Next bus: 1:54", next(map, "1", 0));

        controller.pause().stop();
        Screen.at(-1, 14, 20);
        // A restart after the clock reached 14:20 skips every passed row at once, to 2:30.
        controller.restart().resume();
        Screen.idle();
        assertEquals("Next bus: 2:30", next(map, "1", 0));
    }

    @Test
    public void theIndexStopsAtTheLastTime() {
        Stop stop = new Stop(1, "1001", 38.2573, -85.7592, "4th St & Main St");
        stop.getDefaultStopTimes().add("18:24");
        stop.getDefaultStopTimes().add("18:42");
        // With two times the first step reaches index 1 without ending; later steps keep it at 1
        // and set the end flag.
        stop.incrementDefaultTimeCurrentIndex();
        assertFalse(stop.getEndOfDefaultTimes());
        stop.incrementDefaultTimeCurrentIndex();
        stop.incrementDefaultTimeCurrentIndex();
        assertEquals(1, stop.getDefaultTimeCurrentIndex());
        assertEquals(true, stop.getEndOfDefaultTimes());
    }

    @Test
    public void serviceHoursByDayAndRoute() throws Exception {
        Screen.at(0, 12, 10);
        GoogleMap map = Screen.map(Screen.maps().get());
        int[][] times = {
                // day, hour, minute, route 1 running, route 77 running
                {-1, 18, 59, 1, 1}, {-1, 19, 0, 0, 1}, {-1, 19, 59, 0, 1}, {-1, 20, 0, 0, 0},
                {0, 9, 59, 0, 0}, {0, 10, 0, 1, 1}, {0, 17, 59, 1, 1}, {0, 18, 0, 0, 0},
                {1, 11, 0, 0, 0}};
        // No tick runs between rows, so each tap must judge service hours from the clock at that
        // moment. On day -1 route 1 stops at 19:00 and route 77 at 20:00, on day 0 both run 10:00
        // to 18:00, and on day 1 at 11:00 neither runs.
        for (int[] time : times) {
            Screen.at(time[0], time[1], time[2]);
            String when = time[0] + " " + time[1] + ":" + time[2];
            assertEquals(when, time[3] == 0, next(map, "1", 0).equals(NOT_OPERATING));
            assertEquals(when, time[4] == 0, next(map, "77", 0).equals(NOT_OPERATING));
        }
    }

    @Test
    public void whenTheServersComeBackTheNextUpdatesLoadThem() throws Exception {
        Screen.at(0, 12, 10);
        final GoogleMap map = Screen.map(Screen.maps().get());
        Screen.tick(15);
        assertEquals(0, Screen.markers(map, "bus").length);
        assertEquals(0, Screen.markers(map, "attraction").length);

        Screen.server();
        Screen.tick(15);
        assertEquals(2, Screen.markers(map, "bus|1").length);
        // Attractions arrive on another thread, so the looper runs until they land.
        Screen.await(() -> Screen.markers(map, "attraction").length > 0);
        assertEquals(9, Screen.markers(map, "attraction").length);
    }
}
