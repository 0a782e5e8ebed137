package com.dalnotra.tarc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TransitServer;

/**
 * The README's start: the launcher activity under Robolectric with the server stand-in up, after
 * the first update; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TransitServer server = Screen.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class comes from the manifest, so the test follows whichever activity the
        // launcher would open.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        GoogleMap map = Screen.firstUpdate(activity);

        System.out.println("Screen: " + activity.getTitle() + " (" + info.activityInfo.name + ")");
        printSwitches((ViewGroup) activity.findViewById(R.id.map_options_drawer));
        System.out.println("Camera: " + map.getCameraPosition().target.latitude + ", "
                + map.getCameraPosition().target.longitude + " zoom " + map.getCameraPosition().zoom);
        System.out.println("Polylines: " + map.getPolylines().size());
        // Indexed by the route number in a marker snippet such as stop|77; a number of 100 or more
        // would be out of range.
        int[] stops = new int[100], buses = new int[100];
        for (Marker marker : map.getMarkers()) {
            // The | is escaped because split takes a regular expression.
            String[] snippet = marker.getSnippet().split("\\|");
            if (snippet[0].equals("stop")) stops[Integer.parseInt(snippet[1])]++;
            if (snippet[0].equals("bus")) buses[Integer.parseInt(snippet[1])]++;
        }
        for (int route : new int[] {1, 77}) {
            System.out.println("Route " + route + ": " + stops[route] + " stops, " + buses[route] + " buses");
        }
        server.stop();
    }

    private static void printSwitches(ViewGroup group) {
        // Walks the drawer depth-first, so switches print in layout order at any nesting.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Switch) {
                Switch s = (Switch) group.getChildAt(i);
                System.out.println("Switch " + s.getText() + ": " + (s.isChecked() ? "on" : "off"));
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                printSwitches((ViewGroup) group.getChildAt(i));
            }
        }
    }
}
