package recycler;

import android.view.ViewGroup;

/**
 * A kind of row in a ListAdapter, written as: which items it shows (isForItem), how its row is
 * made (createViewHolder) and how a row is filled from an item (bind).
 */
public abstract class ItemBinder extends BaseRecyclerAdapter {

    /** Whether this binder shows the given item. */
    public abstract boolean isForItem(Object item);

    @Override
    public abstract BaseViewHolder createViewHolder(ViewGroup parent);

    @Override
    public abstract void bind(BaseViewHolder holder, Object item);

    @Override
    public boolean accepts(Object item) {
        return isForItem(item);
    }
}
