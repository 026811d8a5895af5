package recycler;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a ListAdapter shows. Changes made through its methods are passed on to the adapter
 * showing the list, unless skipNotify is set (then the caller refreshes the adapter itself).
 */
public class DataList<T> {

    /** The items, in the order they are shown. */
    public ArrayList<T> items = new ArrayList<>();
    /**
     * Kept the same length as items: at each index the row kind the adapter chose for that item,
     * or null while it is not known yet. Whoever removes from items removes the same index here.
     */
    public ArrayList<Integer> parallelItems = new ArrayList<>();
    /** When true, changes are not passed on to the adapter. */
    public boolean skipNotify = false;
    /** The adapter showing this list, set by ListAdapter.setItems. */
    public ListAdapter adapter;

    /** Adds items at the end. */
    public void addAll(List<T> newItems) {
        int start = items.size();
        for (T item : newItems) {
            items.add(item);
            parallelItems.add(null);
        }
        if (!skipNotify && adapter != null && newItems.size() > 0) {
            adapter.notifyItemRangeInserted(start, newItems.size());
        }
    }

    /** Replaces the item at index. */
    public void set(int index, T item) {
        items.set(index, item);
        parallelItems.set(index, null);
        if (!skipNotify && adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    public T get(int index) {
        return items.get(index);
    }

    /** Tells the adapter that count items were removed at index. */
    public void notifyRemoved(int index, int count) {
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(index, count);
        }
    }

    public int size() {
        return items.size();
    }

}
