/*
 * Tests the Courses screen under Robolectric, starting it with the intent Home sends and clicking
 * its buttons by position to check the intents, toasts and finishing they cause. Every activity a
 * test builds is recorded in started, and the @After method destroys them all. The rating-prompt
 * tests move the system clock before each fresh Courses launch. They show that the prompt appears
 * only once there are at least three launches and at least five whole days since the first one.
 */
package com.valrotec.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rating prompt's package is instrumented so that its clock is the one the tests move. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.suddenh4x")
public class CoursesTest {
    /**
     * Holds every controller built during a test so destroy() can tear each one down and no
     * activity outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroy() {
        for (ActivityController<?> controller : started) controller.destroy();
    }

    /** Starts Courses as Home does, with the intent Home sends. */
    private Courses courses() {
        // setup() runs Home's onCreate, which starts Courses; getNextStartedActivity then returns
        // that intent, so Courses gets the same extras as in the app.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        started.add(home);
        return open(shadowOf(home.get()).getNextStartedActivity());
    }

    private Courses open(Intent intent) {
        ActivityController<Courses> courses = Robolectric.buildActivity(Courses.class, intent).setup();
        started.add(courses);
        return courses.get();
    }

    /** Clicks the screen's button (its order in activity_courses) as a user does. */
    private Intent click(Courses courses, int button) {
        // The content frame's first child is the layout root, and buttons are picked by index in
        // it: 0 opens the course, 1 updates and 2 opens the website. Reordering activity_courses
        // changes which index does what.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) courses.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(button).performClick();
        return shadowOf(courses).getNextStartedActivity();
    }

    @Test
    public void courseButtonOpensMainWhenTheListExistsElseStartsHomeAgain() {
        Courses courses = courses();
        Intent main = click(courses, 0);
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals(courses.getIntent().getStringExtra("loc"), main.getStringExtra("loc"));
        assertNotNull(main.getStringExtra("loc"));

        // With Home's list file gone, the same course button takes the fallback path: it shows the
        // toast, starts Home again and finishes Courses.
        assertTrue(new File(Home.list).delete());
        Intent home = click(courses, 0);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("Server could not Download Essential Files\nTrying Again!!", ShadowToast.getTextOfLatestToast());
        assertTrue(courses.isFinishing());
    }

    @Test
    public void websiteButtonOpensItsAddress() {
        Courses courses = courses();
        Intent web = click(courses, 2);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(courses.getString(R.string.website1)), web.getData());
    }

    @Test
    public void updateStartsHomeAndFinishes() {
        Courses courses = courses();
        assertEquals(Home.class.getName(), click(courses, 1).getComponent().getClassName());
        assertTrue(courses.isFinishing());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        Courses courses = courses();
        courses.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(courses.isFinishing());
        // The clock moves by exactly two seconds, so the first press no longer counts. The next
        // press only shows the toast again, and the third, made with no time passing, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        courses.onBackPressed();
        assertFalse(courses.isFinishing());
        courses.onBackPressed();
        assertTrue(courses.isFinishing());
    }

    /**
     * The clock is moved before each launch, so the first launch is already stamped at the first
     * wait. A bare Intent is enough because only the launch count and the time matter here.
     */
    private void launches(int count, Duration wait) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(wait);
            open(new Intent());
        }
    }

    @Test
    public void ratingPromptWaitsForFiveDaysSinceTheFirstLaunch() {
        // Launches happen on days 2, 4 and 6, so the first launch is on day 2 and the third is
        // only 4 days after it: no dialog. The fourth, on day 7, makes 4 launches over 5 days, and
        // the prompt shows.
        launches(3, Duration.ofDays(2));
        assertNull(ShadowDialog.getLatestDialog());
        launches(1, Duration.ofDays(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingPromptWaitsForThreeLaunches() {
        // Launches on days 5 and 10 already span 5 days but number only 2. A third launch with no
        // wait reaches 3, and the prompt shows.
        launches(2, Duration.ofDays(5));
        assertNull(ShadowDialog.getLatestDialog());
        launches(1, Duration.ZERO);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
