/*
 * Checks the navigation drawer shared by the DrawerActivity screens: the hamburger button opening
 * and closing it, what each of the five entries does when picked, the toast shown when no email
 * app exists, and that each info screen puts its content into the drawer frame. open builds a
 * fully set-up activity, pick clicks an entry with the row's own view, and settle advances the
 * drawer's slide step by step.
 */
package com.dalnotra.tarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 10 and 11: the navigation drawer and the info screens inside it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs the whole create, start and resume sequence, so the drawer list and its
        // adapter exist when the test reads them.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Picks a drawer entry and lets its 300 ms delay pass. */
    private static void pick(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // The row view comes from the adapter, so the click listener gets the same view, position
        // and id a real tap would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screen.tick(1);
    }

    /** Runs the drawer's slide frame by frame, as drawing does on a device. */
    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms frames, about one second, with computeScroll after each, since the drawer's
        // slide only advances when computeScroll is called.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void theHamburgerTogglesTheDrawerAndItsEntriesNavigate() {
        AboutZeroBusActivity about = open(AboutZeroBusActivity.class);
        DrawerLayout drawer = (DrawerLayout) about.findViewById(R.id.drawer_layout2);
        ListView list = (ListView) about.findViewById(R.id.left_drawer);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("First Friday Hop", Screen.text(list.getAdapter().getView(2, null, list)
                .findViewById(R.id.item_title)));

        // Each hamburger click is followed by settle, so the drawer has reached its open or closed
        // state before it is checked.
        Screen.click(about, R.id.hamburgerButton);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Screen.click(about, R.id.hamburgerButton);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Picking entry 2 starts the other screen, finishes this one and sets this screen's title
        // to that entry's title.
        pick(about, 2);
        assertEquals(FirstFridayHopActivity.class.getName(),
                Screen.started(about).getComponent().getClassName());
        assertTrue(about.isFinishing());
        assertEquals("First Friday Hop", about.getTitle());

        // The first screen is finishing, so the remaining entries are picked on a new one.
        AboutZeroBusActivity again = open(AboutZeroBusActivity.class);
        pick(again, 3);
        assertEquals("https://www.transit-agency.example/", Screen.started(again).getDataString());
        pick(again, 4);
        // Feedback goes through a chooser that wraps an email intent, whose first recipient is the
        // feedback address.
        Intent chooser = Screen.started(again);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@transit-agency.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Entry 1 starts no activity from this screen, while entry 0 finishes it.
        pick(again, 1);
        assertEquals(null, Screen.started(again));
        pick(again, 0);
        assertTrue(again.isFinishing());
    }

    @Test
    public void feedbackWithNoEmailAppSaysSo() {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, as on a device with no email client, and the screen must answer
        // with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TARCActivity screen = open(TARCActivity.class);
        pick(screen, 4);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoScreensSitInsideTheDrawerShell() {
        for (Class<? extends DrawerActivity> screen : new Class[] {
                AboutZeroBusActivity.class, FirstFridayHopActivity.class, TARCActivity.class}) {
            DrawerActivity activity = open(screen);
            ViewGroup frame = (ViewGroup) activity.findViewById(R.id.drawer_frame);
            // Each info screen's layout is added to the drawer frame as its only child, with the
            // hamburger button present as well.
            assertEquals(1, frame.getChildCount());
            assertNotNull(activity.findViewById(R.id.hamburgerButton));
        }
        FirstFridayHopActivity hop = open(FirstFridayHopActivity.class);
        Screen.click(hop, R.id.first_friday_hop_btn);
        Intent site = Screen.started(hop);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.firstfridayhop.com/", site.getDataString());
    }
}
