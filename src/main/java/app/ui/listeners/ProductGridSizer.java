/*
 * Once the featured products grid has been laid out, splits its measured width and height evenly
 * across its cells. It then sets each child to that exact size with all margins zero.
 */
package app.ui.listeners;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public final class ProductGridSizer implements ViewTreeObserver.OnGlobalLayoutListener {

    public final EcommerceFragmentNew ecommerceFragment;

    public ProductGridSizer(EcommerceFragmentNew ecommerceFragment) {
        this.ecommerceFragment = ecommerceFragment;
    }

    @Override
    public final void onGlobalLayout() {
        // Sizing the cells lays the grid out again, which would call this listener again without
        // end; the cells are sized once, after the first layout.
        ecommerceFragment.featuredProductsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int parentWidth = ecommerceFragment.featuredProductsGrid.getWidth();
        int parentHeight = ecommerceFragment.featuredProductsGrid.getHeight();
        // rows holds the grid's column count and columns holds its row count. The divisions and
        // loops below use them in that sense.
        int rows = ecommerceFragment.featuredProductsGrid.getColumnCount();
        int columns = ecommerceFragment.featuredProductsGrid.getRowCount();
        // This is integer division. For example, a 1080 px wide grid with 2 columns gives 540 px
        // cells, and 1081 px would still give 540. A count of zero throws ArithmeticException.
        int childWidth = parentWidth / rows;
        int childHeight = parentHeight / columns;
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                // Children are visited row by row. With 2 columns, i = 1 and j = 1 gives child 3.
                // The grid must hold at least column count times row count children, each with
                // GridLayout.LayoutParams.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) ecommerceFragment.featuredProductsGrid.getChildAt((i * rows) + j).getLayoutParams();
                params.width = 0 + childWidth;
                params.height = 0 + childHeight;
                params.setMargins(0, 0, 0, 0);
                ecommerceFragment.featuredProductsGrid.getChildAt((i * rows) + j).setLayoutParams(params);
            }
        }
    }
}
