/*
 * Static accessors over the "pref" SharedPreferences file, which also holds NotificationApp's
 * "notification" entry. The constructor must run before any static method, since it sets the
 * shared prefs and editor. Each setter commits synchronously.
 */
package com.brameto.roseflowerphoto.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePreferences {
    /**
     * Static and replaced by each constructor call, so the last Context passed in wins.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public RatePreferences(Context c) {
        prefs = c.getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static void setRateNever(int rateNever) {
        prefsEditor.putInt("rateNever", rateNever);
        prefsEditor.commit();
    }

    public static void setNeverRate(boolean neverRate) {
        prefsEditor.putBoolean("isNeverRate", neverRate);
        prefsEditor.commit();
    }

    public static boolean isNeverRate() {
        return prefs.getBoolean("isNeverRate", false);
    }

    public static int getRateNever() {
        return prefs.getInt("rateNever", 0);
    }

    public static void setShowRate(int showrate) {
        prefsEditor.putInt("showRate", showrate);
        prefsEditor.commit();
    }

    public static int getShowRate() {
        return prefs.getInt("showRate", 0);
    }

    /**
     * Defaults to false until markAssetsCopied stores true.
     */
    public static boolean isAssets() {
        return prefs.getBoolean("isAssets", false);
    }

    public static void markAssetsCopied() {
        prefsEditor.putBoolean("isAssets", true);
        prefsEditor.commit();
    }
}
