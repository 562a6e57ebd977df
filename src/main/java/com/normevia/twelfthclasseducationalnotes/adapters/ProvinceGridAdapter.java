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

import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.normevia.twelfthclasseducationalnotes.constants.Constants;
import com.normevia.twelfthclasseducationalnotes.models.Subject;
import com.beeducated.pk.twelfthclassnotes.R;

import java.util.List;

/**
 * Grid of subjects, each cell showing a name and a remotely loaded icon.
 */
public class ProvinceGridAdapter extends BaseAdapter {
    private Context context;
    private List<Subject> subjects;
    private d_2 imageLoader;
    private com.a.a.b.c_2 imageOptions;
    TextView titleView;
    ImageView imageView;

    public ProvinceGridAdapter(Context context, List<Subject> subjects){
        this.context = context;
        this.subjects = subjects;
        imageLoader = d_2.a();
        imageOptions = new com.a.a.b.c_2.a_2().b(true).c(true).a(false)
                .a(com.a.a.b.a.d.EXACTLY).a(Bitmap.Config.RGB_565)
                .e(true).a(100).a();
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Subject.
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
        // A new cell is inflated on every call; convertView is ignored.
        view = layoutInflater.inflate(R.layout.provincegrid_single, null);

        titleView = (TextView) view.findViewById(R.id.grid_subjectName);
        imageView = (ImageView) view.findViewById(R.id.grid_subjectImage);

        Typeface roboto = Typeface.createFromAsset(this.context.getAssets(), "Fonts/Lato-Regular.ttf");
        titleView.setTypeface(roboto);

        // Icon URL is ICON_URL_PREFIX + getUrl() + ICON_URL_SUFFIX. A subject whose getUrl is
        // "physics" gets the prefix, then "physics", then the suffix.
        String iconUrl = Constants.ICON_URL_PREFIX+subjects.get(position).getUrl()+Constants.ICON_URL_SUFFIX;
        titleView.setText(subjects.get(position).getName());

        e_2 config = new e_2.a_2(context).a(5).b(3).a();
        imageLoader.a(config);
        // All four callbacks are empty, so load progress and failures are never shown in the cell.
        imageLoader.a(iconUrl, imageView, imageOptions, new com.a.a.b.f.c_2() {

            @Override
            public void a(String arg0, View arg1) {

            }

            @Override
            public void b(String arg0, View arg1) {

            }

            @Override
            public void a(String arg0, View arg1, com.a.a.b.a.b_2 arg2) {
            }

            @Override
            public void a(String arg0, View arg1, Bitmap arg2) {
            }
        });

        return view;
    }
}
