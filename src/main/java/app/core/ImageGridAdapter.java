/*
 * Feeds a grid from two parallel lists, where labels gives each cell's text and imageIds gives its
 * drawable resource at the same index. The number of cells comes from labels, and each cell's view
 * is built anew from R.layout.gridview_item.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

public final class ImageGridAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<String> labels;
    public ArrayList<Integer> imageIds;

    public ImageGridAdapter(Context context, ArrayList<String> labels, ArrayList<Integer> imageIds) {
        this.context = context;
        this.labels = labels;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        // Only labels sets the count, so imageIds needs at least as many entries, or getView
        // throws IndexOutOfBoundsException for the extra positions.
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates a new view on every call and ignores the recycled view passed in.
        View gridView = layoutInflater.inflate(R.layout.gridview_item, null);

        ImageView imageView = gridView.findViewById(R.id.imageView);
        TextView textView = gridView.findViewById(R.id.textView);
        CardView cardView = gridView.findViewById(R.id.cardView);

        imageView.setImageResource(imageIds.get(position));
        textView.setText(labels.get(position));

        return gridView;
    }
}
