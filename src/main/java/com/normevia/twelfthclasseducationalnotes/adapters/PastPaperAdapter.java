/*
 * Lists downloaded papers and lets the user open or delete each one. Each row loads its thumbnail
 * from AppConstants.imagesBaseUrl plus the image name through the shared ImageLoader, not from the
 * saved file. The preview icon opens ImageDownloadActivity on the item's stored full path with key
 * "base". The delete button removes the file, the database row by id and the list entry, then
 * refreshes the list. Once the last entry is gone it deletes the class and subject folder and
 * finishes the activity, so the context passed in must be an Activity.
 */
package com.normevia.twelfthclasseducationalnotes.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.normevia.twelfthclasseducationalnotes.activities.ImageDownloadActivity;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.database.DatabaseHelper;
import com.normevia.twelfthclasseducationalnotes.models.NoteImage;
import com.beeducated.pk.twelfthclassnotes.R;

import java.io.File;
import java.util.List;

public class PastPaperAdapter extends BaseAdapter {

    private Context context;
    private List<NoteImage> papers;
    private DatabaseHelper pastPaperStore;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Overwritten by each getView call. The click listeners are attached within that same call, so
     * each one acts on its own row.
     */
    ImageView imageView, deleteButton,notesImage;
    /**
     * Supplied by the caller together with classFolder. Both name the folder removed once the list
     * is empty.
     */
    String subjectFolder;
    String classFolder;

    public PastPaperAdapter(Context context,List<NoteImage> papers,String subjectFolder,String classFolder){
        this.context = context;
        this.papers = papers;
        this.subjectFolder = subjectFolder;
        this.classFolder = classFolder;
        // Used only by the delete handler, to remove the row by its id.
        pastPaperStore = new DatabaseHelper(context);
        imageLoader = ImageLoader.getInstance();
        // Same display options as the notes list: memory and disk caching, exact-size RGB_565
        // decoding and a 400 ms delay before each load.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).delayBeforeLoading(400).build();

    }

    @Override
    public int getCount() {
        return papers.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.download_single, null);

        imageView = (ImageView) view.findViewById(R.id.searchImage);
        deleteButton = (ImageView) view.findViewById(R.id.delet);
        notesImage = (ImageView) view.findViewById(R.id.notesimg);
        // this row's own bar, for the loading callbacks below
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progresbar);

        // Builds a configuration with 5 threads at priority 3 and passes it to the shared
        // ImageLoader on every getView call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(5).threadPriority(3).build();
        imageLoader.init(config);

        String imageUrl = AppConstants.imagesBaseUrl + papers.get(position).getImage();

        // The row's progress bar appears when loading starts and is hidden on completion. Failure
        // and cancellation leave it visible.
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


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the saved copy through the full path the item carries, rather than the
                // server image.
                String savedPath = papers.get(position).getFullPath();
                Intent detailsIntent = new Intent(context, ImageDownloadActivity.class);
                detailsIntent.putExtra("downloadimage", savedPath);
                detailsIntent.putExtra("key", "base");
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailsIntent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file and the database row are removed before the list entry, because
                // position is only valid until remove shifts later items down by one.
                new File(papers.get(position).getFullPath()).delete();

                pastPaperStore.deleteById(String.valueOf(papers.get(position).getId()));

                papers.remove(position);
                // Rebuilding the rows gives every remaining row listeners that hold its new
                // position.
                notifyDataSetChanged();
                Toast.makeText(context,"Past Paper Deleted!", Toast.LENGTH_LONG).show();
                //if no items in arraylist then delete folder and move to previous screen
                if(papers.size() == 0){
                    // The folder path is built from the external storage root plus classFolder and
                    // subjectFolder. File.delete removes a directory only when it is empty.
                    String folderPath = Environment.getExternalStorageDirectory().toString() +
                            "/Android/data/com.beeducated.pk.twelfthclassnotes/files/Download/12th Class Notes/" +
                            "/"+classFolder+"/"+subjectFolder;
                    new File(folderPath).delete();
                    ((Activity) context).finish();
                }
            }
        });

        return view;
    }

}
