package com.melnonix.mcqbook.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;

/**
 * The licence agreement. It is shown until the user accepts it; the answer is kept in the shared
 * preferences. Accepting recreates the activity so it starts behind the agreement, declining
 * closes it.
 */
public final class Eula {

    private static final String SHARED_PREFERENCE_KEY_EULA_ACCEPTED = "eula_accepted";

    private final Activity activity;

    public Eula(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when the agreement was accepted before; otherwise shows it and returns false.
     */
    public boolean show() {
        final SharedPreferences settings = activity.getSharedPreferences(Constant.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        if (settings.getBoolean(SHARED_PREFERENCE_KEY_EULA_ACCEPTED, false)) {
            return true;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        settings.edit().putBoolean(SHARED_PREFERENCE_KEY_EULA_ACCEPTED, true).apply();
                        dialog.dismiss();
                        activity.recreate();
                    }
                })
                .setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create().show();
        return false;
    }
}
