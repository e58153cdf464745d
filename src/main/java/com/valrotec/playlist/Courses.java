/*
 * Shows the start screen after Home has prepared the course files, and passes the course folder
 * path it gets as the "loc" extra on to Main. On creation it also sets up the rating dialog. Its
 * click handlers open the two website strings in a browser, restart Home, or open Main once the
 * playlist file exists. Back leaves the screen only when pressed twice within two seconds.
 */
package com.valrotec.playlist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.suddenh4x.ratingdialog.AppRating;
import com.suddenh4x.ratingdialog.preferences.MailSettings;
import com.suddenh4x.ratingdialog.preferences.RatingThreshold;

import java.io.File;

public class Courses extends AppCompatActivity{
    static boolean online;
    /**
     * True only during the two seconds after a first back press; the Handler in onBackPressed
     * clears it.
     */
    boolean doubleBackToExitPressedOnce = false;
    private String loca;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);
        // Holds the absolute course folder path that Home sent as app_name; it is forwarded
        // unchanged to Main.
        loca=getIntent().getStringExtra("loc");
        MailSettings mailSettings=new MailSettings("feedback@app.example","[Ethical Hacking App] Improvement & Suggestions","", "Could not Send");


        // The library shows the dialog only once its launch and day counts are met: 3 launches and
        // 5 days at first, then 14 launches and 5 days before it shows again; the never button
        // appears after 3 showings.
        new AppRating.Builder(this)
                .setMinimumLaunchTimes(3)
                .setMinimumDays(5).setMinimumLaunchTimesToShowAgain(14).setMinimumDaysToShowAgain(5)
                .setRatingThreshold(RatingThreshold.THREE)
                .setShowOnlyFullStars(true).setMailSettingsForFeedbackDialog(mailSettings)
                .setUseCustomFeedback(false).showRateNeverButtonAfterNTimes(R.string.rating_dialog_button_rate_never, null, 3)
                .showIfMeetsConditions();
    }
    public void toast(String a){
        Toast.makeText(this, a, Toast.LENGTH_SHORT).show();
    }

    public void website1(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website1)));
        startActivity(browserIntent);
    }
    public void website2(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website2)));
        startActivity(browserIntent);
    }

    /**
     * Restarting Home runs its list download and folder rebuild again, and this screen closes so
     * Back does not return to it.
     */
    public void update(View view){
        startActivity(new Intent(this,Home.class));
        finish();
    }

    public void course2(View view){
        online=true;
        // Home.list is a static path set in Home.onCreate, and the file exists only after Home has
        // copied or downloaded the playlist there.
        File f=new File(Home.list);
        if(f.exists()) {
            Intent intent = new Intent(this, Main.class);
            intent.putExtra("loc", loca);
            startActivity(intent);
        }
        else {
            // Without the list, Home is started again to retry and this screen closes.
            toast("Server could not Download Essential Files\nTrying Again!!");
            startActivity(new Intent(this,Home.class));
            finish();
        }
    }
    public void contact2(View view){
    }
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The delayed task runs on the main thread after 2000 ms and ends the double-press window.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }


}
