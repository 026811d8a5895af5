package recycler;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One kind of row in a ListAdapter: says which items it shows, makes the row's holder and fills it
 * from an item. A subclass overrides matches, createViewHolder and bind; the other names of these
 * three (accepts, canHandle, isForViewType, onCreateViewHolder, bindViewHolder, onBindViewHolder)
 * are the same steps for subclasses that use them.
 */
public abstract class BaseRecyclerAdapter {

    /** The resources of the list this adapter is drawing into, known once a row was created. */
    public Resources resources;

    /** Whether this adapter shows the given item. */
    public boolean matches(Object item) {
        return accepts(item) || canHandle(item) || isForViewType(item);
    }

    public boolean accepts(Object item) {
        return false;
    }

    public boolean canHandle(Object item) {
        return false;
    }

    public boolean isForViewType(Object item) {
        return false;
    }

    /** Makes the holder of a new row in parent. */
    public BaseViewHolder createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    /** Fills a row's holder from its item. */
    public void bind(BaseViewHolder holder, Object item) {
        bindViewHolder(holder, item);
    }

    public void bindViewHolder(BaseViewHolder holder, Object item) {
        onBindViewHolder(holder, item);
    }

    public void onBindViewHolder(BaseViewHolder holder, Object item) {
    }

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
