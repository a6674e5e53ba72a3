/*
 * Decides when to ask the user to rate the app and runs the resulting actions. It keeps counts as
 * decimal strings in the "settings" SharedPreferences. Each construction counts one start, and the
 * constructor decides whether this session may ask. IncGoodConverter and setView_file then record
 * progress within the session. isShow combines these flags. DialogFeedback builds the prompt,
 * whose buttons open the store, send an email or mark the prompt answered.
 */
package com.drarivio.img2pdf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class feedback {

    /**
     * Key for the lifetime total of successful conversions.
     */
    private final String APP_PREFERENCES_CONVERT_GOOD_COUNT = "Good";
    private final String APP_PREFERENCES_FEEDBACK = "feedback";
    private SharedPreferences mSettings;
    /**
     * Persistent total, loaded here and saved on each increment; curr_success_convert counts only
     * this instance.
     */
    private int good_converter = 0;
    /**
     * Set once in the constructor and cleared by DialogFeedback.
     */
    private boolean show = false;
    private int curr_success_convert = 0;
    private int view_file = 0;
    private String app_id;
    Context act;

    /**
     * Each construction increments the stored start count by one.
     */
    feedback(String appid, Context a) {
        app_id = appid;
        act = a;

        String APP_PREFERENCES = "settings";
        mSettings = act.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        int count = 0;
        String APP_PREFERENCES_START_COUNT = "Start";
        if (mSettings.contains(APP_PREFERENCES_START_COUNT))
            count = Integer.parseInt(mSettings.getString(APP_PREFERENCES_START_COUNT, "0"));
        if (mSettings.contains(APP_PREFERENCES_CONVERT_GOOD_COUNT))
            good_converter = Integer.parseInt(mSettings.getString(APP_PREFERENCES_CONVERT_GOOD_COUNT, "0"));

        int feedback_open = 0;
        if (mSettings.contains(APP_PREFERENCES_FEEDBACK))
            feedback_open = Integer.parseInt(mSettings.getString(APP_PREFERENCES_FEEDBACK, "0"));

        count++;

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_START_COUNT, Integer.toString(count));
        editor.apply();

        // Example: a stored count of 8 becomes 9, so with 11 or more conversions and no earlier
        // answer, show is set; at 10 or 11 it is not.
        if ((count % 3 == 0) && (good_converter > 10) && (feedback_open == 0))
            show = true;
    }

    /**
     * The answer is saved before the store opens, so the prompt is not offered again even if no
     * store app is found.
     */
    void RatingApp() {

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_FEEDBACK, "1");
        editor.apply();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + app_id));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            act.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, R.string.no_handler, Toast.LENGTH_LONG).show();
        }
    }

    void WriteUs(String app_name) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // An empty mailto URI with SENDTO limits handlers to email apps.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-feedback.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, app_name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no email app, nothing happens.
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            act.startActivity(intent);
        }
    }

    AlertDialog DialogFeedback(final Activity activity){
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        String s = activity.getString(R.string.feedback);
        alert.setMessage(s);

        final String no = activity.getString(R.string.no);
        String yes = activity.getString(R.string.ok);
        final String write_us = activity.getString(R.string.write_us);

        alert.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                RatingApp();
            }
        });

        // "No" also records an answer; the write-us button does not, so the prompt can come back
        // on a later start.
        alert.setNeutralButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString(APP_PREFERENCES_FEEDBACK, "1");
                editor.apply();
            }
        });

        alert.setNegativeButton(write_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                WriteUs(activity.getString(R.string.app_name));

            }
        });

        // Clearing show makes isShow false for the rest of this instance once the dialog is built,
        // whether or not it is shown.
        show = false;
        return alert.create();
    }

    void IncGoodConverter() {
        good_converter++;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_CONVERT_GOOD_COUNT, Integer.toString(good_converter));
        editor.apply();

        curr_success_convert++;
    }

    boolean isShow() {
        // Needs at least two conversions this session, a viewed file, and the start-time
        // conditions.
        return (curr_success_convert >= 2) && (view_file != 0) && show;
    }

    void setView_file(){
        view_file = 1;
    }

}
