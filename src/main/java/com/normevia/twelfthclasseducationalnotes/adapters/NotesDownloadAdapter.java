/*
 * Lists note images and lets the user view or download each one. getView loads a thumbnail through
 * ImageLoader, copies the stored class and subject names into the item and into folder fields, and
 * wires click handlers. Tapping either image opens ImageActivity, and the download button stores
 * the position and URL in fields before starting an ImageDownloadTask. The task shows a progress
 * dialog that blocks touches, streams the file to a timestamped PNG, saves the item through
 * DatabaseHelper and posts a notification that opens ImageDownloadActivity on the file. The task
 * reads those fields when it runs, so they must be set first.
 */
package com.normevia.twelfthclasseducationalnotes.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.normevia.twelfthclasseducationalnotes.activities.ImageActivity;
import com.normevia.twelfthclasseducationalnotes.activities.ImageDownloadActivity;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.database.DatabaseHelper;
import com.normevia.twelfthclasseducationalnotes.models.NoteImage;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.beeducated.pk.twelfthclassnotes.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotesDownloadAdapter extends BaseAdapter {

    Context context;
    Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Starts at 1 and is bumped on each download tap. Each download therefore gets its own
     * PendingIntent request code, channel id and notification tag.
     */
    int notificationId = 1;
    /**
     * Overwritten by each getView call. The click listeners are attached to them within that same
     * call, so each listener still belongs to its own row.
     */
    ImageView previewImage, notesImage, downloadButton;
    /**
     * Set by the download click and read by the background task. It picks the NoteImage that
     * receives the full path and the database row.
     */
    int selectedPosition;
    /**
     * downloadUrl comes from the click. downloadDir and savedFileName are filled in by
     * downloadFile and reused by showDownloadNotification for the file path and the notification
     * title.
     */
    String downloadUrl, downloadDir, savedFileName;
    private List<NoteImage> notes;
    private DatabaseHelper pastPaperStore;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Rewritten by every getView call from stored preferences. Each row reads the same keys, so
     * these hold one value for all rows when the task builds its folder path.
     */
    String subjectFolder, classFolder;
    String savedFilePath;
    /**
     * True only when WRITE_EXTERNAL_STORAGE is already granted. It is consulted only on API 23 and
     * above.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ;
    }

    // the permission is requested whatever the rationale check returns
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {}
        else {
        }
        // Request code 1 is the code the activity's permission result will carry.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * The activity is used for the permission check, the window flags and the progress dialog, and
     * the context for resources, services and starting activities. The display options cache in
     * memory and on disk, decode to the exact view size in RGB_565, and wait 400 ms before each
     * load.
     */
    public NotesDownloadAdapter(Context context,List<NoteImage> notes,Activity activity){
        this.context = context;
        this.notes = notes;
        this.activity = activity;
        this.pastPaperStore = new DatabaseHelper(context);
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).delayBeforeLoading(400).build();
    }

    // id 1 blocks touches and shows the progress dialog, id 0 dismisses it
    protected Dialog createProgressDialog(int id) {
        // Case 0 dismisses the dialog built in case 1, so it expects case 1 to have run first.
        switch (id) {
            case 0:
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.dismiss();
                return null;
            case 1:
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog = new ProgressDialog(activity);
                progressDialog
                        .setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                // A maximum of 100 matches the percent values that updateProgress passes in.
                progressDialog.setMax(100);
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Params and progress are Strings, and the result is the saved file's path, or null when the
     * download failed.
     */
    class ImageDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Runs on the background thread through doInBackground. The content length comes from the
         * first connection, while the bytes are read from a second stream opened by
         * url.openStream() with an 8192-byte buffer.
         */
        protected String downloadFile(String... urls) {
            File outputFile = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // Total size in bytes, used below as the denominator of the percent.
                int fileLength = connection.getContentLength();
                int count;

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                // Layout is downloads dir / app_name / classFolder / subjectFolder.
                // showDownloadNotification rebuilds the same path and must stay in step with it.
                File folder = new File(downloadDir+"/"+context.getResources().getString(R.string.app_name)+"/"+classFolder+"/"+subjectFolder);
                Log.d("Downloader",folder.getAbsolutePath());
                if (!folder.exists()) {

                    folder.mkdirs();
                    Log.d("Downloader-",folder.getAbsolutePath());
                }
                // The pattern yyyyMMddHHmmss gives a 14-digit suffix, so downloads finished in
                // different seconds never share a name.
                String suffix = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                savedFileName = context.getResources().getString(R.string.file_name) + suffix + ".png";
                Log.d("DownloaderFile", savedFileName);
                outputFile = new File(folder,savedFileName);
                savedFilePath = String.valueOf(outputFile);
                // The full path is stored on the item before any bytes are written. Only the
                // database insert waits until the whole file has been written.
                notes.get(selectedPosition).setFullPath(savedFilePath);

                // Reached only when a file with the same name already exists from the same second.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                OutputStream output = new FileOutputStream(outputFile.getAbsolutePath());

                // Each read fills at most 10024 bytes of this buffer.
                byte data[] = new byte[10024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percent is computed in long before the cast. For example, 5000 bytes of
                    // 20000 gives 500000 / 20000 = 25.
                    publishProgress(new String[]{""+(int)((total*100)/fileLength)});
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // The row is stored with its full path once the whole file is written.
                pastPaperStore.insert(notes.get(selectedPosition));
                return savedFilePath;
            } catch (Exception e) {
                // A failure leaves no row and no partial file; onPostExecute runs with null.
                Log.e("Error__: ", String.valueOf(e.getMessage()));
                if (outputFile != null) {
                    outputFile.delete();
                }
            }
            // Reached only after the catch has logged the error and removed the file.
            return null;
        }



        /**
         * Runs on the UI thread through onProgressUpdate and parses the percent string that
         * downloadFile published.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // Both outcomes dismiss the dialog and restore touch; on success this happens inside
            // showDownloadNotification.
            if (result == null) {
                createProgressDialog(0);
                AppUtils.showToast(activity, "Image Download Failed");
                return;
            }
            showDownloadNotification(result);
        }

        /**
         * Rebuilds the saved file path from the same pieces downloadFile used. It passes that
         * path, with key "not", to ImageDownloadActivity through the notification.
         */
        protected void showDownloadNotification(String result) {
            AppUtils.showToast(activity,"Image Download Successfully");
            createProgressDialog(0);
            Intent detailsIntent = new Intent(context, ImageDownloadActivity.class);
            detailsIntent.putExtra("key","not");
            detailsIntent.putExtra("downloadimage", downloadDir +"/"+context.getResources().getString(R.string.app_name)+ "/" + classFolder+"/"+subjectFolder+"/"+savedFileName);
            // Tapping the notification starts ImageDownloadActivity in a new task and clears any
            // task that activity already has.
            detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Using notificationId as the request code gives each download its own PendingIntent.
            // A repeated id would have its extras replaced because of FLAG_UPDATE_CURRENT.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("Downloading successfully  completed!");

            // Channels exist only from API 26. Each download registers a channel whose id is the
            // current notificationId, and its sound URI points at the package's resource root.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(notificationId), "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableLights(true);
                notificationChannel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +"://"+ context.getPackageName() +"/") , new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build() );
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The builder uses the same id as the channel. Below API 26 the priority, vibration
            // and light settings on the builder take the place of the channel settings.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,String.valueOf(notificationId))
                    .setVibrate(new long[]{0, 100})
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLights(Color.BLUE, 3000, 3000)
                    .setAutoCancel(true)
                    .setContentTitle(savedFileName)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.mipmap.coloricon)
                    .setStyle(bigTextStyle)
                    .setContentText("Downloading successfully  completed!");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mBuilder.setChannelId(String.valueOf(notificationId));
            }
            // The tag is notificationId and the id is always 1, so notifications from different
            // downloads differ by tag and do not replace each other.
            notificationManager.notify(String.valueOf(notificationId), 1, mBuilder.build());
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog exists before the first
            // progress update arrives.
            createProgressDialog(1);
        }
        @Override
        protected void onProgressUpdate(String... progressData) {
            updateProgress(progressData);
        }
    }

    /**
     * Uses the downloadUrl from the last download tap. The task also relies on selectedPosition
     * and the folder fields set by getView and that tap.
     */
    public void startDownload(){
        new ImageDownloadTask().execute(new String[]{downloadUrl});
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup vg) {
        View view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notes_single, null);

        notesImage = (ImageView) view.findViewById(R.id.notesimg);
        previewImage = (ImageView) view.findViewById(R.id.searchImage);
        downloadButton = (ImageView) view.findViewById(R.id.dwnload_btn);
        // this cell's own bar, for the loading callbacks below
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progresbar);

        // Builds a configuration with 5 threads at priority 3 and passes it to the shared
        // ImageLoader on every getView call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(5).threadPriority(3).build();
        imageLoader.init(config);

        // The thumbnail URL is AppConstants.imagesBaseUrl followed by the item's image name.
        String imageUrl = AppConstants.imagesBaseUrl + notes.get(position).getImage();

        // The row's progress bar appears when loading starts and is hidden on completion. Failure
        // and cancellation leave it as it is.
        imageLoader.displayImage(imageUrl, notesImage, imageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // setCachePath receives the class preference and setLocalPath the subject preference.
        notes.get(position).setCachePath(AppUtils.getString(context,AppConstants.defaultString,AppConstants.classNameKey));
        notes.get(position).setLocalPath(AppUtils.getString(context,AppConstants.defaultString,AppConstants.subjectNameKey));

        subjectFolder = AppUtils.getString(context,AppConstants.defaultString,AppConstants.subjectNameKey);
        classFolder = AppUtils.getString(context,AppConstants.defaultString,AppConstants.classNameKey);

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the viewer with only the image name. NEW_TASK lets the start work even
                // when context is not an Activity.
                Intent detailsIntent = new Intent(context, ImageActivity.class);
                detailsIntent.putExtra("image", notes.get(position).getImage());
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailsIntent);
            }
        });

        notesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does the same as the preview icon, so tapping the thumbnail itself also opens
                // the viewer.
                Intent detailsIntent = new Intent(context, ImageActivity.class);
                detailsIntent.putExtra("image", notes.get(position).getImage());
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailsIntent);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final, so each listener keeps its own row. Copying it into
                // selectedPosition hands it to the task.
                selectedPosition = position;
                downloadUrl = AppConstants.imagesBaseUrl + notes.get(position).getImage();
                // Incremented before the permission check, so a tap that only asks for permission
                // still uses up an id.
                notificationId++;
                // Below API 23 the storage permission is granted at install, so the task starts at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()){
                        new ImageDownloadTask().execute(new String[]{downloadUrl});
                    }
                    else{
                        // On this branch no download starts from the current tap.
                        requestStoragePermission();
                    }
                }
                else{
                    new ImageDownloadTask().execute(new String[]{downloadUrl});
                }
            }
        });
        return view;
    }
}
