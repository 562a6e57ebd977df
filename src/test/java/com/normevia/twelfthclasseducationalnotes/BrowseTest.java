/*
 * Drives the browsing screens under Robolectric, from the splash screen through courses, classes,
 * subjects, chapters and note images. Helpers chain the screens: classes() follows the splash
 * screen to ClassesActivity, tap() clicks a cell and follows the activity it starts, and cells()
 * waits for a grid to be laid out before reading its texts. Going offline replaces the shadow
 * ConnectivityManager's active network. Server refusal comes from changing the device password,
 * which every such test restores in a finally block.
 */
package com.normevia.twelfthclasseducationalnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeducated.pk.twelfthclassnotes.R;
import com.normevia.twelfthclasseducationalnotes.activities.ChaptersActivity;
import com.normevia.twelfthclasseducationalnotes.activities.ClassesActivity;
import com.normevia.twelfthclasseducationalnotes.activities.ImageActivity;
import com.normevia.twelfthclasseducationalnotes.activities.MainActivity;
import com.normevia.twelfthclasseducationalnotes.activities.NotesActivity;
import com.normevia.twelfthclasseducationalnotes.activities.SplashActivity;
import com.normevia.twelfthclasseducationalnotes.activities.SubjectActivity;
import com.normevia.twelfthclasseducationalnotes.stubs.AppHost;
import com.normevia.twelfthclasseducationalnotes.utils.RetrofitClient;


