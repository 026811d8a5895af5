/*
 * Once the top products grid has been laid out, divides its measured width and height evenly among
 * its cells. It then gives every child exactly that size with no margins.
 */
package app.ui.listeners;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public final class CategoryGridSizer implements ViewTreeObserver.OnGlobalLayoutListener {

    public final EcommerceFragmentNew ecommerceFragment;

    public CategoryGridSizer(EcommerceFragmentNew ecommerceFragment) {
        this.ecommerceFragment = ecommerceFragment;
    }

    @Override
    public final void onGlobalLayout() {
        // Sizing the cells lays the grid out again, which would call this listener again without
        // end; the cells are sized once, after the first layout.
        ecommerceFragment.topProductsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int parentWidth = ecommerceFragment.topProductsGrid.getWidth();
        int parentHeight = ecommerceFragment.topProductsGrid.getHeight();
        // rows holds the column count and columns holds the row count. The arithmetic and loops
        // below rely on that assignment.
        int rows = ecommerceFragment.topProductsGrid.getColumnCount();
        int columns = ecommerceFragment.topProductsGrid.getRowCount();
        // Integer division drops the remainder. For example, a 600 px high grid with 4 rows gives
        // 150 px cells, and 601 px would also give 150. A zero count throws ArithmeticException.
        int childWidth = parentWidth / rows;
        int childHeight = parentHeight / columns;
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                // Child index is row times column count plus column. With 3 columns, i = 2 and j =
                // 1 gives child 7. The grid needs at least that many children, each carrying
                // GridLayout.LayoutParams.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) ecommerceFragment.topProductsGrid.getChildAt((i * rows) + j).getLayoutParams();
                params.width = 0 + childWidth;
                params.height = 0 + childHeight;
                params.setMargins(0, 0, 0, 0);
                ecommerceFragment.topProductsGrid.getChildAt((i * rows) + j).setLayoutParams(params);
            }
        }
    }
}
