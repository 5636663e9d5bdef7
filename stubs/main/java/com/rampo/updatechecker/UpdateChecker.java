package com.rampo.updatechecker;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the update checker library, which no registry serves. No app store is reachable,
 * so the check finds no version newer than the installed one and offers no update.
 */
public class UpdateChecker {

    private static Activity activity;

    public UpdateChecker(Activity activity) {
        UpdateChecker.activity = activity;
    }

    public static void start() {
        Log.i("UpdateChecker", "No newer version of " + activity.getPackageName() + " in the store");
    }
}