import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private SharedPreferences prefs;
    /**
     * Holds the device's original active network, captured the first time offline() runs, so that
     * going back online can restore it.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /** The texts of a grid's or list's cells, once its adapter is set and laid out. */
    private static List<String> cells(Activity screen, int grid, int text) throws Exception {
        AbsListView view = screen.findViewById(grid);
        // Waits until an adapter is set and the view has as many children as it has items, capped
        // at four. With more items, only the first four cell texts are read.
        AppHost.waitFor(() -> view.getAdapter() != null && view.getChildCount() == Math.min(view.getAdapter().getCount(), 4));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            texts.add(((TextView) view.getChildAt(i).findViewById(text)).getText().toString());
        }
        return texts;
    }

    private static <T extends Activity> T tap(Activity screen, int grid, int position) throws Exception {
        AbsListView view = screen.findViewById(grid);
        // Fires the grid's item listener with the laid-out child, passing position as both the
        // position and the id.
        view.performItemClick(view.getChildAt(position), position, position);
        // Returns what AppHost.follow gives for the screen, typed by the caller's assignment.
        return AppHost.follow(screen);
    }

    private static ClassesActivity classes() throws Exception {
        return AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private void offline(boolean offline) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only once, while still online, so that later calls put the same network back.
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        // A null active network makes NetworkUtils.isConnected report false.
        shadowOf(manager).setActiveNetworkInfo(offline ? null : network);
    }

    @Test
    public void classesShowTheStoredCourseUnderItsHeadingAndColour() throws Exception {
        ClassesActivity classes = classes();
        // The heading is compared including its trailing space, and the top layout's background
        // must be a ColorDrawable of exactly this ARGB value.
        assertEquals(List.of("Part 1", "Part 2", "Part 3"), cells(classes, R.id.classgridview, R.id.grid_classtype));
        assertEquals("12th Class ", ((TextView) classes.findViewById(R.id.className)).getText().toString());
        assertEquals(0xff125ecf, ((ColorDrawable) classes.findViewById(R.id.mainTopLayout).getBackground()).getColor());
    }

    @Test
    public void offlineClassesShowTheNoInternetPanelWhoseRetryLoadsOnceOnline() throws Exception {
        // Going offline before the splash screen runs makes the classes screen show its
        // no-internet panel instead of the grid.
        offline(true);
        ClassesActivity classes = classes();
        View panel = classes.findViewById(R.id.no_internet_layout);
        assertTrue(panel.isShown());
        assertTrue(((TextView) classes.findViewById(R.id.retry_text)).getText().toString().startsWith("No Internet Connection"));
        classes.findViewById(R.id.retry_button).performClick();
        // A retry while still offline keeps the panel showing.
        assertTrue(panel.isShown());

        offline(false);
        // Once back online, the same retry button loads the classes and hides the panel.
        classes.findViewById(R.id.retry_button).performClick();
        assertEquals(List.of("Part 1", "Part 2", "Part 3"), cells(classes, R.id.classgridview, R.id.grid_classtype));
        assertFalse(panel.isShown());
    }

    @Test
    public void tappingAClassStoresItAndOpensItsSubjectsWithIcons() throws Exception {
        SubjectActivity subjects = tap(classes(), R.id.classgridview, 0);
        // Position 0 is the first class, "Part 1", and its id and name are stored when it is
        // tapped.
        assertEquals(41, prefs.getInt("classId", 0));
        assertEquals("Part 1", prefs.getString("subclassname", null));
        assertEquals(List.of("Physics", "Chemistry"), cells(subjects, R.id.subjectgridview, R.id.grid_subjectName));
        ImageView icon = ((AbsListView) subjects.findViewById(R.id.subjectgridview)).getChildAt(0).findViewById(R.id.grid_subjectImage);
        // Icons load asynchronously, so the test polls until the first cell's image has a
        // drawable.
        assertTrue(AppHost.waitFor(() -> icon.getDrawable() != null));
    }

    @Test
    public void aClassWithNoSubjectsToastsAndCloses() throws Exception {
        // The third class has no subjects, so the subject screen shows a toast and finishes
        // itself.
        SubjectActivity subjects = tap(classes(), R.id.classgridview, 2);
        assertEquals("No Data in this Section, Try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(subjects.isFinishing());
    }

    @Test
    public void tappingASubjectStoresItAndOpensItsChapters() throws Exception {
        SubjectActivity subjects = tap(classes(), R.id.classgridview, 1);
        // Waiting for the subject cells first ensures the child at position 1 exists before it is
        // tapped.
        cells(subjects, R.id.subjectgridview, R.id.grid_subjectName);
        ChaptersActivity chapters = tap(subjects, R.id.subjectgridview, 1);
        assertEquals(422, prefs.getInt("subjectId", 0));
        assertEquals("Mathematics", prefs.getString("subjectname", null));
        assertEquals(List.of("Mathematics Chapter 1", "Mathematics Chapter 2"), cells(chapters, R.id.chaptergridview, R.id.grid_parentName));
    }

    /**
     * Follows class 0, subject 0 and chapter 1 into the notes screen, waiting for each grid's
     * cells before tapping.
     */
    private NotesActivity notes() throws Exception {
        SubjectActivity subjects = tap(classes(), R.id.classgridview, 0);
        cells(subjects, R.id.subjectgridview, R.id.grid_subjectName);
        ChaptersActivity chapters = tap(subjects, R.id.subjectgridview, 0);
        cells(chapters, R.id.chaptergridview, R.id.grid_parentName);
        return tap(chapters, R.id.chaptergridview, 1);
    }

    @Test
    public void tappingAChapterOpensItsNotesWithThumbnailsFromTheServer() throws Exception {
        // Clearing the image loader's memory cache stops thumbnails from an earlier test being
        // reused, so they have to come from the server.
        ImageLoader.getInstance().clearMemoryCache();
        NotesActivity notes = notes();
        assertEquals(4112, prefs.getInt("chapterId", 0));
        AbsListView grid = notes.findViewById(R.id.notesgridview);
        assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.notesimg)).getDrawable() != null));
        // each cell's own spinner goes once its thumbnail is in
        assertTrue(AppHost.waitFor(() -> !grid.getChildAt(0).findViewById(R.id.progresbar).isShown()
                && !grid.getChildAt(1).findViewById(R.id.progresbar).isShown()));
    }

    @Test
    public void tappingANoteImageOpensItFromTheServer() throws Exception {
        NotesActivity notes = notes();
        AbsListView grid = notes.findViewById(R.id.notesgridview);
        AppHost.waitFor(() -> grid.getChildCount() == 2);
        // The image inside the cell is what starts the image screen. The intent it started is then
        // used to build ImageActivity directly.
        grid.getChildAt(1).findViewById(R.id.notesimg).performClick();
        ActivityController<ImageActivity> image = Robolectric.buildActivity(ImageActivity.class, shadowOf(notes).getNextStartedActivity()).setup();
        WebView page = image.get().findViewById(R.id.pic_view);
        assertEquals("http://www.notes-host.example/Images/Note/note-orange.png", shadowOf(page).getLastLoadedUrl());
        // Back before the image is in: the loading dialog goes with the screen
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        image.get().onBackPressed();
        // Driving pause, stop and destroy is what lets the test see that the dialog is dismissed
        // along with the screen.
        image.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void coursesListInColoursAndATapOpensThatCoursesClasses() throws Exception {
        // Runs the splash screen first, then builds MainActivity on its own.
        classes();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("12th Class", "11th Class"), cells(main, R.id.mainpage_list, R.id.mainlist_head_text));
        AbsListView list = main.findViewById(R.id.mainpage_list);
        assertEquals(0xffd23cd4, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.mainlist_row_layout).getBackground()).getColor());

        ClassesActivity classes = tap(main, R.id.mainpage_list, 1);
        // Tapping the second course stores its id, its short class name and its colour string, and
        // opens a classes screen with one class.
        assertEquals(5, prefs.getInt("courseId", 0));
        assertEquals("11th", prefs.getString("classname", null));
        assertEquals("#2e7d32", prefs.getString("color", null));
        assertEquals(List.of("Part 1"), cells(classes, R.id.classgridview, R.id.grid_classtype));
    }

    @Test
    public void offlineCoursesShowTheMessageWithARetryLink() throws Exception {
        classes();
        offline(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the message layout is shown and the course list is hidden.
        assertTrue(main.findViewById(R.id.msgLayout).isShown());
        assertFalse(main.findViewById(R.id.mainpage_list).isShown());
        main.findViewById(R.id.retry_btn).performClick();
        // A retry while offline only shows a toast.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        offline(false);
        main.findViewById(R.id.retry_btn).performClick();
        assertEquals(List.of("12th Class", "11th Class"), cells(main, R.id.mainpage_list, R.id.mainlist_head_text));
    }

    /** Waits until the app's requests are answered and their callbacks have run. */
    private static void answered(Context context) throws Exception {
        // Reaches the OkHttp dispatcher behind the shared Retrofit instance; the cast holds
        // because Retrofit's default call factory is an OkHttpClient.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient(context).callFactory()).dispatcher();
        // No running calls means every response has arrived. Idling the main looper then runs the
        // Retrofit callbacks, which are posted to the main thread.
        assertTrue(AppHost.waitFor(() -> calls.runningCallsCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list's first entry while the server refuses the app, and sees the list back. */
    private static void tapRefused(Activity screen, int list) throws Exception {
        AbsListView view = screen.findViewById(list);
        // Tapping the first entry starts a request that the server refuses.
        view.performItemClick(view.getChildAt(0), 0, 0);
        answered(screen);
        // A refused request starts no activity, hides the progress view and shows the list again.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.findViewById(R.id.loadingProgress).isShown());
        assertTrue(view.isShown());
    }

    @Test
    public void aServerErrorAfterATapOpensNothingAndBringsTheListBack() throws Exception {
        // Every screen is opened while the password is still right, so each has its list laid out
        // before the server starts refusing.
        ClassesActivity classes = classes();
        cells(classes, R.id.classgridview, R.id.grid_classtype);
        SubjectActivity subjects = tap(classes, R.id.classgridview, 0);
        cells(subjects, R.id.subjectgridview, R.id.grid_subjectName);
        ChaptersActivity chapters = tap(subjects, R.id.subjectgridview, 0);
        cells(chapters, R.id.chaptergridview, R.id.grid_parentName);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cells(main, R.id.mainpage_list, R.id.mainlist_head_text);
        // From here on the server refuses the app's requests.
        AppHost.device().setPassword("changed");
        try {
            tapRefused(chapters, R.id.chaptergridview);
            tapRefused(subjects, R.id.subjectgridview);
            tapRefused(classes, R.id.classgridview);
            tapRefused(main, R.id.mainpage_list);
        } finally {
            // Restores the password from R.string.password even if an assertion fails, so later
            // tests start with it right.
            AppHost.device().setPassword(RuntimeEnvironment.getApplication().getString(R.string.password));
        }
    }

    @Test
    public void aFirstLoadThatFailsShowsTheRetryPanelOrTheEmptyList() throws Exception {
        // The password is wrong from the very first load of both screens.
        AppHost.device().setPassword("changed");
        ClassesActivity classes;
        try {
            classes = classes();
            answered(classes);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            answered(main);
            assertFalse(main.findViewById(R.id.loadingProgress).isShown());
            // For the course list, a failed first load hides the progress view and leaves the list
            // showing.
            assertTrue(main.findViewById(R.id.mainpage_list).isShown());
        } finally {
            AppHost.device().setPassword(RuntimeEnvironment.getApplication().getString(R.string.password));
        }
        View panel = classes.findViewById(R.id.no_internet_layout);
        // The classes screen instead shows its retry panel after the failed first load.
        assertTrue(panel.isShown());
        assertFalse(classes.findViewById(R.id.loadingProgress).isShown());

        // the server out of reach: its proxy port closed and no connection kept to it
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the proxy port points at a closed port.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Evicting pooled connections stops OkHttp from reusing a socket that was opened through
        // the old proxy port.
        try {
            ((OkHttpClient) RetrofitClient.getClient(classes).callFactory()).connectionPool().evictAll();
            classes.findViewById(R.id.retry_button).performClick();
            answered(classes);
            // A retry that cannot reach the server keeps the panel showing.
            assertTrue(panel.isShown());
        } finally {
            // The original proxy port is put back even if an assertion fails.
            System.setProperty("http.proxyPort", port);
        }
        classes.findViewById(R.id.retry_button).performClick();
        // With the proxy restored, a retry loads all three classes.
        assertEquals(List.of("Part 1", "Part 2", "Part 3"), cells(classes, R.id.classgridview, R.id.grid_classtype));
    }
}
