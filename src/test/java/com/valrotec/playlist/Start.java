package com.valrotec.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone would: the launcher Home, then the screen it opens, and prints what
 * a user sees there. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Home only starts Courses, so Courses is built from the intent Home sent.
        Activity next = Robolectric.buildActivity(Courses.class, shadowOf(home).getNextStartedActivity()).setup().get();
        System.out.println("Screen: " + next.getClass().getSimpleName());
        print(next.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // The walk is depth-first and prints only Buttons. A Button is not a ViewGroup, so the
        // walk goes no deeper below it.
        if (view instanceof Button) System.out.println("Button: " + ((Button) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
