/*
 * Once the categories grid has been laid out, splits its measured width and height evenly across
 * its cells. It then sets every child to that exact size with zero margins.
 */
package app.ui.listeners;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public final class BannerGridSizer implements ViewTreeObserver.OnGlobalLayoutListener {

    public final EcommerceFragmentNew ecommerceFragment;

    public BannerGridSizer(EcommerceFragmentNew ecommerceFragment) {
        this.ecommerceFragment = ecommerceFragment;
    }

    @Override
    public final void onGlobalLayout() {
        // Sizing the cells lays the grid out again, which would call this listener again without
        // end; the cells are sized once, after the first layout.
        ecommerceFragment.categoriesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int parentWidth = ecommerceFragment.categoriesGrid.getWidth();
        int parentHeight = ecommerceFragment.categoriesGrid.getHeight();
        // rows holds the grid's column count and columns holds its row count. The loops and
        // divisions below use them in that sense.
        int rows = ecommerceFragment.categoriesGrid.getColumnCount();
        int columns = ecommerceFragment.categoriesGrid.getRowCount();
        // This is integer division. For example, a 1000 px wide grid with 3 columns gives 333 px
        // cells, and 1 px is left unused. A count of zero throws ArithmeticException.
        int childWidth = parentWidth / rows;
        int childHeight = parentHeight / columns;
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                // Children are visited row by row. With 4 columns, i = 1 and j = 2 gives child 6.
                // The grid must hold at least column count times row count children, each with
                // GridLayout.LayoutParams.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) ecommerceFragment.categoriesGrid.getChildAt((i * rows) + j).getLayoutParams();
                params.width = 0 + childWidth;
                params.height = 0 + childHeight;
                params.setMargins(0, 0, 0, 0);
                ecommerceFragment.categoriesGrid.getChildAt((i * rows) + j).setLayoutParams(params);
            }
        }
    }
}
