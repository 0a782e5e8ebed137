/*
 * Drives MapsActivity under Robolectric to check the attraction features: marker visibility tied
 * to the Attractions switch and the zoom level, the details panel opened from an info window with
 * its website, call, image and close behaviour, the back key, and the category lists handed to
 * AttractionListActivity and back. Every test starts from setUp, which calls Screen's zone and
 * server setup, grants location and keeps the built activity and its map in shared fields.
 */
package com.dalnotra.tarc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Switch;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Jobs 7-9: attractions on the map, their details panel, and the category lists. */
@RunWith(RobolectricTestRunner.class)
public class AttractionsTest {

    private MapsActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        Screen.zone("GMT");
        Screen.server();
        // Location is granted before the activity is built, so it starts holding the permission
        // instead of asking for it as the LifeCycleTest cases do.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Screen.maps().get();
        map = Screen.map(activity);
    }

    @Test
    public void theSwitchAsksToZoomAndMarkersShowFromZoom17() {
        // All nine attraction markers exist from the start but stay hidden while the switch is
        // off, and their icon is scaled to 30 px wide.
        Marker[] attractions = Screen.markers(map, "attraction");
        assertEquals(9, attractions.length);
        assertFalse(attractions[0].isVisible());
        assertEquals(30, attractions[0].getIcon().getBitmap().getWidth());

        ((Switch) activity.findViewById(R.id.switch_attractions)).setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Don't Zoom", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Accepting the zoom dialog must leave the camera at exactly zoom 17 with the markers
        // shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertTrue(attractions[0].isVisible());

        // Zoom 16.9 hides the markers and 17 shows them again, so 17 is the inclusive lower bound
        // while the switch is on.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(map.getCameraPosition().target, 16.9f, 0)));
        Screen.tick(1);
        assertFalse(attractions[0].isVisible());
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(map.getCameraPosition().target, 17, 0)));
        Screen.tick(1);
        assertTrue(attractions[0].isVisible());

        ((Switch) activity.findViewById(R.id.switch_attractions)).setChecked(false);
        // Turning the switch off hides the markers even at zoom 17.
        Screen.tick(1);
        assertFalse(attractions[0].isVisible());
    }

    @Test
    public void theInfoWindowOpensTheDetailsPanel() throws Exception {
        Marker proof = Screen.markers(map, "attraction|Proof on Main")[0];
        assertEquals("Proof on Main", Screen.window(map, proof, R.id.normal_window_attraction_title));
        // Tapping the info window opens the details panel, filled from this attraction's fields.
        map.tapInfoWindow();

        assertTrue(Screen.shown(activity, R.id.attraction_container));
        assertEquals("Proof on Main", Screen.text(activity, R.id.attraction_name));
        assertEquals("Restaurant and bar inside a contemporary art hotel.",
                Screen.text(activity, R.id.attraction_summary));
        assertEquals("702 W Main St", Screen.text(activity, R.id.attraction_address));
        assertEquals("(502) 555-0101", Screen.text(activity, R.id.attraction_phone_number));
        Screen.click(activity, R.id.attraction_website_button_container);
        assertEquals("http://proof.example/", Screen.started(activity).getDataString());

        // Without CALL_PHONE the first click only requests that permission, seen here as the
        // request intent the shadow records, and places no call.
        Screen.click(activity, R.id.attraction_call_button_container);
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screen.started(activity).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once granted, the same click starts ACTION_CALL with the ten digits alone, the brackets,
        // space and dash of the shown number dropped.
        Screen.click(activity, R.id.attraction_call_button_container);
        Intent call = Screen.started(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5025550101", call.getDataString());

        // the image address answers 404, so the logo shows
        assertPictureShown();

        // The close button hides the panel again.
        Screen.click(activity, R.id.attraction_close_btn);
        assertFalse(Screen.shown(activity, R.id.attraction_container));
    }

    @Test
    public void dottedAndDashedPhoneNumbersAreDialledAndNoImageShowsTheLogo() throws Exception {
        // CALL_PHONE is granted up front, so each call click dials straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Each marker is tapped before its info window, so the details panel shows that
        // attraction; the dotted and the dashed number both reduce to bare digits.
        map.tapMarker(Screen.markers(map, "attraction|Doc Crow's")[0]);
        map.tapInfoWindow();
        Screen.click(activity, R.id.attraction_call_button_container);
        assertEquals("tel:5025550102", Screen.started(activity).getDataString());
        assertPictureShown();

        map.tapMarker(Screen.markers(map, "attraction|KMAC Museum")[0]);
        map.tapInfoWindow();
        Screen.click(activity, R.id.attraction_call_button_container);
        assertEquals("tel:5025550103", Screen.started(activity).getDataString());
    }

    /**
     * The picture loads asynchronously, so this waits until the ImageView holds a drawable and
     * then requires the progress bar to be hidden.
     */
    private void assertPictureShown() throws InterruptedException {
        ImageView picture = (ImageView) activity.findViewById(R.id.attraction_picture);
        Screen.await(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        assertFalse(Screen.shown(activity, R.id.attraction_progress_bar));
    }

    @Test
    public void missingFieldsShowNoneAndBackClosesThePanel() {
        map.tapMarker(Screen.markers(map, "attraction|Belvedere Lawn")[0]);
        map.tapInfoWindow();

        // A phone number and website the attraction lacks are shown as None, and the call button
        // then requests no permission at all.
        assertEquals("None", Screen.text(activity, R.id.attraction_phone_number));
        assertEquals("None", Screen.text(activity, R.id.attraction_website_link));
        Screen.click(activity, R.id.attraction_call_button_container);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        // The first back press only closes the open panel; the activity finishes on the second.
        activity.onBackPressed();
        assertFalse(Screen.shown(activity, R.id.attraction_container));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCategoryListsItsAttractionsSortedAndAPickZoomsToIt() {
        SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.map_options_drawer);
        // The category toggles sit inside the options drawer, so it is opened first; the toggle
        // starts the list screen with the category name as listTitle.
        drawer.open();
        Screen.click(activity, R.id.attraction_restaurants_bars_toggle);
        Intent intent = Screen.started(activity);
        assertEquals("Restaurants/Bars", intent.getStringExtra("listTitle"));

        // The intent from the map screen is replayed into a real AttractionListActivity, whose
        // rows must come in the title order Attraction.compareTo gives.
        AttractionListActivity list = Robolectric.buildActivity(AttractionListActivity.class, intent)
                .setup().get();
        ListView rows = list.getListView();
        assertEquals("Restaurants/Bars", list.getTitle());
        assertEquals("Doc Crow's", Screen.text(rows.getAdapter().getView(0, null, rows)));
        assertEquals("Proof on Main", Screen.text(rows.getAdapter().getView(1, null, rows)));
        // Picking row 1 finishes the list with a result; handing that result back to the map
        // screen closes the drawer, zooms to 20 on the picked attraction, shows its marker
        // although the switch is off, and opens its info window.
        rows.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Screen.tick(2);
        assertFalse(drawer.isOpened());
        assertEquals(20, map.getCameraPosition().zoom, 0);
        assertEquals(38.2576, map.getCameraPosition().target.latitude, 1e-9);
        Marker proof = Screen.markers(map, "attraction|Proof on Main")[0];
        assertTrue(proof.isVisible());
        assertEquals(proof, map.getInfoWindowMarker());
    }

    @Test
    public void anUnknownOrMissingCategoryGoesToEntertainmentOther() {
        // Attractions with a missing or unrecognised category land in this list, sorted by title,
        // three of them in the served data.
        Screen.click(activity, R.id.attraction_entertainment_other_toggle);
        ArrayList<Attraction> other = Screen.started(activity).getParcelableArrayListExtra("attractionArrayList");
        assertEquals(3, other.size());
        assertEquals("Belvedere Lawn", other.get(0).getTitle());
        assertEquals("Fourth Street Live", other.get(1).getTitle());
        assertEquals("Muhammad Ali Center", other.get(2).getTitle());
    }
}
