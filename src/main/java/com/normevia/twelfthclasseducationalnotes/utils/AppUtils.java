/*
 * Gathers static helpers used across the screens. Each preference accessor opens the
 * SharedPreferences file named by its prefsName argument in private mode, so a value is found
 * again only under the same file name and key. The remaining helpers build messages and intents:
 * toasts, a no-internet text with a tappable settings link, a share chooser, a store-page opener,
 * and two dialogs that can finish the calling activity. showRateDialog writes its flag straight
 * through the private helper into the AppConstants.defaultString file.
 */
package com.normevia.twelfthclasseducationalnotes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;

/**
 * Shared helpers: values kept in the SharedPreferences file named by the second argument, toasts,
 * the no-internet message, sharing, rating and the leave dialogs.
 */
public class AppUtils {

    /**
     * MODE_PRIVATE keeps the file readable only by this app. Asking again with the same name gives
     * the same preferences, so a write through one call is seen by a later read.
     */
    private static SharedPreferences preferences(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void saveInt(Context context, String prefsName, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        preferences(context, prefsName).edit().putInt(key, value).apply();
    }

    public static void saveString(Context context, String prefsName, String key, String value) {
        preferences(context, prefsName).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String prefsName, String key) {
        // Zero comes back when the key is absent, so a stored 0 and a missing value look the same.
        return preferences(context, prefsName).getInt(key, 0);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(Context context, String prefsName, String key) {
        return preferences(context, prefsName).getString(key, null);
    }

    /**
     * Returns a single space when nothing is stored, which the download screens test for.
     */
    public static String getStringOrSpace(Context context, String prefsName, String key) {
        return preferences(context, prefsName).getString(key, " ");
    }

    public static boolean getBoolean(Context context, String prefsName, String key) {
        // Returns false when the key is absent, as the "rating" flag is until the rate dialog's
        // Rate button is pressed.
        return preferences(context, prefsName).getBoolean(key, false);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * "No Internet Connection" followed by a link that opens the network settings.
     */
    public static CharSequence createNoInternetMessage(final Context context) {
        String link = "Open network settings";
        // The link is appended last so that its span can be measured from the end. The prefix "No
        // Internet Connection. " is 24 characters and the link is 21, giving a length of 45, so
        // the span covers 24 to 45.
        SpannableString message = new SpannableString("No Internet Connection. " + link);
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK allows the start when the given context is not an
                // activity.
                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, message.length() - link.length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return message;
    }

    public static void shareApp(String message, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser, titled "Share via", lets the user pick any app that accepts plain text.
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Opens this app's store page, or its web page when no store app is installed.
     */
    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme needs an installed store app. When none can handle it,
            // startActivity throws ActivityNotFoundException and the web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Rate opens the store page and stores "rating" as true; Exit finishes the activity.
     */
    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("If you like this app, please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag goes under "rating" in the defaultString file, where getBoolean
                        // with that file name reads it back.
                        preferences(activity, AppConstants.defaultString).edit().putBoolean("rating", true).apply();
                        rateApp(activity);
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Exit finishes the activity; Cancel leaves it open.
     */
    public static void showExitDialog(final Activity activity) {
        // Cancel has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra detail. Any package that is found counts as installed, and
            // NameNotFoundException means it is not.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
