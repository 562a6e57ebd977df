/*
 * Builds the colored rows of a course list. Each row takes its background from a five-entry color
 * cycle and its triangle image from the position, then shows the course name with " Class"
 * appended. The chosen color is written back into that Course through setLabel, so code that reads
 * the label later sees the color the row was painted with. That write happens inside getView, so a
 * Course only has its label once its row has been drawn.
 */
package com.normevia.twelfthclasseducationalnotes.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevia.twelfthclasseducationalnotes.models.Course;
import com.beeducated.pk.twelfthclassnotes.R;

import java.util.List;

public class MainListAdapter extends BaseAdapter {

    private Context context;
    private List<Course> items;
    RelativeLayout rowLayout;
    TextView headText,subheadText;
    ImageView triangleImage;
    private String selectedColor;
    /**
     * Chosen by position modulo 5. Position 0 gets "#d43c6f", and position 6 gets "#d23cd4"
     * because 6 % 5 = 1.
     */
    private final String[] colors = {"#d43c6f", "#d23cd4", "#ffbd00", "#4dcdf7", "#932afe"};
    /**
     * Read by position without a modulo. Entries 0 and 1 are the same image, so the first two rows
     * share a triangle.
     */
    private int[] triangleImages = {R.mipmap.first,R.mipmap.first,R.mipmap.second,R.mipmap.thir,R.mipmap.forth,R.mipmap.fifth};

    public MainListAdapter(Context context, List<Course> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.mainlist_singlerow, null);

        rowLayout = (RelativeLayout) view.findViewById(R.id.mainlist_row_layout);
        headText = (TextView) view.findViewById(R.id.mainlist_head_text);
        subheadText = (TextView) view.findViewById(R.id.mainlist_subhead_text);
        triangleImage = (ImageView) view.findViewById(R.id.triangle_image);

        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "Fonts/Lato-Regular.ttf");

        selectedColor = colors[position % colors.length];

        rowLayout.setBackgroundColor(Color.parseColor(selectedColor));
        headText.setText(items.get(position).getName() + " Class");
        // The label is set every time the row is drawn, so it always matches the color last
        // painted for that position.
        items.get(position).setLabel(selectedColor);

        triangleImage.setImageResource(triangleImages[position]);

        headText.setTypeface(font);
        subheadText.setTypeface(font);
        return view;
    }
}
