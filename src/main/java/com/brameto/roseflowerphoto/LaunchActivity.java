/*
 * Runs a full-screen splash that prepares data and then opens MainActivity. On launches where
 * RatePreferences says the assets are not yet copied, AssetCopyTask extracts "data.zip" using a
 * password from the resources. A 4-second timer runs alongside it, and whichever of the two
 * finishes second starts MainActivity. An interstitial ad is requested at the start and shown
 * after the timer if it has loaded. Each launch also stores today's date and sets a repeating
 * daily alarm that sends a broadcast to NotificationApp.
 */
package com.brameto.roseflowerphoto;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.brameto.roseflowerphoto.utility.AssetCopyTask;
import com.brameto.roseflowerphoto.utility.NotificationApp;
import com.brameto.roseflowerphoto.utility.RatePreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LaunchActivity  extends Activity {
    Context context;
    /**
     * dataReady is set when the data is usable, and delayElapsed when the 4 seconds have passed.
     * Each callback sets its own flag and checks the other one.
     */
    boolean dataReady=false, delayElapsed=false;
    InterstitialAd interstitialAd;

    public void onBackPressed() {
        // Exits the whole process with status 1, instead of just closing this screen.
        System.exit(1);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        context = this;
        // The instance is not kept; it is created before the static RatePreferences calls below.
        new RatePreferences(context);
        if (!RatePreferences.isAssets()) {
            // The listener reports whether extraction succeeded; a failed run still counts as
            // ready and lets the app move on.
            new AssetCopyTask(this, "data.zip", getString(R.string.zip_pass), new AssetCopyTask.OnTaskFinishedListener() {
                public void onFinished(boolean extracted) {
                    dataReady = true;
                    // A failed extraction is tried again on the next launch.
                    if (extracted) {
                        RatePreferences.markAssetsCopied();
                    }
                    // If the timer already ran, this callback is the only one left to start
                    // MainActivity. The interstitial is not shown on this path.
                    if (delayElapsed) {
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    }
                }
            }).execute();
        } else {
            dataReady = true;
        }
        // On launches where the assets were already copied, dataReady is already true, so this
        // timer alone opens the main screen after 4000 ms.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                delayElapsed = true;
                if (dataReady) {
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                    // The ad is shown only if it has loaded within the 4 seconds.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        }, 4000);
        // The same Calendar supplies today's date string and then, once its time is changed, the
        // alarm time.
        Calendar calInstance = Calendar.getInstance();
        String format = new SimpleDateFormat("dd-MM-yyyy").format(calInstance.getTime());
        // Today's date, as dd-MM-yyyy, is stored on every launch.
        SharedPreferences.Editor edit = getSharedPreferences("pref", MODE_PRIVATE).edit();
        edit.putString("notification", format);
        edit.commit();
        // Daily notification alarm at 11:00
        calInstance.set(Calendar.HOUR_OF_DAY, 11);
        // The date stays today, so on launches after 11:00 the first trigger time is already past.
        calInstance.set(Calendar.MINUTE, 0);
        calInstance.set(Calendar.SECOND, 0);
        // The request code is the same each launch, so one PendingIntent is reused.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationApp.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, calInstance.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
    }
}
