// Stand-in for the rating-prompt library (not served here), written from what Courses calls: it
// counts launches and days in SharedPreferences and, once both minimums are met, asks for a rating
// in an AlertDialog with Rate, Later and, after Later has been pressed N times, Never.
package com.suddenh4x.ratingdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.suddenh4x.ratingdialog.preferences.MailSettings;
import com.suddenh4x.ratingdialog.preferences.RatingThreshold;

public class AppRating {
    public static class Builder {
        private static final long DAY = 24L * 60 * 60 * 1000;
        private final AppCompatActivity activity;
        private final SharedPreferences prefs;
        private int minimumLaunchTimes;
        private int minimumDays;
        private int minimumLaunchTimesToShowAgain;
        private int minimumDaysToShowAgain;
        private RatingThreshold ratingThreshold;
        private boolean showOnlyFullStars;
        private MailSettings mailSettings;
        private boolean useCustomFeedback;
        private int neverTextId;
        private DialogInterface.OnClickListener neverListener;
        private int neverAfterTimes;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
            prefs = activity.getSharedPreferences("app_rating", Context.MODE_PRIVATE);
        }

        public Builder setMinimumLaunchTimes(int times) {
            minimumLaunchTimes = times;
            return this;
        }

        public Builder setMinimumDays(int days) {
            minimumDays = days;
            return this;
        }

        public Builder setMinimumLaunchTimesToShowAgain(int times) {
            minimumLaunchTimesToShowAgain = times;
            return this;
        }

        public Builder setMinimumDaysToShowAgain(int days) {
            minimumDaysToShowAgain = days;
            return this;
        }

        public Builder setRatingThreshold(RatingThreshold threshold) {
            ratingThreshold = threshold;
            return this;
        }

        public Builder setShowOnlyFullStars(boolean onlyFullStars) {
            showOnlyFullStars = onlyFullStars;
            return this;
        }

        public Builder setMailSettingsForFeedbackDialog(MailSettings settings) {
            mailSettings = settings;
            return this;
        }

        public Builder setUseCustomFeedback(boolean customFeedback) {
            useCustomFeedback = customFeedback;
            return this;
        }

        public Builder showRateNeverButtonAfterNTimes(int textId, DialogInterface.OnClickListener listener, int times) {
            neverTextId = textId;
            neverListener = listener;
            neverAfterTimes = times;
            return this;
        }

        /** Counts this launch and shows the prompt once launches and whole days reach the minimums. */
        public void showIfMeetsConditions() {
            if (prefs.getBoolean("done", false)) return;
            long now = System.currentTimeMillis();
            int launches = prefs.getInt("launches", 0) + 1;
            long first = prefs.getLong("first", now);
            int later = prefs.getInt("later", 0);
            prefs.edit().putInt("launches", launches).putLong("first", first).apply();
            boolean again = later > 0;
            if (launches >= (again ? minimumLaunchTimesToShowAgain : minimumLaunchTimes)
                    && (now - first) / DAY >= (again ? minimumDaysToShowAgain : minimumDays)) {
                show(later);
            }
        }

        private void show(final int later) {
            final RatingBar bar = new RatingBar(activity);
            bar.setNumStars(5);
            bar.setStepSize(showOnlyFullStars ? 1f : 0.5f);
            LinearLayout frame = new LinearLayout(activity);
            frame.addView(bar);
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle("Rate this app").setView(frame)
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            rate(bar.getRating());
                        }
                    })
                    .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            prefs.edit().putInt("launches", 0).putLong("first", System.currentTimeMillis())
                                    .putInt("later", later + 1).apply();
                        }
                    });
            if (later >= neverAfterTimes) {
                dialog.setNegativeButton(neverTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                        if (neverListener != null) neverListener.onClick(d, which);
                    }
                });
            }
            dialog.show();
        }

        /** Good ratings go to the store page, the others to a feedback mail; either way the prompts end. */
        private void rate(float stars) {
            prefs.edit().putBoolean("done", true).apply();
            if (stars >= ratingThreshold.stars) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } else if (!useCustomFeedback) {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailSettings.mailAddress))
                        .putExtra(Intent.EXTRA_SUBJECT, mailSettings.subject)
                        .putExtra(Intent.EXTRA_TEXT, mailSettings.text);
                if (mail.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(mail);
                } else {
                    Toast.makeText(activity, mailSettings.errorToast, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
