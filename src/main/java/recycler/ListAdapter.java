package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import paging.EndlessScrollListener;

/**
 * A RecyclerView adapter that shows the items of one DataList. Each item is drawn by the first
 * registered BaseRecyclerAdapter that matches it. While a load-more listener is loading the next
 * page, a loading row (the listener's layout) is shown below the items.
 */
public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Row kind of the loading row; the item rows use the index of their BaseRecyclerAdapter. */
    public static final int LOADING_ROW = Integer.MAX_VALUE;

    public ArrayList<BaseRecyclerAdapter> rowAdapters = new ArrayList<>();
    public DataList dataList = new DataList();
    public EndlessScrollListener loadMoreListener;
    /** Whether the loading row is currently part of the list. */
    public boolean loadingRowShown = false;
    /** Gets the taps on the item rows; null when the rows take none. */
    public View.OnClickListener rowClickListener;
    /** Columns of the grid the list is drawn in; the loading row spans all of them. */
    public int spanCount = 1;

    /** For a GridLayoutManager: item rows take one column, the loading row the whole width. */
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return getItemViewType(position) == LOADING_ROW ? spanCount : 1;
        }
    };

    public ListAdapter() {
    }

    /** Adds a kind of row. */
    public void setItemAdapter(BaseRecyclerAdapter rowAdapter) {
        rowAdapters.add(rowAdapter);
    }

    /** Shows the given list, replacing any earlier one. */
    public void setItems(DataList list) {
        dataList = list;
        list.adapter = this;
        notifyDataSetChanged();
    }

    /** Number of grid columns, so the loading row can span them all. */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /** Connects the listener that loads the next page when the end of the list is reached. */
    public void setLoadMoreListener(EndlessScrollListener listener) {
        loadMoreListener = listener;
        listener.adapter = this;
    }

    /** Hands the taps on every item row to the listener. */
    public void setRowClickListener(View.OnClickListener listener) {
        rowClickListener = listener;
    }

    /** Adds or takes away the loading row below the items. */
    public void showLoadingRow(boolean show) {
        if (show == loadingRowShown) return;
        loadingRowShown = show;
        if (show) {
            notifyItemInserted(dataList.size());
        } else {
            notifyItemRemoved(dataList.size());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size() + (loadingRowShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= dataList.size()) return LOADING_ROW;
        Integer known = (Integer) dataList.parallelItems.get(position);
        if (known != null) return known;
        Object item = dataList.items.get(position);
        for (int i = 0; i < rowAdapters.size(); i++) {
            if (rowAdapters.get(i).matches(item)) {
                dataList.parallelItems.set(position, i);
                return i;
            }
        }
        throw new IllegalStateException("No row adapter for item " + item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING_ROW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(loadMoreListener.loadingLayout, parent, false);
            return new BaseViewHolder<Object>(view);
        }
        return rowAdapters.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType != LOADING_ROW) {
            rowAdapters.get(viewType).bind((BaseViewHolder) holder, dataList.items.get(position));
            if (rowClickListener != null) {
                holder.itemView.setOnClickListener(rowClickListener);
            }
        }
    }

    /**
     * Add this to the RecyclerView showing the adapter: it gives each item row the offsets of the
     * decorations of the BaseRecyclerAdapter that draws the row, and lets every such decoration
     * draw. The loading row gets no offsets.
     */
    public final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull android.graphics.Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(0, 0, 0, 0);
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION || position >= dataList.size()) return;
            BaseRecyclerAdapter rowAdapter = rowAdapters.get(getItemViewType(position));
            if (rowAdapter.decorations == null) return;
            for (RecyclerView.ItemDecoration decoration : rowAdapter.decorations) {
                android.graphics.Rect offsets = new android.graphics.Rect();
                decoration.getItemOffsets(offsets, view, parent, state);
                outRect.left += offsets.left;
                outRect.top += offsets.top;
                outRect.right += offsets.right;
                outRect.bottom += offsets.bottom;
            }
        }

        @Override
        public void onDraw(@NonNull android.graphics.Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            for (BaseRecyclerAdapter rowAdapter : rowAdapters) {
                if (rowAdapter.decorations == null) continue;
                for (RecyclerView.ItemDecoration decoration : rowAdapter.decorations) {
                    decoration.onDraw(canvas, parent, state);
                }
            }
        }
    };

}
