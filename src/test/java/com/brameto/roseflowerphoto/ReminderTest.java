/*
 * Tests the daily reminder receiver NotificationApp by calling onReceive directly with the
 * application context. A launch marker stored under "notification" in the "pref" preferences stops
 * the post and is removed. So the first call posts nothing, and the second, finding no marker,
 * posts a notification whose tap opens MainActivity.
 */
package com.brameto.roseflowerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brameto.roseflowerphoto.utility.NotificationApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void postsReminderOnlyWhenTheDayHasNoLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationApp receiver = new NotificationApp();

        // launched today: the pref is cleared and nothing is posted
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("notification", "17-12-2026").commit();
        // The receiver is called directly, so no alarm has to fire.
        receiver.onReceive(app, new Intent(app, NotificationApp.class));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertNull(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("notification", null));

        // The marker is gone now, so this call posts.
        receiver.onReceive(app, new Intent(app, NotificationApp.class));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Make your photo fabulous with " + app.getString(R.string.app_name),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a pending intent whose saved intent targets MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
