/*
 * Runs Home as the launcher does, then inspects what it leaves in the app's external files
 * directory. That is playlist.txt, a courses folder tree built from the list's paths, and the
 * intent for Courses whose "loc" extra names the first course folder. Online, it also queues a
 * DownloadManager request that fetches a fresh list into playlist.txt_backup. The tests show that
 * a backup left by an earlier run replaces the list before the tree is built, that nothing is
 * queued offline, and that malformed lines create no folders.
 */
package com.valrotec.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File root = app.getExternalFilesDir(null);
    /**
     * This is the list file Home reads and writes; the tests write it before launch to pick the
     * tree Home builds.
     */
    private final File list = new File(root, "playlist.txt");

    /** Starts Home as the launcher does and returns the intent it starts Courses with. */
    private Intent launch() {
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // Only the started intent is needed, so Home is destroyed at once instead of being kept
        // for an @After step.
        home.destroy();
        assertEquals(Courses.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstRunWritesBundledListBuildsTreeAndFetchesNewList() throws Exception {
        Intent next = launch();
        byte[] bundled = new byte[4096];
        // A single read into a 4096-byte buffer, so the comparison covers only the bytes that one
        // read returns.
        int size = app.getAssets().open("playlist.txt").read(bundled);
        assertEquals(new String(bundled, 0, size, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        // The bundled list's paths lead to a Hacking course with Basics, Networks/Scanning and
        // Networks/Sniffing below it. Each path's folders, after the media prefix, become folders
        // under courses.
        File course = new File(root, "courses/Hacking");
        assertEquals(course.getPath(), next.getStringExtra("loc"));
        assertTrue(new File(course, "Basics").isDirectory());
        assertTrue(new File(course, "Networks/Scanning").isDirectory());
        assertTrue(new File(course, "Networks/Sniffing").isDirectory());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The shadow keeps every request made, so the last one is taken as the one this launch
        // queued.
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount() - 1);
        assertEquals(app.getString(R.string.list), shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/playlist.txt_backup"));
    }

    @Test
    public void earlierDownloadReplacesListAndNothingIsFetchedOffline() throws Exception {
        // A null active network makes Home treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Files.write(list.toPath(), "/media/videos/Hacking/Old/Old.mp4\n".getBytes());
        File backup = new File(root, "playlist.txt_backup");
        // The backup stands for a list downloaded on an earlier run. Home moves it over
        // playlist.txt, so the tree comes from Forensics, not from the old Hacking line.
        Files.write(backup.toPath(), "/media/videos/Forensics/Disks/Imaging.mp4\n".getBytes());

        Intent next = launch();
        assertFalse(backup.exists());
        assertEquals(new File(root, "courses/Forensics").getPath(), next.getStringExtra("loc"));
        assertTrue(new File(root, "courses/Forensics/Disks").isDirectory());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void blankShortAndClimbingLinesMakeNoFolders() throws Exception {
        // Only the first line yields folders (Hacking/Basics). The blank line is skipped,
        // /media/Short.mp4 has too few parts for a course and folder, and the fourth line's ".."
        // would resolve to root/escape, outside courses.
        Files.write(list.toPath(), ("/media/videos/Hacking/Basics/Intro.mp4\n\n/media/Short.mp4\n"
                + "/media/videos/Hacking/../../escape/Bad.mp4\n").getBytes());
        launch();
        assertTrue(new File(root, "courses/Hacking/Basics").isDirectory());
        assertFalse(new File(root, "escape").exists());
    }
}
