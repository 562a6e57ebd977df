/*
 * Checks, under Robolectric, how the messaging service turns data messages into notifications and
 * how the instance-id service registers a refreshed token. push turns key/value pairs into intent
 * extras and hands them to the test's one service instance. It then waits for the notification
 * with the given id and clears all notifications before returning it, so the next push finds only
 * its own notification. tap replays the intent saved in a notification's PendingIntent. Native
 * graphics gives bitmaps real pixels, which the banner comparison needs.
 */
package com.normevia.twelfthclasseducationalnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.beeducated.pk.twelfthclassnotes.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.normevia.twelfthclasseducationalnotes.FirebaseServices.MyFirebaseInstanceIDService;
import com.normevia.twelfthclasseducationalnotes.FirebaseServices.MyFirebaseMessagingService;
import com.normevia.twelfthclasseducationalnotes.activities.BrowserActivity;
import com.normevia.twelfthclasseducationalnotes.activities.SplashActivity;
import com.normevia.twelfthclasseducationalnotes.stubs.AppHost;
import com.normevia.twelfthclasseducationalnotes.stubs.NotesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * The banner and logo image; replacing "red" with "blue" gives a second, different image for
     * the same checks.
     */
    private static final String IMAGE = "http://www.notes-host.example/Images/Note/note-red.png";
    private Context app;
    private NotificationManager notifications;
    /** The running service, which gets every message of a test, as the push service hands them on. */
    private ServiceController<MyFirebaseMessagingService> service;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message the way the push service does, and waits for its notification. */
    private Notification push(int id, String... fields) throws Exception {
        Intent message = new Intent(app, MyFirebaseMessagingService.class);
        // Fields alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            message.putExtra(fields[i], fields[i + 1]);
        }
        // The service is created only once per test, so later messages reach the same instance.
        if (service == null) {
            service = Robolectric.buildService(MyFirebaseMessagingService.class, message).create();
        }
        service.withIntent(message).startCommand(0, 1);
        assertTrue(AppHost.waitFor(() -> shadowOf(notifications).getNotification(id) != null));
        Notification notification = shadowOf(notifications).getNotification(id);
        // Clearing makes a later push with the same id wait for its new notification instead of
        // finding this one.
        notifications.cancelAll();
        return notification;
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageWithABannerShowsTheBannerNotificationThatOpensItsLink() throws Exception {
        // A banner message posts id 1 with the title, the short description as summary, the banner
        // as big picture and the logo as large icon.
        Notification banner = push(1, "Title", "New notes", "ShortDesc", "Physics added",
                "BannerImage", IMAGE, "SmallImageLogo", IMAGE, "RedirectLink", "http://www.notes-host.example/news");
        assertEquals("New notes", banner.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Physics added", banner.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertNotNull(banner.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNotNull(banner.getLargeIcon());
        Intent opened = tap(banner);
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.notes-host.example/news", opened.getStringExtra("url"));
        Notification next = push(1, "Title", "More notes", "BannerImage", IMAGE.replace("red", "blue"), "RedirectLink", "http://www.notes-host.example/more");
        assertEquals("http://www.notes-host.example/more", tap(next).getStringExtra("url"));
        // the second message's own banner, not the first one's
        Bitmap first = banner.extras.getParcelable(Notification.EXTRA_PICTURE);
        Bitmap second = next.extras.getParcelable(Notification.EXTRA_PICTURE);
        // Different top-left pixels show that the second notification shows its own image.
        assertNotEquals(first.getPixel(0, 0), second.getPixel(0, 0));
    }

    @Test
    public void aBannerWithoutTitleOrDescriptionUsesTheAppName() throws Exception {
        // With an empty title and no description, the app name fills the title, the text and the
        // summary.
        Notification banner = push(1, "Title", "", "BannerImage", IMAGE);
        String appName = app.getString(R.string.app_name);
        assertEquals(appName, banner.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(appName, banner.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(appName, banner.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void aMessageWithoutBannerShowsTheSimpleNotificationThatOpensTheSplash() throws Exception {
        // A message without a banner posts id 0; its tap opens the splash with CLEAR_TOP among its
        // flags.
        Notification simple = push(0, "Title", "Exams", "ShortDesc", "Date sheet out");
        assertEquals("Exams", simple.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Date sheet out", simple.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tap(simple);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        push(0, "Title", "Exams", "RedirectLink", "http://www.notes-host.example/exams");
        // Two pushes with the same id check that the tap carries the second message's link, not
        // the first one's.
        opened = tap(push(0, "Title", "Dates", "RedirectLink", "http://www.notes-host.example/dates"));
        assertEquals("http://www.notes-host.example/dates", opened.getStringExtra("url"));
    }

    @Test
    public void aPackageLinkOpensThatAppWhenInstalledElseItsStorePage() throws Exception {
        // A package name that is not installed opens that package's store page.
        Intent store = tap(push(0, "Title", "Try", "RedirectLink", "com.example.dictionary"));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.dictionary", store.getDataString());

        // The app's own package is installed, so its launch intent is used instead.
        Intent opened = tap(push(0, "Title", "Try", "RedirectLink", app.getPackageName()));
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        // the app's launch entry, as the package manager names it among its two launcher entries
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
    }

    @Test
    public void aTokenRefreshRegistersTheTokenWithTheNotificationService() throws Exception {
        // The server returned here is the one whose registrations the wait checks; the match needs
        // user, password, package and the current token together.
        NotesServer server = AppHost.device();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        Map<String, String> expected = Map.of("user", app.getString(R.string.notification_username),
                "password", app.getString(R.string.notification_password),
                "package", app.getPackageName(), "token", FirebaseInstanceId.getInstance().getToken());
        assertTrue(AppHost.waitFor(() -> server.registrations().contains(expected)));
    }
}
