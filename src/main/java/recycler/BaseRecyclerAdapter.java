package recycler;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One kind of row in a ListAdapter: says which items it shows (matches), makes the row's holder
 * (createViewHolder) and fills it from an item (bind).
 */
public abstract class BaseRecyclerAdapter {

    /** The resources of the list this adapter is drawing into, known once a row was created. */
    public Resources resources;

    /** Whether this adapter shows the given item. */
    public abstract boolean matches(Object item);

    /** Makes the holder of a new row in parent. */
    public abstract BaseViewHolder createViewHolder(ViewGroup parent);

    /** Fills a row's holder from its item. */
    public abstract void bind(BaseViewHolder holder, Object item);

    /** Inflates a row layout for parent without attaching it. */
    public View inflate(ViewGroup parent, int layoutId) {
        resources = parent.getResources();
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Decorations of the rows this adapter draws, applied through ListAdapter.itemDecoration; null
     * until the first one is added.
     */
    public java.util.ArrayList<androidx.recyclerview.widget.RecyclerView.ItemDecoration> decorations;

}
