/*
 * A broadcast receiver that posts one high-priority reminder notification which opens
 * MainActivity. If the "notification" entry in the "pref" preferences holds a value, it posts
 * nothing and only clears that entry. RatePreferences uses the same "pref" file.
 */
package com.brameto.roseflowerphoto.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brameto.roseflowerphoto.MainActivity;
import com.brameto.roseflowerphoto.R;

public class NotificationApp extends BroadcastReceiver {
    /**
     * Starts at 100 and goes up by one after each post made by this receiver instance.
     */
    int notificationId = 100;
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = context.getResources().getString(R.string.app_name);
        long when = System.currentTimeMillis();
        CharSequence contentText = "Make your photo fabulous with " + title;
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String launchDate = prefs.getString("notification", null);
        // A stored value under "notification" skips one posting; the else branch clears it, so the
        // following broadcast posts again.
        if (launchDate == null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O onward; creating the existing "default" channel
            // again does not duplicate it, and the builder below posts to that same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(
                        "default",
                        "Channel name",
                        importance);
                notificationChannel.setDescription("Channel description");
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            Intent notificationIntent = new Intent(context, MainActivity.class);

            // With CLEAR_TOP, tapping the notification returns to a running MainActivity in the
            // task by closing any activities above it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
            mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(contentText);
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
            mBuilder.setSound(alarmSound);
            mBuilder.setSmallIcon(R.drawable.ic_notification);
            mBuilder.setContentText(contentText);
            mBuilder.setLargeIcon(picture);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setAutoCancel(true);
            mBuilder.setWhen(when);
            mBuilder.setContentIntent(contentIntent);

            // The pattern alternates off and on durations in milliseconds, starting with a wait:
            // wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
            long[] pattern = {1000, 1000, 1000, 1000, 1000};
            mBuilder.setVibrate(pattern);

            notificationManager.notify(notificationId, mBuilder.build());
            notificationId+=1;
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            // Storing null removes the key, so the next getString for it returns null.
            editor.putString("notification", null);
            editor.commit();
        }
    }

}
