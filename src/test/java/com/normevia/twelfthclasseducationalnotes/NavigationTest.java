/*
 * Drives the app's screens under Robolectric, from the splash through the class, subject and
 * chapter grids, and checks the drawer menu, the back-key dialogs, the swipe back, the top buttons
 * and the browser opened from a pushed link. open records the controller of each screen it starts
 * in stack and pauses the screen below, as a device would. Later steps use those controllers: back
 * resumes the lower screens, and top reads the newest one. tap clicks the first item of a grid
 * once it has data and opens what that click started. item opens the drawer with its button, lets
 * the drawer settle, picks an entry and returns the intent it started. message and press read and
 * answer the newest alert dialog.
 */
package com.normevia.twelfthclasseducationalnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.beeducated.pk.twelfthclassnotes.R;
import com.normevia.twelfthclasseducationalnotes.FirebaseServices.MyFirebaseMessagingService;
import com.normevia.twelfthclasseducationalnotes.activities.BrowserActivity;
import com.normevia.twelfthclasseducationalnotes.activities.ChaptersActivity;
import com.normevia.twelfthclasseducationalnotes.activities.ClassesActivity;
import com.normevia.twelfthclasseducationalnotes.activities.DownloadClassActivity;
import com.normevia.twelfthclasseducationalnotes.activities.MainActivity;
import com.normevia.twelfthclasseducationalnotes.activities.SplashActivity;
import com.normevia.twelfthclasseducationalnotes.activities.SubjectActivity;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.stubs.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * The store page that both the rate dialog's positive button and the drawer's rate entry must
     * open.
     */
    private static final String STORE = "market://details?id=com.beeducated.pk.twelfthclassnotes";
    /**
     * The dialog text that the classes screen shows on back or on the drawer's exit, at least
     * while no rating flag is stored.
     */
    private static final String RATE = "If you like this app, please rate it.";
    private static final String EXIT = "Do you want to exit?";
    /**
     * Controllers of the screens opened by open, bottom first, so the last one is the visible
     * screen; JUnit builds a new test instance for each test, so every test starts with an empty
     * list.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        // The static counter is set back to 0 before each test so that a value left by an earlier
        // test does not carry over.
        AppConstants.screensToClose = 0;
    }

    @Test
    public void drawerItemsOnEveryScreen() throws Exception {
        ClassesActivity classes = start();
        // The stack now holds four screens: classes, subjects, chapters and the screen the chapter
        // grid opened.
        tap(tap(tap(classes, R.id.classgridview), R.id.subjectgridview), R.id.chaptergridview);
        for (ActivityController<? extends Activity> screen : stack) {
            Activity a = screen.get();
            DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
            // The drawer is locked closed, so it can be opened only through its button, which item
            // presses.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
            drawer(a);
            // Every screen but classes offers an exit that restarts classes with only CLEAR_TOP
            // and an EXIT extra set to true; a classes screen built from that intent finishes
            // itself at once.
            if (a != classes) {
                Intent exit = item(a, R.id.nav_exit);
                assertEquals(ClassesActivity.class.getName(), exit.getComponent().getClassName());
                assertTrue(exit.getBooleanExtra("EXIT", false));
                assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags());
                assertTrue(Robolectric.buildActivity(ClassesActivity.class, exit).setup().get().isFinishing());
            }
        }
        // The main screen is not reached through the grids, so it is built directly for the same
        // drawer checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main);
        // Without a stored rating, exit starts nothing (so item returns null) and shows a dialog
        // instead: the rate text on classes and the exit text on main.
        assertNull(item(classes, R.id.nav_exit));
        assertEquals(RATE, message());
        assertNull(item(main, R.id.nav_exit));
        assertEquals(EXIT, message());
        assertFalse(classes.isFinishing() || main.isFinishing());
        // Once the rating flag is true, the same drawer exit finishes both screens with no dialog
        // being answered.
        RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("rating", true).commit();
        item(classes, R.id.nav_exit);
        item(main, R.id.nav_exit);
        assertTrue(classes.isFinishing() && main.isFinishing());
    }

    @Test
    public void backShowsTheRateAndExitDialogs() throws Exception {
        ClassesActivity classes = start();
        // Back on the classes screen asks for a rating first; the positive answer opens the store
        // page and keeps the screen.
        classes.onBackPressed();
        assertEquals(RATE, message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(classes).getNextStartedActivity().getDataString());
        assertFalse(classes.isFinishing());
        // After that positive answer, the drawer's exit finishes the screen.
        item(classes, R.id.nav_exit);
        assertTrue(classes.isFinishing());
        ClassesActivity other = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        // The negative answer to the rate dialog on a fresh classes screen finishes it.
        other.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On main, back asks whether to exit: the negative answer keeps the screen and the
        // positive one finishes it.
        main.onBackPressed();
        assertEquals(EXIT, message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyAFastLongLeftToRightFlingGoesBack() throws Exception {
        // The subjects screen is the one whose swipe is tested; each call gives offsets in pixels
        // and a duration in ms.
        Activity subjects = tap(start(), R.id.classgridview);
        // 100 px is too short, 150 px over 1000 ms is too slow, 260 px of vertical drift is too
        // much and -300 px runs the wrong way; only 300 px right with 200 px down in 100 ms closes
        // the screen.
        assertFalse(fling(subjects, 100, 0, 100));
        assertFalse(fling(subjects, 150, 0, 1000));
        assertFalse(fling(subjects, 300, 260, 100));
        assertFalse(fling(subjects, -300, 0, 100));
        assertTrue(fling(subjects, 300, 200, 100));
    }

    @Test
    public void topButtonsCloseScreensUntilTheChosenOne() throws Exception {
        // Four screens are opened, then each back call presses a top button and checks which
        // screen is left on top.
        tap(tap(tap(start(), R.id.classgridview), R.id.subjectgridview), R.id.chaptergridview);
        back(R.id.chpBtn, ChaptersActivity.class);
        back(R.id.subjct_btn, SubjectActivity.class);
        back(R.id.class_btn, ClassesActivity.class);
        // top() is the classes screen again, so the walk starts over and this time the subjects
        // button is pressed on the deepest screen, skipping the chapters screen.
        tap(tap(tap(top(), R.id.classgridview), R.id.subjectgridview), R.id.chaptergridview);
        back(R.id.subjct_btn, SubjectActivity.class);
        tap(tap(top(), R.id.subjectgridview), R.id.chaptergridview);
        back(R.id.class_btn, ClassesActivity.class);
        tap(tap(top(), R.id.classgridview), R.id.subjectgridview);
        back(R.id.class_btn, ClassesActivity.class);
    }

    /**
     * Posting notifications needs this permission on newer API levels, so it is granted before the
     * service runs.
     */
    @Test
    public void browserOpensThePushedLinkAndGoesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String link = "http://www.notes-host.example/news";
        // The service is started with the message fields as intent extras; the notification's
        // content intent is then replayed to build the browser screen.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("Title", "News")
                .putExtra("RedirectLink", link)).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(AppHost.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        WebView web = browser.findViewById(R.id.browser_webView);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The WebViewClient handles a followed link itself: it returns true and loads the new
        // address in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link + "/2"));
        assertEquals(link + "/2", shadowOf(web).getLastLoadedUrl());
        // Two history entries let the first back go back in the page and keep the screen; the
        // second back finishes it.
        shadowOf(web).pushEntryToHistory(link);
        shadowOf(web).pushEntryToHistory(link + "/2");
        browser.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());

        BrowserActivity again = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        // The back image leaves the page at once: it starts classes and finishes the browser.
        again.findViewById(R.id.backimage).performClick();
        assertEquals(ClassesActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    private ClassesActivity start() throws Exception {
        // The splash starts classes after its timer, and open waits for that; the stack is empty
        // here, so nothing is paused, and the cast holds because classes is what the splash
        // starts.
        return (ClassesActivity) open(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Opens the screen the given one started, pausing the one below; keeps its controller. */
    private Activity open(Activity from) throws Exception {
        // peek leaves the intent in place while waiting; get then takes it, so a later open sees
        // only intents started after this one.
        assertTrue(AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!stack.isEmpty()) {
            // The screen below is paused before the new one is set up, matching the order on a
            // device.
            stack.get(stack.size() - 1).pause();
        }
        // The class named in the intent is built with that same intent, so its extras reach the
        // new screen; the controller is kept so back can resume the screen later.
        stack.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup());
        return top();
    }

    private Activity top() {
        // Throws if the stack is empty, so it is used only after start has opened a screen.
        return stack.get(stack.size() - 1).get();
    }

    private Activity tap(Activity screen, int grid) throws Exception {
        AdapterView<?> view = screen.findViewById(grid);
        // The grid may be filled after the screen is set up, so the click waits until the adapter
        // has at least one item.
        assertTrue(AppHost.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0));
        // This clicks position 0 with no view and an id of 0, which is all the item handler needs
        // here.
        view.performItemClick(null, 0, 0);
        return open(screen);
    }

    /** Presses a top button, then resumes the screens below in turn until one stays. */
    private void back(int button, Class<?> chosen) {
        // The pressed screen is removed before the click because it finishes and must not be
        // resumed.
        Activity pressed = stack.remove(stack.size() - 1).get();
        pressed.findViewById(button).performClick();
        assertTrue(pressed.isFinishing());
        // Each lower screen is resumed in turn; one that finishes on resume is dropped, and the
        // loop stops at the first that stays, which must be the chosen class.
        while (stack.get(stack.size() - 1).resume().get().isFinishing()) {
            stack.remove(stack.size() - 1);
        }
        assertEquals(chosen, top().getClass());
    }

    private static void drawer(Activity a) {
        // These three drawer entries are the same on every screen: download starts the download
        // screen, share starts an intent that carries a send intent with the app name and a store
        // link, and rate opens the store page.
        assertEquals(DownloadClassActivity.class.getName(), item(a, R.id.nav_dwnload).getComponent().getClassName());
        Intent send = item(a, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=com.beeducated.pk.twelfthclassnotes",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(STORE, item(a, R.id.nav_rate).getDataString());
    }

    /** Opens the drawer with its button, picks an item and returns the screen it started. */
    private static Intent item(Activity a, int id) {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.btn_drawer).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Returns null when the entry started nothing, such as when it showed a dialog instead.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void settle(DrawerLayout drawer) {
        // No frames are drawn in the test, so 60 steps of 16 ms each (960 ms of main-looper time)
        // advance the clock, and computeScroll is called after each step to move the drawer on
        // until it is fully open or closed.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static String message() {
        // Reads the newest alert dialog shown in the process; it fails if no dialog has been
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work that the click posted, such as finishing the screen or starting
        // another, before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch moving by (dx, dy) in ms milliseconds; true when it closed the screen. */
    private static boolean fling(Activity a, float dx, float dy, long ms) {
        long t = SystemClock.uptimeMillis();
        // Events come every 20 ms: DOWN at 0, UP at the last step not past ms and MOVE in between,
        // with the point moving in a straight line from (100, 400). With ms = 100 that gives six
        // events, and x runs 100, 160, … 400 for dx = 300.
        for (long at = 0; at <= ms; at += 20) {
            int action = at == 0 ? MotionEvent.ACTION_DOWN : at + 20 > ms ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, 100 + dx * at / ms, 400 + dy * at / ms, 0));
        }
        // The clock moves on past the touch, as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 20));
        return a.isFinishing();
    }
}
