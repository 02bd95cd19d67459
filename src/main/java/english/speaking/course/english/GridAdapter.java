/*
 * Serves any cell layout that has a grid_title view, with grid_image and grid_subtitle optional.
 * One adapter class can therefore back grids of picture cells and grids of text-only cells.
 */
package english.speaking.course.english;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Inflates the given cell layout and binds each item's title, and its image or subtitle where the
 * layout has a view for it.
 */
public class GridAdapter extends ArrayAdapter<GridItem> {
    private int layoutResourceId;

    public GridAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row that has left the screen and comes back for reuse; a new row is
        // inflated only when it is null.
        View row = convertView;
        if (row == null) {
            // attachToRoot is false because the AdapterView adds the row itself; attaching it to
            // the grid here would throw.
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        // Every layout must have a grid_title view, or the cast view is null and setText throws.
        GridItem item = getItem(position);
        ((TextView) row.findViewById(R.id.grid_title)).setText(item.title);
        // Image and subtitle are set even when the item's value is null, which clears what a
        // recycled row showed before.
        ImageView image = row.findViewById(R.id.grid_image);
        if (image != null) {
            image.setImageBitmap(item.image);
        }
        TextView subtitle = row.findViewById(R.id.grid_subtitle);
        if (subtitle != null) {
            subtitle.setText(item.subtitle);
        }
        return row;
    }
}
