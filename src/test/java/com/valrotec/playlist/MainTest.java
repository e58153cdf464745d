/*
 * Tests Main, the course browser, started with the intent Courses produces from Home's tree.
 * Folder levels appear as buttons in R.id.lin and the action bar title names the current folder.
 * Leaf folders list their videos as rows whose button starts Player with R.string.web plus the
 * list path. Main also starts the static thread Main.thd to fetch banner URLs for the R.id.bot
 * WebView. The Banners subclass replaces that fetch with a fixed list held back by a latch, so a
 * test decides when the result arrives.
 */
package com.valrotec.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroy() throws InterruptedException {
        // Main.thd is set by Main's setup, so it is joined first; otherwise the fetch could still
        // be running after its activity is destroyed.
        if (Main.thd != null) Main.thd.join();
        for (ActivityController<?> controller : started) controller.destroy();
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The intent that starts Main as the app does: Home, then Courses, then its course button. */
    private Intent course() {
        Home home = start(Home.class, new Intent());
        Courses courses = start(Courses.class, shadowOf(home).getNextStartedActivity());
        // Calls the course button's handler directly with a null view instead of clicking, which
        // needs course2 not to use its View argument.
        courses.course2(null);
        return shadowOf(courses).getNextStartedActivity();
    }

    private Main main() {
        return start(Main.class, course());
    }

    /** Main with a banner list that needs no network and comes once the latch opens. */
    public static class Banners extends Main {
        /**
         * A count of 0 lets await return at once. A test that must hold the fetch back assigns a
         * fresh latch of 1 before building the activity.
         */
        static CountDownLatch fetched = new CountDownLatch(0);

        /**
         * Robolectric builds Banners itself, so this override replaces the network fetch for the
         * whole Main lifecycle.
         */
        @Override
        public List<String> getTextFromWeb(String url) {
            try {
                fetched.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return Arrays.asList("https://example.com/a", "https://example.com/b");
        }
    }

    private static List<String> buttons(Main main) {
        List<String> labels = new ArrayList<>();
        ViewGroup lin = main.findViewById(R.id.lin);
        // Every child is cast to Button, so this helper fits folder levels only. Leaf levels hold
        // Custom rows and are read through R.id.txt instead.
        for (int i = 0; i < lin.getChildCount(); i++) labels.add(((Button) lin.getChildAt(i)).getText().toString());
        return labels;
    }

    private static void click(Main main, String label) {
        ViewGroup lin = main.findViewById(R.id.lin);
        // A label that is not shown gives index -1, getChildAt returns null and the click throws,
        // which fails the test.
        lin.getChildAt(buttons(main).indexOf(label)).performClick();
    }

    @Test
    public void foldersAreButtonsThatGoDownAndBackGoesUp() {
        Main main = main();
        // Matches the tree HomeTest checks: the course root Hacking holds Basics and Networks.
        assertEquals(Arrays.asList("Basics", "Networks"), buttons(main));
        assertEquals("Hacking", main.getActionBar().getTitle());
        click(main, "Networks");
        assertEquals(Arrays.asList("Scanning", "Sniffing"), buttons(main));
        assertEquals("Networks", main.getActionBar().getTitle());
        // Back goes up one level. At the course root it finishes Main instead, as the last step
        // shows.
        main.onBackPressed();
        assertEquals(Arrays.asList("Basics", "Networks"), buttons(main));
        click(main, "Networks");
        // The action bar's home item goes up one level just as back does.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(Arrays.asList("Basics", "Networks"), buttons(main));
        assertEquals("Hacking", main.getActionBar().getTitle());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leafListsItsVideosAndPlaysOneOnlyOnline() throws Exception {
        // The leading blank line must be skipped. The second name, Setup.v2.mp4, shows as "Setup",
        // so the row label ends at the first dot while the link keeps the full path.
        Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "playlist.txt").toPath(),
                "\n/media/videos/Hacking/Basics/Introduction.mp4\n/media/videos/Hacking/Basics/Setup.v2.mp4\n".getBytes());
        Main main = main();
        click(main, "Basics");
        ViewGroup lin = main.findViewById(R.id.lin);
        assertEquals(2, lin.getChildCount());
        assertEquals("Introduction", ((TextView) lin.getChildAt(0).findViewById(R.id.txt)).getText().toString());
        assertEquals("Setup", ((TextView) lin.getChildAt(1).findViewById(R.id.txt)).getText().toString());

        lin.getChildAt(1).findViewById(R.id.customBut).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        // The link is R.string.web followed by the list line unchanged.
        String link = main.getString(R.string.web) + "/media/videos/Hacking/Basics/Setup.v2.mp4";
        assertEquals(link, play.getStringExtra("link"));
        Player player = start(Player.class, play);
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(video).getVideoURIString());

        // An interstitial that loaded and was closed opens the player, and so does a tap while the next one loads.
        Field ad = Main.class.getDeclaredField("mInterstitialAd");
        // The ad field is private and read by reflection. The stub InterstitialAd never loads or
        // calls its listener, so the test fires onAdLoaded and onAdClosed itself.
        ad.setAccessible(true);
        AdListener listener = ((InterstitialAd) ad.get(main)).getAdListener();
        listener.onAdLoaded();
        listener.onAdClosed();
        assertEquals(link, shadowOf(main).getNextStartedActivity().getStringExtra("link"));
        lin.getChildAt(1).findViewById(R.id.customBut).performClick();
        assertEquals(link, shadowOf(main).getNextStartedActivity().getStringExtra("link"));

        // Once offline, a row tap shows the toast and starts nothing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lin.getChildAt(0).findViewById(R.id.customBut).performClick();
        assertEquals("Internet No available, Connect to Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bannerReadsEveryLineAndHidesWhenTheFetchGivesNothing() throws Exception {
        Main main = main();
        WebView banner = main.findViewById(R.id.bot);
        // The thread is joined and then the main looper idled, because the fetch result is posted
        // back to the main thread. With the real fetch giving nothing, the banner is hidden and
        // destroyed.
        Main.thd.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(shadowOf(banner).wasDestroyCalled());

        File page = File.createTempFile("banners", ".txt");
        Files.write(page.toPath(), "https://example.com/a\nhttps://example.com/b\n".getBytes());
        // A file URI is read one URL per line. Once the file is deleted the fetch returns null,
        // the same result that hides the banner.
        assertEquals(Arrays.asList("https://example.com/a", "https://example.com/b"),
                main.getTextFromWeb(page.toURI().toString()));
        assertTrue(page.delete());
        assertNull(main.getTextFromWeb(page.toURI().toString()));
    }

    @Test
    public void bannerCyclesThroughTheListUntilTheScreenCloses() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Banners returns two URLs at once. The banner shows the first, switches to the second
        // after five seconds, and loads nothing more once its screen is destroyed.
        ActivityController<Banners> shown = Robolectric.buildActivity(Banners.class, course()).setup();
        Main.thd.join();
        looper.idle();
        WebView banner = shown.get().findViewById(R.id.bot);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("https://example.com/a", shadowOf(banner).getLastLoadedUrl());
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals("https://example.com/b", shadowOf(banner).getLastLoadedUrl());
        shown.destroy();
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals("https://example.com/b", shadowOf(banner).getLastLoadedUrl());

        // The latch holds the fetch inside getTextFromWeb until after the screen is destroyed. The
        // late result must then load no URL.
        Banners.fetched = new CountDownLatch(1);
        ActivityController<Banners> closed = Robolectric.buildActivity(Banners.class, course()).setup();
        // The thread is taken before destroy, then joined once the latch opens.
        Thread fetch = Main.thd;
        closed.destroy();
        Banners.fetched.countDown();
        fetch.join();
        looper.idle();
        assertNull(shadowOf((WebView) closed.get().findViewById(R.id.bot)).getLastLoadedUrl());
    }

    @Test
    public void customMakesOneRowPerValue() {
        Context app = RuntimeEnvironment.getApplication();
        String[] values = {"Introduction", "Setup"};
        // Custom returns one row per value. getView with no view to reuse inflates a row whose
        // R.id.txt shows that value.
        Custom custom = new Custom(app, values);
        assertEquals(values.length, custom.getCount());
        for (int i = 0; i < values.length; i++) {
            View row = custom.getView(i, null, new LinearLayout(app));
            assertEquals(values[i], ((TextView) row.findViewById(R.id.txt)).getText().toString());
        }
    }
}
