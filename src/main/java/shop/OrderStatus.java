package shop;

import android.content.Context;

import com.fennotro.shreerecharge.R;

/**
 * Order status codes as the server sends them in "order_status". An order goes ORDERED, ARCHIVED
 * (packed), SHIPPED, DELIVERED, or is CANCELLED. PENDING is only a filter for the orders list: every
 * order not yet delivered or cancelled. Boxed Integers: compare through toString or equals.
 */
public final class OrderStatus {

    public static final Integer PENDING = 0;
    public static final Integer ORDERED = 1;
    public static final Integer ARCHIVED = 2;
    public static final Integer SHIPPED = 3;
    public static final Integer DELIVERED = 4;
    public static final Integer CANCELLED = 5;

    /** The text shown for a status code; an unknown code is shown as it is. */
    public static String getLabel(Context context, String status) {
        if (ORDERED.toString().equals(status)) return context.getString(R.string.ordered);
        if (ARCHIVED.toString().equals(status)) return context.getString(R.string.archived);
        if (SHIPPED.toString().equals(status)) return context.getString(R.string.shipped);
        if (DELIVERED.toString().equals(status)) return context.getString(R.string.delivered);
        if (CANCELLED.toString().equals(status)) return context.getString(R.string.cancelled);
        return status;
    }
}
