/*
 * Static helpers backed by app resources and default shared preferences: one keeps a persisted
 * counter that spaces out interstitial ads, and the other picks one credential pair at random from
 * string-array resources for the translation and speech calls.
 */
package com.lanleno.translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

public class Utils {

    /**
     * The counter defaults to 3, so the first call returns true and stores 0; later calls store 1,
     * 2 and 3 and return false, and the next call returns true again.
     */
    public static Boolean isShowInterstitialAds(Context context) {

        Boolean isShowInterstitialInterval = false;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int offerShowedWithoutAds = sharedPreferences.getInt("PREF_KEY_INTERVAL_INTERSTITIAL_ADS", 3);
        Log.e("PREF interstitial ADS", offerShowedWithoutAds + "");
        if (offerShowedWithoutAds >= 3) {
            offerShowedWithoutAds = 0;
            sharedPreferences.edit().putInt("PREF_KEY_INTERVAL_INTERSTITIAL_ADS", offerShowedWithoutAds).apply();
            isShowInterstitialInterval = true;
        } else {
            offerShowedWithoutAds += 1;
            sharedPreferences.edit().putInt("PREF_KEY_INTERVAL_INTERSTITIAL_ADS", offerShowedWithoutAds).apply();
        }
        return isShowInterstitialInterval;
    }

    public static MicrosoftClient getMicrosoftClient(Context context) {

        // The two arrays are paired by index, so entry i of the ids goes with entry i of the
        // secrets.
        String client_id[] = context.getResources().getStringArray(R.array.client_id);
        String client_secret[] = context.getResources().getStringArray(R.array.client_secret);

        // Pick a random client from the configured pool
        int rand = new Random().nextInt(client_id.length);

        return new MicrosoftClient(client_id[rand], client_secret[rand]);
    }
}
