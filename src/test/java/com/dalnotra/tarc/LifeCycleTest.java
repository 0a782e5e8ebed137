/*
 * Checks the location permission flow of MapsActivity and what pausing, stopping and restarting do
 * to feed polling and location updates. Unlike the other map tests, setUp grants nothing, so each
 * test chooses whether the permission is granted, denied or due a rationale, and passes results in
 * through onRequestPermissionsResult with request code 1.
 */
package com.dalnotra.tarc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Jobs 6 and 12: the location permission, and what stopping and restarting do. */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest {

    /**
     * Coarse comes before fine because assertArrayEquals compares in order, so this must match the
     * order in which the activity requests them.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void setUp() throws Exception {
        Screen.zone("GMT");
        Screen.server();
    }

    @Test
    public void locationIsAskedForAndAGrantTurnsOnMyLocation() throws Exception {
        MapsActivity activity = Screen.maps().get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        assertEquals(1, request.requestCode);

        // The grant is recorded in the shadow application first, so later permission checks agree
        // with the result passed in below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(1, LOCATION,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screen.idle();
        assertTrue(Screen.showsText(activity.getWindow().getDecorView(), "Location permission granted."));
        assertTrue(Screen.map(activity).isMyLocationEnabled());
    }

    @Test
    public void aDenialIsToldAndNotAskedAgain() throws Exception {
        ActivityController<MapsActivity> controller = Screen.maps();
        MapsActivity activity = controller.get();
        activity.onRequestPermissionsResult(1, LOCATION,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Screen.idle();
        assertTrue(Screen.showsText(activity.getWindow().getDecorView(),
                "Location permission was not granted."));
        PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();

        // Pausing, resuming and letting time pass must not ask again: the last request stays the
        // very same object, and My Location stays off.
        controller.pause().resume();
        Screen.tick(15);
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
        assertFalse(Screen.map(activity).isMyLocationEnabled());
    }

    @Test
    public void theRationaleComesFirstWhenItIsDue() throws Exception {
        // With a rationale due for both permissions, the activity shows the rationale text and
        // makes no request.
        for (String permission : LOCATION) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, true);
        }
        MapsActivity activity = Screen.maps().get();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(Screen.showsText(activity.getWindow().getDecorView(),
                activity.getString(R.string.permission_location_rationale)));
    }

    @Test
    public void stoppingPausesPollingAndLocationAndRestartingResumes() throws Exception {
        // locate runs before the activity is built, so it starts with permission and a known
        // location.
        MapsActivityTest.locate(38.2458, -85.7600);
        ActivityController<MapsActivity> controller = Screen.maps();
        GoogleMap map = Screen.map(controller.get());
        // Location listeners are registered while the screen runs, removed on stop, and added back
        // on restart.
        assertFalse(shadowOf(MapsActivityTest.locationManager()).getLocationUpdateListeners().isEmpty());

        controller.pause().stop();
        assertTrue(shadowOf(MapsActivityTest.locationManager()).getLocationUpdateListeners().isEmpty());
        // The server now offers three buses per route, but while stopped the map keeps the two it
        // had; after restart a single tick brings the third.
        Screen.server.setBusesPerRoute(3);
        Screen.tick(30);
        assertEquals(2, Screen.markers(map, "bus|1").length);

        controller.restart().resume();
        Screen.tick(1);
        assertEquals(3, Screen.markers(map, "bus|1").length);
        assertFalse(shadowOf(MapsActivityTest.locationManager()).getLocationUpdateListeners().isEmpty());

        // the Attractions switch is off, so zooming in shows none
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(map.getCameraPosition().target, 17, 0)));
        Screen.tick(2);
        // The Attractions switch was never turned on, so even at zoom 17 the markers stay hidden.
        assertFalse(Screen.markers(map, "attraction")[0].isVisible());
    }
}
