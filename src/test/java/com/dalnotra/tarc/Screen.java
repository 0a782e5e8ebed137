package com.dalnotra.tarc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;

import stubs.TransitServer;

/** Test helper: the server stand-in, and what the map of a started screen holds. */
public class Screen {

    static TransitServer server;

    /** Starts the stand-in once per JVM; feed fetches run inside execute(), in order. */
    static TransitServer server() throws IOException {
        if (server == null) {
            server = TransitServer.startAsProxy();
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the attraction query's answer, then lets the first 2 s update run. */
    static GoogleMap firstUpdate(Activity activity) throws InterruptedException {
        GoogleMap map = map(activity);
        long deadline = System.currentTimeMillis() + 20000;
        while (markers(map, "attraction") == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return map;
    }

    static int markers(GoogleMap map, String kind) {
        int count = 0;
        for (Marker marker : map.getMarkers()) {
            if (marker.getSnippet().startsWith(kind + "|")) {
                count++;
            }
        }
        return count;
    }
}
