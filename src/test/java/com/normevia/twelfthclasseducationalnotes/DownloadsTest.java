/*
 * Tests saving note images and browsing the saved ones under Robolectric. notes() walks from the
 * splash screen to the first chapter's notes, and subjects() downloads the first note and opens
 * the downloads browser at its class. tap() and cell() build cells straight from the adapter
 * instead of waiting for layout. Permissions are granted or answered on the shadow application,
 * notifications are read from the shadow NotificationManager, and store() and paper() prepare rows
 * written directly through DatabaseHelper. A download is judged by its notification, the saved
 * file's bytes, its database row and the intent the notification opens.
 */
package com.normevia.twelfthclasseducationalnotes;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.beeducated.pk.twelfthclassnotes.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.normevia.twelfthclasseducationalnotes.activities.ClassesActivity;
import com.normevia.twelfthclasseducationalnotes.activities.DownLoadSubjectActivity;
import com.normevia.twelfthclasseducationalnotes.activities.DownloadActivity;
import com.normevia.twelfthclasseducationalnotes.activities.ImageDownloadActivity;
import com.normevia.twelfthclasseducationalnotes.activities.NotesActivity;
import com.normevia.twelfthclasseducationalnotes.activities.SplashActivity;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.database.DatabaseHelper;
import com.normevia.twelfthclasseducationalnotes.database.PastPaperDao;
import com.normevia.twelfthclasseducationalnotes.models.NoteImage;
import com.normevia.twelfthclasseducationalnotes.models.NoteImageListResponse;
import com.normevia.twelfthclasseducationalnotes.stubs.AppHost;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Test
    public void downloadAsksForStorageThenSavesTheNoteAndNotifies() throws Exception {
        NotesActivity notes = notes();
        // Storage has not been granted yet, so the first note's download button asks for it with
        // request code 1.
        cell(notes.findViewById(R.id.notesgridview)).findViewById(R.id.dwnload_btn).performClick();
        assertEquals(1, shadowOf(notes).getLastRequestedPermission().requestCode);
        String[] asked = {WRITE_EXTERNAL_STORAGE};
        // A result of -1 is PERMISSION_DENIED, so the screen only shows a toast and nothing is
        // downloaded or announced.
        notes.onRequestPermissionsResult(1, asked, new int[]{-1});
        assertEquals("Permission Denied, You cannot use local drive ", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());

        // A result of 0 is PERMISSION_GRANTED, so the download starts behind a ProgressDialog.
        notes.onRequestPermissionsResult(1, asked, new int[]{0});
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The notification appears when the download finishes, and by then the progress dialog has
        // been dismissed.
        assertTrue(AppHost.waitFor(() -> !notifications().isEmpty()));
        assertFalse(progress.isShowing());
        Notification done = notifications().get(0);
        // The file sits under the app's external downloads folder, in a class subfolder and then a
        // subject subfolder, and is named by the notification's title.
        File saved = new File(notes.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "12th Class Notes/12th/Physics/" + done.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Downloading successfully  completed!", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved bytes must equal the server's image file byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/images/note-red.png")), Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath(), new PastPaperDao(notes).getPastPapers().get(0).getFullPath());
        // The notification opens ImageDownloadActivity with the saved path and key "not". As the
        // back test shows, that key later sends back to the classes screen.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ImageDownloadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(saved.getPath(), open.getStringExtra("downloadimage"));
        assertEquals("not", open.getStringExtra("key"));

        Thread.sleep(1000); // file names are stamped to the second
        GridView grid = notes.findViewById(R.id.notesgridview);
        // A fresh view for position 1 is built from the adapter, so the second note can be
        // downloaded without waiting for layout.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.dwnload_btn).performClick();
        notes.onRequestPermissionsResult(1, asked, new int[]{0});
        assertTrue(AppHost.waitFor(() -> notifications().size() == 2));
        // The first notification's intent still names the first file, so the second download is
        // saved under a different name.
        assertEquals(saved.getPath(), shadowOf(done.contentIntent).getSavedIntent().getStringExtra("downloadimage"));
    }

    @Test
    public void aNoteTheServerNoLongerHasIsNeitherSavedNorAnnounced() throws Exception {
        // store() saves a colour under AppConstants.colorKey. Storage and notifications are
        // granted up front, so no permission request is shown.
        Context context = store();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, POST_NOTIFICATIONS);
        NoteImageListResponse list = new NoteImageListResponse();
        list.getNoteImages().add(paper(4119, "12th", "Physics"));
        // The note's image name is replaced by one the server does not have.
        list.getNoteImages().get(0).setImage("note-gone.png");
        Bundle bundle = new Bundle();
        // The list is passed to NotesActivity in its intent extras under "bundle", instead of
        // being fetched by browsing.
        bundle.putSerializable("bundle", list);
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, new Intent(context, NotesActivity.class).putExtras(bundle)).setup().get();
        cell(notes.findViewById(R.id.notesgridview)).findViewById(R.id.dwnload_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls until the download ends and its progress dialog is dismissed.
        assertTrue(AppHost.waitFor(() -> !progress.isShowing()));
        assertEquals("Image Download Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
        assertTrue(new PastPaperDao(context).getPastPapers().isEmpty());
    }

    @Test
    public void downloadsBrowserListsClassThenSubjectThenItsSavedPapers() throws Exception {
        NotesActivity notes = notes();
        // Before anything is saved, the downloads button opens a screen with its empty text
        // visible.
        notes.findViewById(R.id.like_Image).performClick();
        Activity none = AppHost.follow(notes);
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptyText).getVisibility());

        // After one download, the browser lists the class. Tapping it, and then the subject,
        // passes the class and then the subject as extras to each next screen.
        DownLoadSubjectActivity subjects = subjects(notes);
        assertEquals("12th", subjects.getIntent().getStringExtra("clas"));
        DownloadActivity papers = tap(subjects, R.id.downloadgridview, 0);
        assertEquals("12th", papers.getIntent().getStringExtra("clas"));
        assertEquals("Physics", papers.getIntent().getStringExtra("subject"));
        assertEquals(1, ((GridView) papers.findViewById(R.id.download_gridview)).getAdapter().getCount());
    }

    @Test
    public void savedPaperOpensItsFileAndBackFollowsTheKey() throws Exception {
        DownloadActivity papers = tap(subjects(notes()), R.id.downloadgridview, 0);
        // Opening a saved paper from the list sends key "base", so back only closes the image
        // screen.
        cell(papers.findViewById(R.id.download_gridview)).findViewById(R.id.searchImage).performClick();
        assertEquals("base", shadowOf(papers).peekNextStartedActivity().getStringExtra("key"));
        ImageDownloadActivity image = AppHost.follow(papers);
        String path = new PastPaperDao(papers).getPastPapers().get(0).getFullPath();
        // The image is shown as HTML loaded into the WebView, with an img tag pointing at the
        // saved file's path.
        assertTrue(shadowOf((WebView) image.findViewById(R.id.pic_view)).getLastLoadDataWithBaseURL().data
                .contains("<img src=\"file://" + path + "\">"));
        image.onBackPressed();
        assertTrue(image.isFinishing());
        assertNull(shadowOf(image).getNextStartedActivity());

        // The same screen opened from the notification carries key "not", and back then starts
        // ClassesActivity as well as finishing.
        Intent fromNotification = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        image = Robolectric.buildActivity(ImageDownloadActivity.class, fromNotification).setup().get();
        image.onBackPressed();
        assertEquals(ClassesActivity.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
        assertTrue(image.isFinishing());
    }

    @Test
    public void deletingTheLastPaperRemovesItsFoldersAndClosesTheScreens() throws Exception {
        DownLoadSubjectActivity subjects = subjects(notes());
        DownloadActivity papers = tap(subjects, R.id.downloadgridview, 0);
        GridView grid = papers.findViewById(R.id.download_gridview);
        File saved = new File(new PastPaperDao(papers).getPastPapers().get(0).getFullPath());
        // Deleting the only paper removes the file, its row and its grid cell, removes the subject
        // folder left empty, and finishes the list screen.
        cell(grid).findViewById(R.id.delet).performClick();
        assertEquals("Past Paper Deleted!", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
        assertTrue(new PastPaperDao(papers).getPastPapers().isEmpty());
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(saved.getParentFile().exists());
        assertTrue(papers.isFinishing());

        // Resuming the subject browser with no papers left removes the empty class folder and
        // finishes that screen too.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(subjects);
        assertFalse(saved.getParentFile().getParentFile().exists());
        assertTrue(subjects.isFinishing());
    }

    @Test
    public void savedPapersRoundTripThroughTheDatabaseAndDeleteByIdRemovesOnlyThatRow() throws Exception {
        Context context = store();
        DatabaseHelper database = new DatabaseHelper(context);
        database.insert(paper(41111, "12th", "Physics"));
        database.insert(paper(41112, "12th", "Chemistry"));
        // Reading back maps cachePath to the class and localPath to the subject, as paper() set
        // them.
        NoteImage read = new PastPaperDao(context).getPastPapers().get(0);
        assertEquals(41111, read.getId());
        assertEquals("note-red.png", read.getImage());
        assertEquals("12th", read.getCachePath());
        assertEquals("Physics", read.getLocalPath());
        assertEquals("/saved/41111.png", read.getFullPath());

        // Deleting by the text "41111" leaves only the Chemistry row.
        database.deleteById("41111");
        List<NoteImage> left = new PastPaperDao(context).getPastPapers();
        assertEquals(1, left.size());
        assertEquals(41112, left.get(0).getId());
    }

    @Test
    public void downloadListKeepsThePapersOfItsClassAndSubjectIgnoringCase() throws Exception {
        Context context = store();
        DatabaseHelper database = new DatabaseHelper(context);
        // Row 2 differs from the screen's class and subject only in case; rows 3 and 4 change one
        // of them; row 5 swaps them. So exactly rows 1 and 2 must be listed.
        database.insert(paper(1, "12th", "Physics"));
        database.insert(paper(2, "12TH", "physics"));
        database.insert(paper(3, "12th", "Chemistry"));
        database.insert(paper(4, "11th", "Physics"));
        database.insert(paper(5, "Physics", "12th"));
        Intent open = new Intent(context, DownloadActivity.class).putExtra("clas", "12th");
        // Clearing the memory cache makes each row load its image again, so the spinners can be
        // seen to go.
        ImageLoader.getInstance().clearMemoryCache();
        DownloadActivity papers = Robolectric.buildActivity(DownloadActivity.class, open.putExtra("subject", "Physics")).setup().get();
        GridView grid = papers.findViewById(R.id.download_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // each row's own spinner goes once its image is in
        assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 2 && !grid.getChildAt(0).findViewById(R.id.progresbar).isShown()
                && !grid.getChildAt(1).findViewById(R.id.progresbar).isShown()));
        papers = Robolectric.buildActivity(DownloadActivity.class, open.putExtra("subject", "Biology")).setup().get();
        // With no matching paper, the grid gets no adapter at all rather than an empty one.
        assertNull(((GridView) papers.findViewById(R.id.download_gridview)).getAdapter());
    }

    /**
     * Grants notifications only, leaving storage to be asked for or granted by the caller.
     */
    private static NotesActivity notes() throws Exception {
        AppHost.device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        Activity classes = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Class 0, subject 0 and chapter 0 lead to the first chapter's notes.
        return tap(tap(tap(classes, R.id.classgridview, 0), R.id.subjectgridview, 0), R.id.chaptergridview, 0);
    }

    /** Downloads the first note with storage granted, then opens the downloads and its class. */
    private static DownLoadSubjectActivity subjects(NotesActivity notes) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        cell(notes.findViewById(R.id.notesgridview)).findViewById(R.id.dwnload_btn).performClick();
        assertTrue(AppHost.waitFor(() -> !notifications().isEmpty()));
        notes.findViewById(R.id.like_Image).performClick();
        // Presses the downloads button, then taps the first class in the browser.
        return tap(AppHost.follow(notes), R.id.downloadgridview, 0);
    }

    private static <T extends Activity> T tap(Activity screen, int gridId, int position) throws Exception {
        GridView grid = screen.findViewById(gridId);
        // Waits only for the adapter; the cell view is then built by the adapter instead of being
        // taken from the laid-out grid.
        assertTrue(AppHost.waitFor(() -> grid.getAdapter() != null));
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return AppHost.follow(screen);
    }

    private static View cell(GridView grid) {
        // A newly built view for position 0, not the one on screen, so clicks go through that
        // view's own listeners.
        return grid.getAdapter().getView(0, null, grid);
    }

    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Context store() throws Exception {
        AppHost.device();
        Context context = RuntimeEnvironment.getApplication();
        // Stores a colour string under AppConstants.colorKey in the AppConstants.defaultString
        // file before any screen opens.
        AppUtils.saveString(context, AppConstants.defaultString, AppConstants.colorKey, "#125ecf");
        return context;
    }

    /**
     * Builds a NoteImage with the fixed image name note-red.png and a full path taken from the id;
     * for example, id 41111 gives /saved/41111.png.
     */
    private static NoteImage paper(int id, String className, String subjectName) {
        NoteImage paper = new NoteImage();
        paper.setId(id);
        paper.setImage("note-red.png");
        paper.setCachePath(className);
        paper.setLocalPath(subjectName);
        paper.setFullPath("/saved/" + id + ".png");
        return paper;
    }
}
