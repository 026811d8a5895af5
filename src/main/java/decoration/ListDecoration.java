package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import recycler.ListAdapter;

/**
 * A thin divider line under each item row of a ListAdapter's list, except under its last item and
 * the loading row. Add it to a BaseRecyclerAdapter's decorations; the ListAdapter's itemDecoration
 * applies it.
 */
public class ListDecoration extends RecyclerView.ItemDecoration {

    public ListAdapter adapter;
    /** Thickness of the divider in pixels (1dp). */
    public int dividerHeight;
    public Paint paint = new Paint();

    public ListDecoration(ListAdapter adapter, Context context) {
        this.adapter = adapter;
        dividerHeight = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
        paint.setColor(0xFFE0E0E0);
    }

    /** Whether the row at position is an item row with another item below it. */
    public boolean hasDivider(int position) {
        return position != RecyclerView.NO_POSITION && position < adapter.dataList.size() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent.getChildAdapterPosition(view)) ? dividerHeight : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child))) continue;
            float top = child.getBottom() + child.getTranslationY();
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerHeight, paint);
        }
    }
}
