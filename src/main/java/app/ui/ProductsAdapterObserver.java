package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

public final class ProductsAdapterObserver extends RecyclerView.g_2 {
    public final ProductsActivity activity;

    public ProductsAdapterObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.productList.R();
    }

    @Override
    public void b() {
        activity.productList.R();
    }

    @Override
    public void c(int position) {
        b();
        activity.productList.R();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        activity.productList.R();
    }

    @Override
    public void e(int positionStart, int itemCount) {
        activity.productList.R();
    }
}
