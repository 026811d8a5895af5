/*
 * Keeps the wishlist screen's empty state in step with its adapter by asking the activity's
 * productsView to refresh after any data change.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

/**
 * Every overridden callback ends in activity.productsView.updateEmptyState(). The position and count
 * arguments are never used.
 */
public final class WishlistDataObserver extends RecyclerView.AdapterDataObserver {

	/**
	 * The activity whose productsView is refreshed; it must have productsView set before the
	 * adapter reports changes.
	 */
	public final WishlistActivity activity;

	public WishlistDataObserver(WishlistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemRangeChanged(int positionStart, int itemCount) {
		activity.productsView.updateEmptyState();
	}

	@Override
	public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
		// Delegating to the two-argument overload already refreshes once, so a payload change
		// triggers updateEmptyState twice.
		onItemRangeChanged(positionStart, itemCount);
		activity.productsView.updateEmptyState();
	}

	@Override
	public final void onItemRangeInserted(int positionStart, int itemCount) {
		activity.productsView.updateEmptyState();
	}

	@Override
	public final void onItemRangeRemoved(int positionStart, int itemCount) {
		activity.productsView.updateEmptyState();
	}

	@Override
	public final void onChanged() {
		// onChanged covers notifyDataSetChanged, when no range is reported.
		activity.productsView.updateEmptyState();
	}
}
