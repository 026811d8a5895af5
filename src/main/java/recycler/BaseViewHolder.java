package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for one row of a ListAdapter. T is the type of item the row shows; binding is done by the
 * BaseRecyclerAdapter that created the holder.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
