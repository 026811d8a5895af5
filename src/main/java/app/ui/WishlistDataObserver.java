package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

/**
 * Every overridden callback ends in activity.productsView.onDataChanged(). The position and count
 * arguments are never used.
 */
public final class WishlistDataObserver extends RecyclerView.g_2 {

	public final WishlistActivity activity;

	public WishlistDataObserver(WishlistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void b() {
		activity.productsView.onDataChanged();
	}

	@Override
	public final void c(int position) {
		b();
		activity.productsView.onDataChanged();
	}

	@Override
	public final void d(int positionStart, int itemCount) {
		activity.productsView.onDataChanged();
	}

	@Override
	public final void e(int positionStart, int itemCount) {
		activity.productsView.onDataChanged();
	}

	@Override
	public final void a() {
		activity.productsView.onDataChanged();
	}
}
