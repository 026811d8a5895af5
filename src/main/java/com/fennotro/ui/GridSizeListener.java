/*
 * Once the services grid has been laid out, this gives every child an equal cell: grid size
 * divided by column and row counts, shrunk by 10 pixels, with 5-pixel margins.
 */
package com.fennotro.ui;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

public final class GridSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final HomeFragment1.ServiceGridData parent;

    public GridSizeListener(HomeFragment1.ServiceGridData parent) {
        this.parent = parent;
    }

    @Override
    public final void onGlobalLayout() {
        int gridWidth = parent.fragment.servicesGrid.getWidth();
        int gridHeight = parent.fragment.servicesGrid.getHeight();

        int columnCount = parent.fragment.servicesGrid.getColumnCount();
        int rowCount = parent.fragment.servicesGrid.getRowCount();

        // Integer division drops remainders: width 1000 over 3 columns gives 333, so each child is
        // 323 wide plus 10 of margin; a zero row or column count would throw ArithmeticException.
        int cellWidth = gridWidth / columnCount;
        int cellHeight = gridHeight / rowCount;

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                // Children are addressed row by row (row 1, column 2 in 3 columns is index 5), and
                // empty positions are skipped.
                if (parent.fragment.servicesGrid.getChildAt(row * columnCount + col) == null) continue;
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) parent.fragment.servicesGrid.getChildAt(row * columnCount + col).getLayoutParams();
                params.width = cellWidth - 10;
                params.height = cellHeight - 10;
                params.setMargins(5, 5, 5, 5);
                parent.fragment.servicesGrid.getChildAt(row * columnCount + col).setLayoutParams(params);
            }
        }
    }
}
