/*
 * Turns incoming push data messages into system notifications. onMessageReceived copies the
 * payload's keys into instance fields, then posts to the main thread to start ImageLoadTask, which
 * downloads the icon and banner images into the shared bitmap fields in the background. When the
 * task finishes it picks the banner layout if the payload named a banner URL, else the plain one,
 * and both builders read the same fields. The redirect link sets the tap action: a value
 * containing "http" opens BrowserActivity, any other value is treated as a package name and opens
 * that app or its store page, and no link opens SplashActivity.
 */
package com.normevia.twelfthclasseducationalnotes.FirebaseServices;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.normevia.twelfthclasseducationalnotes.activities.BrowserActivity;
import com.normevia.twelfthclasseducationalnotes.activities.SplashActivity;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Hold the latest data payload; each message overwrites all of them, and keys missing from the
     * payload become null.
     */
    private String smallImageUrl = null;
    private String bannerImageUrl = null;
    private String shortDesc = null;
    private String title = null;
    private String redirectLink = null;
    private String categoryId = null;
    private String categoryTypeId = null;
    private String playListCode = null;
    private String keyWord = null;

    /**
     * Written by ImageLoadTask on its background thread and read by showBannerNotification on the
     * main thread once the task has ended.
     */
    Bitmap smallBitmap = null;
    Bitmap bannerBitmap = null;

    public MyFirebaseMessagingService() { }

    @Override
    public void onCreate() { super.onCreate(); }

    /**
     * Fetches and decodes an image with a blocking HTTP request, so it must run off the main
     * thread. Returns null if the URL is malformed, the connection fails, or the bytes cannot be
     * decoded as an image; the connection is closed in every case.
     */
    public static Bitmap downloadBitmap(String url)
    {
        Bitmap bitmap = null;
        HttpURLConnection con = null;
        try
        {
            URL address = new URL(url);
            con = (HttpURLConnection)address.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream is = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        }
        catch (IOException e) { }
        finally { if (con != null) con.disconnect(); }
        return bitmap;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Only messages carrying a non-empty data map produce a notification here; other messages
        // leave the fields from the previous message unchanged.
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0)
        {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            smallImageUrl = remoteMessage.getData().get("SmallImageLogo");
            bannerImageUrl = remoteMessage.getData().get("BannerImage");
            shortDesc = remoteMessage.getData().get("ShortDesc");
            title = remoteMessage.getData().get("Title");
            redirectLink = remoteMessage.getData().get("RedirectLink");
            categoryId = remoteMessage.getData().get("CategoryID");
            categoryTypeId = remoteMessage.getData().get("CategoryTypeID");
            playListCode = remoteMessage.getData().get("PlayListCode");
            keyWord = remoteMessage.getData().get("KeyWord");

            // The task is started through the main looper because AsyncTask.execute must be called
            // on the UI thread, while this callback runs on a worker thread.
            android.os.Handler mainThread = new android.os.Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run()
                {
                    new ImageLoadTask().execute();
                }
            });
        }
    }

    /**
     * Its generic parameter and result types go unused: it takes no arguments, returns null, and
     * passes its images back through the outer fields.
     */
    private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

        protected Bitmap doInBackground(String... params) {
            // this message's images, not an earlier message's
            smallBitmap = null;
            bannerBitmap = null;
            if (smallImageUrl != null && !smallImageUrl.isEmpty())
            {
                // Up to five attempts, each followed by a one-second pause; once one succeeds the
                // later iterations skip. A first-try success costs one pause (1 s); five failures
                // cost five downloads plus 5 s and leave smallBitmap null.
                for (int i=0; i<5; i++) {
                    if (smallBitmap == null) {
                        smallBitmap = downloadBitmap(smallImageUrl);
                        pause(1000);
                    }
                }
            }
            else
            {
                // Without an icon URL the app's own icon is used as the large icon.
                smallBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.coloricon);
            }

            if (bannerImageUrl != null && !bannerImageUrl.isEmpty()) {
                // Same retry scheme as the icon, so with both URLs failing the task spends about
                // 10 s in pauses alone.
                for (int i=0; i<5; i++){
                    if(bannerBitmap == null) {
                        bannerBitmap = downloadBitmap(bannerImageUrl);
                        pause(1000);
                    }
                }
            }
            else
            {
                bannerBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.coloricon);
            }

            return null;
        }

        /**
         * An interrupt only cuts the current pause short; the retry loop carries on.
         */
        private void pause(int timeInMills) {
            try {
                Thread.sleep(timeInMills);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread. The layout is chosen by whether a banner URL was given, not by
         * whether its download succeeded; any exception while building is printed and that
         * notification is dropped.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try
            {
                if (bannerImageUrl != null && !bannerImageUrl.isEmpty())
                {
                    showBannerNotification();
                }
                else
                {
                    showSimpleNotification();
                }
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Posts a text-only notification with id 0, replacing an earlier one with that id; the banner
     * variant uses id 1, so one of each can be shown at once.
     */
    private void showSimpleNotification()
    {
        PendingIntent pendingIntent;
        if (redirectLink != null && redirectLink.isEmpty() == false) {
            if (redirectLink.contains("http") || redirectLink.contains("https")){
                Intent browserIntent = new Intent(this, BrowserActivity.class);
                browserIntent.putExtra("url", redirectLink);
                // Every notification here uses request code 0, so FLAG_UPDATE_CURRENT makes an
                // existing matching PendingIntent carry this new URL extra; FLAG_ONE_SHOT lets it
                // fire only once.
                pendingIntent = PendingIntent.getActivity(this, 0, browserIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else{
                String appLink = "market://details?id=" + redirectLink;
                Intent appIntent;
                // A package that is not installed, or has no launch entry, gets a store page
                // intent; an installed one gets its launch intent.
                if(!AppUtils.isPackageInstalled(redirectLink, this.getApplicationContext())
                        || getPackageManager().getLaunchIntentForPackage(redirectLink) == null)
                {
                    try{
                        appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                    }
                    catch (ActivityNotFoundException anfe) {
                        appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + redirectLink));
                    }
                }
                else{
                    appIntent = this.getApplicationContext().getPackageManager().getLaunchIntentForPackage(redirectLink);
                }
                pendingIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_ONE_SHOT);
            }
        }
        else
        {
            // With no link, tapping opens the splash screen, clearing any activities above it if
            // it is already in the task.
            Intent splashIntent = new Intent(this, SplashActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, splashIntent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // title and shortDesc may be null here; unlike the banner path, no fallback text is filled
        // in.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.coloricon)
                .setContentTitle(title)
                .setContentText(shortDesc)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Builds a big-picture notification from the downloaded images with id 1; the tap action is
     * chosen in the same way as in showSimpleNotification.
     */
    private void showBannerNotification()
    {
        //Building custom notification using Notification builder and Big picture style
        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
        NotificationManager notifyMgr =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = null;
        if (redirectLink != null && redirectLink.isEmpty() == false)
        {
            if (redirectLink.contains("http") || redirectLink.contains("https")){
                Intent browserIntent = new Intent(this, BrowserActivity.class);
                browserIntent.putExtra("url", redirectLink);
                pendingIntent = PendingIntent.getActivity(this, 0, browserIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else{
                String appLink = "market://details?id=" + redirectLink;
                Intent appIntent;
                if(!AppUtils.isPackageInstalled(redirectLink, this.getApplicationContext())
                        || getPackageManager().getLaunchIntentForPackage(redirectLink) == null)
                {
                    try{
                        appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                    }
                    catch (ActivityNotFoundException anfe) {
                        appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + redirectLink));
                    }
                }
                else{
                    appIntent = this.getApplicationContext().getPackageManager().getLaunchIntentForPackage(redirectLink);
                }
                pendingIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_ONE_SHOT);
            }
        }
        else
        {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, splashIntent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        //Display Notification
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On API levels below 16 this method posts nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.coloricon);
            builder.setContentIntent(pendingIntent);
            builder.setSound(soundUri);
            builder.setAutoCancel(true);

            // Overwrites the title field itself, so for this message a missing title becomes the
            // app name.
            if (title == null || title.isEmpty()) {
                title = this.getApplicationContext().getResources().getString(R.string.app_name);
            }

            // Body and summary use the description when present; otherwise both repeat the title.
            if (shortDesc != null && shortDesc.isEmpty()==false) {
                builder.setContentText(shortDesc);
                notificationStyle.setSummaryText(shortDesc);
            }
            else {
                builder.setContentText(title);
                notificationStyle.setSummaryText(title);
            }
            notificationStyle.bigPicture(bannerBitmap);
            builder.setContentTitle(title);
            // The downloaded icon becomes the large icon, while the status-bar small icon stays
            // the app icon.
            builder.setLargeIcon(smallBitmap);
            builder.setStyle(notificationStyle);
            notifyMgr.notify(1, builder.build());
        }
    }
}
