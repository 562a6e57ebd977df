/*
 * Checks that the splash screen stores its default preferences, then after a delay starts the
 * classes screen and finishes, and that a screen-view hit appears in the log under the Analytics
 * tag.
 */
package com.normevia.twelfthclasseducationalnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.normevia.twelfthclasseducationalnotes.activities.ClassesActivity;
import com.normevia.twelfthclasseducationalnotes.activities.SplashActivity;
import com.normevia.twelfthclasseducationalnotes.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStoresDefaultsAndOpensClassesAfterItsTimer() throws Exception {
        AppHost.device();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
        // The default passed here is 0, so reading 4 shows that the splash wrote the value.
        assertEquals(4, prefs.getInt("courseId", 0));
        assertEquals("12th", prefs.getString("classname", null));
        assertEquals("#125ecf", prefs.getString("color", null));
        // Nothing has started right after setup; classes starts only when the splash's timer
        // fires.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        assertTrue(AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ClassesActivity.class.getName(), next.getComponent().getClassName());
        // Finishing may come after the start, so this is waited for as well.
        assertTrue(AppHost.waitFor(splash::isFinishing));
    }

    @Test
    public void screensSendScreenViewHitsThroughTheTracker() throws Exception {
        AppHost.device();
        AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The log line must match exactly, including the class name and the section name.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.equals("screenview Screen-12th Chapters Section")));
    }
}
