/*
 * The static server, the http.proxyPort property and the default time zone outlive each test. So
 * setUp must call server or serverDown, and usually at, before a screen is built. maps builds
 * MapsActivity and runs firstUpdate, which compares the proxy port with server's, so a server call
 * must come first. markers and window then read the in-memory map.
 */
package com.dalnotra.tarc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.Instant;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.TransitServer;

/** Test helper: the server stand-in, a started map screen, and what its map holds. */
public class Screen {

    /**
     * Null until the first server call; later tests in the JVM share this instance.
     */
    static TransitServer server;

    /** Starts the stand-in once per JVM and points the proxy at it; feeds load inside execute(). */
    static TransitServer server() throws IOException {
        if (server == null) {
            server = TransitServer.startAsProxy();
        }
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        // Reset on every call so one test's settings don't reach the next.
        server.setBusesPerRoute(2);
        server.setDelaySeconds(0, 0);
        server.setSecondsAhead(0);
        server.setVehicleWithoutTrip(false);
        // AsyncTask work runs at once on the calling thread instead of on an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    /** Points the proxy at a port where nothing listens, as if the servers were down. */
    static void serverDown() throws IOException {
        server();
        // Port 0 picks a free port and the block closes the socket, so nothing listens there and
        // requests are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(socket.getLocalPort()));
        }
    }

    /** The local time of a test: the JVM clock stands still at Saturday 2026-12-12 12:00 UTC. */
    static void zone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
    }

    /** Picks the time zone whose local time now is this day (-1 Friday, 0 Saturday, 1 Sunday). */
    static void at(int day, int hour, int minute) {
        // Counts minutes from the code's midnight UTC; the gap to the current minute is the zone
        // offset. With the clock at 12:00 UTC, day 0 at 12:10 gives 730 - 720 = +10, GMT+00:10.
        // Day -1 at 13:05 gives -1440 + 785 - 720 = -1375, GMT-22:55. Past 23:59 either way the ID
        // is rejected and TimeZone.getTimeZone falls back to GMT.
        long target = Instant.parse("2026-12-12T00:00:00Z").getEpochSecond() / 60
                + day * 1440 + hour * 60 + minute;
        long offset = target - System.currentTimeMillis() / 60000;
        zone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60,
                Math.abs(offset) % 60));
    }

    /** Whether any view of the activity's window shows this text (a snackbar, say). */
    static boolean showsText(View view, String text) {
        // Searches depth-first; the first TextView with exactly this text ends the search.
        if (view instanceof TextView && text.equals(text(view))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static ActivityController<MapsActivity> maps() throws InterruptedException {
        ActivityController<MapsActivity> controller =
                Robolectric.buildActivity(MapsActivity.class).setup();
        firstUpdate(controller.get());
        return controller;
    }

    static GoogleMap map(Activity activity) {
        // An array because the callback can't assign a local; it stays null until idle runs the
        // posted callback.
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

    static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the attraction query's answer (when the servers are up), then the 2 s update. */
    static GoogleMap firstUpdate(Activity activity) throws InterruptedException {
        GoogleMap map = map(activity);
        if (System.getProperty("http.proxyPort").equals("" + server.getPort())) {
            await(() -> markers(map, "attraction").length > 0);
        }
        // Two seconds of looper time let the screen's first update run.
        tick(2);
        return map;
    }

    /** Runs the main looper until the answer of a request on another thread has come. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.nanoTime() + 20_000_000_000L;
        // A timeout returns quietly, leaving the caller's next assertion to fail; idle after each
        // 20 ms sleep runs whatever the other thread posted.
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The markers whose snippet starts with the prefix, in the order they were added. */
    static Marker[] markers(GoogleMap map, String prefix) {
        return map.getMarkers().stream()
                .filter(m -> (m.getSnippet() + "|").startsWith(prefix + "|"))
                .toArray(Marker[]::new);
    }

    /** Taps the marker and returns the text of the view with this id in its info window. */
    static String window(GoogleMap map, Marker marker, int id) {
        // The info window exists only if the click listener doesn't consume the tap and the
        // adapter returns a view.
        map.tapMarker(marker);
        return ((TextView) map.getInfoWindow().findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so work the click posted has run before the test looks.
        idle();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
