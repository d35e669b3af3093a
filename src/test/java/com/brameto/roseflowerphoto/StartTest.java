/*
 * Follows a first launch from LaunchActivity into MainActivity. The test waits for the splash to
 * set dataReady and checks that the frame, thumbnail, sticker and font folders were filled. It
 * then checks that a launch marker was stored and that a daily alarm at hour 11 targets
 * NotificationApp. Next it advances the main looper four seconds so the splash starts
 * MainActivity, and builds that activity from the same intent to check its two tabs and title
 * typeface.
 */
package com.brameto.roseflowerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brameto.roseflowerphoto.utility.NotificationApp;
import com.brameto.roseflowerphoto.utility.RatePreferences;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunUnpacksDataSetsAlarmAndOpensMainWithTwoTabs() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        File data = new File(launch.getFilesDir(), "data");
        // The data is unpacked in the background; poll the flag the activity sets when it's done.
        TestData.await(() -> launch.dataReady);
        // frame/0 and frame/13 are the first and last of the fourteen frame folders.
        for (String dir : new String[]{"frame/0", "frame/13", "frame_thumb", "sticker", "font"}) {
            assertTrue(dir, new File(data, dir).list().length > 0);
        }
        assertTrue(RatePreferences.isAssets());
        assertTrue(launch.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("notification", null) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) launch.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Read through Calendar in the default time zone; only the hour is checked.
        assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(NotificationApp.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The splash stays until its 4 s have passed.
        assertEquals(null, shadowOf(launch).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // Built from the intent the splash started, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabMain);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Select Frame", tabs.getTabAt(0).getText());
        assertEquals("My Creation", tabs.getTabAt(1).getText());
        assertNotNull(main.txtTitle.getTypeface());
    }
}
