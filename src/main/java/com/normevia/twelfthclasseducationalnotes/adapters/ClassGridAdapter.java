/*
 * Feeds a grid with one cell per ClassInfo in the list it is given. Each getView call inflates a
 * new cell and ignores convertView. The lower text shows that item's own name, and the upper text
 * shows a class name read from stored preferences, so every cell carries the same heading.
 */
package com.normevia.twelfthclasseducationalnotes.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.models.ClassInfo;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.beeducated.pk.twelfthclassnotes.R;

import java.util.List;

public class ClassGridAdapter extends BaseAdapter {

    private Context context;
    private List<ClassInfo> classes;
    /**
     * Overwritten by each getView call, so these fields only point at the cell built most
     * recently.
     */
    TextView classNameView;
    TextView classTypeView;

    public ClassGridAdapter(Context context, List<ClassInfo> classes){
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ClassInfo, so callers must index the list themselves.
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
        view = layoutInflater.inflate(R.layout.classgrid_single, null);
        classNameView = (TextView) view.findViewById(R.id.grid_classname);

        classTypeView = (TextView) view.findViewById(R.id.grid_classtype);
        // The typeface is loaded from assets again for every cell.
        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "Fonts/Lato-Regular.ttf");

        classTypeView.setText(classes.get(position).getName());
        // The same stored value is read for every position. A stored value of "12th" shows as
        // "12th Class ".
        String className = AppUtils.getString(context, AppConstants.defaultString, AppConstants.classNameKey);
        classNameView.setText(className+" Class ");
        classNameView.setTypeface(font);
        classTypeView.setTypeface(font);

        return view;
    }
}
