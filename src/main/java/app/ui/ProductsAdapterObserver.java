/*
 * Makes the products RecyclerView recompute its item decorations whenever the adapter reports a
 * change, insert or removal, so decoration offsets follow the current item positions.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

public final class ProductsAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final ProductsActivity activity;

    public ProductsAdapterObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.productList.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.productList.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // This overload passes the call on to the two-argument overload, so invalidation runs
        // twice for it; the payload is not used.
        onItemRangeChanged(positionStart, itemCount);
        activity.productList.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.productList.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.productList.invalidateItemDecorations();
    }
}
