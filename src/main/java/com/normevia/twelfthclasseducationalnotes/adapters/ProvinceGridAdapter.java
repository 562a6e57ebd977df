package com.normevia.twelfthclasseducationalnotes.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.models.Subject;
import com.beeducated.pk.twelfthclassnotes.R;

import java.util.List;

/**
 * Fills a grid with one cell per Subject, showing its name in the bundled font and an icon fetched
 * through the shared ImageLoader. Cells are inflated afresh on every call. The loading callbacks
 * do nothing, so a failed icon leaves the image view as it was inflated and no loading state is
 * shown.
 */
public class ProvinceGridAdapter extends BaseAdapter {
    private Context context;
    private List<Subject> subjects;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Overwritten by each getView call, so these fields only point at the cell built most
     * recently.
     */
    TextView titleView;
    ImageView imageView;

    public ProvinceGridAdapter(Context context, List<Subject> subjects){
        this.context = context;
        this.subjects = subjects;
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 200 by 200 icon takes 80000 bytes
        // rather than 160000. The 100 ms delay before loading is shorter than the 400 ms the notes
        // and paper lists use.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).delayBeforeLoading(100).build();
    }

    @Override
    public int getCount() {
        return subjects.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call rather than reusing convertView, with a null
        // parent.
        view = layoutInflater.inflate(R.layout.provincegrid_single, null);

        titleView = (TextView) view.findViewById(R.id.grid_subjectName);
        imageView = (ImageView) view.findViewById(R.id.grid_subjectImage);

        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "Fonts/Lato-Regular.ttf");
        titleView.setTypeface(font);

        // Icon URL is subjectIconBaseUrl + getUrl() + subjectIconSuffix. A subject whose getUrl
        // is "physics" gets the prefix, then "physics", then the suffix.
        String iconUrl = AppConstants.subjectIconBaseUrl+subjects.get(position).getUrl()+AppConstants.subjectIconSuffix;
        titleView.setText(subjects.get(position).getName());

        // Builds a configuration with 5 threads at priority 3 and passes it to the shared
        // ImageLoader on every getView call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(5).threadPriority(3).build();
        imageLoader.init(config);
        // All four callbacks are empty, so the grid shows no progress or error state for an icon.
        imageLoader.displayImage(iconUrl, imageView, imageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            }
        });

        return view;
    }
}
