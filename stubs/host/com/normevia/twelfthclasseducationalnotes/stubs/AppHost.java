package com.normevia.twelfthclasseducationalnotes.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normevia.twelfthclasseducationalnotes.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the Android device: Robolectric hosts the app, and this class does the device's
 * part. The start command runs it (mvn -q test -Dtest=AppHost): it starts the notes server
 * stand-in, launches SplashActivity, lets its timer run, opens the screen it starts, prints the
 * texts that screen shows and saves a screenshot to target/start.png. The tests use the same parts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static NotesServer server;

    /**
     * The device's settings: its VM's name, which the HTTP libraries read to act as on Android
     * (callbacks on the main thread), and the HTTP proxy that carries the app's requests for
     * www.notes-host.example to the notes server stand-in, started once per run.
     */
    public static synchronized NotesServer device() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = NotesServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        joinStorage(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * On a device the app's external files live under the external storage directory, so the
     * folder the downloads are written to (getExternalFilesDir) is the one the download screens
     * read (external storage + /Android/data/package/files/Download). Robolectric lays the two
     * apart; a link joins them.
     */
    public static void joinStorage(Context context) throws Exception {
        Path files = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toPath();
        Path link = Path.of(Environment.getExternalStorageDirectory().toString(), "Android", "data",
                context.getPackageName(), "files", "Download");
        if (!Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
            Files.createDirectories(link.getParent());
            Files.createSymbolicLink(link, files);
        }
    }

    /**
     * Runs the main looper, as the device does, until the condition holds or ten seconds pass.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /**
     * Opens the screen that the given one starts next, once it has started one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        device();
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitFor(() -> false == screen.findViewById(com.beeducated.pk.twelfthclassnotes.R.id.loadingProgress).isShown());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
