package valentine.photo.mixer.collage.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The font list: a row a font, its name shown in its own typeface from the assets.
 */
public class FontAdapter extends ArrayAdapter<String> {
    private final String[] files;

    public FontAdapter(Context context, String[] files, String[] names) {
        super(context, android.R.layout.simple_list_item_1, names);
        this.files = files;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTypeface(Typeface.createFromAsset(getContext().getAssets(), files[position]));
        return row;
    }
}
