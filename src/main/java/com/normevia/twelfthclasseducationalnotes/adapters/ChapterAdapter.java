package com.normevia.twelfthclasseducationalnotes.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normevia.twelfthclasseducationalnotes.models.NoteSummary;
import com.beeducated.pk.twelfthclassnotes.R;

import java.util.List;

/**
 * Grid of chapters, each cell showing the chapter's title.
 */
public class ChapterAdapter extends BaseAdapter {

    private Context context;
    private List<NoteSummary> chapters;
    TextView titleView;

    public ChapterAdapter(Context context, List<NoteSummary> chapters){
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        return chapters.size();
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
        view = layoutInflater.inflate(R.layout.chaptergrid_single, null);
        titleView = (TextView) view.findViewById(R.id.grid_chapterName);
        Typeface roboto = Typeface.createFromAsset(this.context.getAssets(), "Fonts/Lato-Regular.ttf");

        titleView.setText(chapters.get(position).getTitle());
        titleView.setTypeface(roboto);

        return view;
    }
}
