/*
 * Shows a list of strings with one row per entry. Each row is a newly inflated layout whose single
 * text view gets the string at that position and the bundled font. getItem and getItemId both
 * return the position, so callers look the string up in their own list.
 */
package com.normevia.twelfthclasseducationalnotes.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beeducated.pk.twelfthclassnotes.R;

import java.util.List;

public class DownloadClassAdapter extends BaseAdapter {

    private Context context;
    private List<String> names;
    TextView nameView;

    public DownloadClassAdapter(Context context, List<String> names){
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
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
        // A new row is inflated on every call rather than reusing convertView, and the null parent
        // means the layout is not attached here.
        view = layoutInflater.inflate(R.layout.downloadclass_single, null);
        nameView = (TextView) view.findViewById(R.id.grid_parentName);
        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "Fonts/Lato-Regular.ttf");

        nameView.setText(names.get(position));

        nameView.setTypeface(font);


        return view;
    }
}
