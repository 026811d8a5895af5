/*
 * Builds and shows a bottom sheet that tracks one order through five stages: placed, ordered,
 * archived, shipped and delivered. The placed date comes from orderDate, and the delivered date
 * from deliveredDate unless that holds the text null. Each statusHistory entry with status
 * ORDERED, ARCHIVED or SHIPPED fills that stage's date, turns its label black, sets a green check
 * marker and gives its button a black icon. The view fields stay null until showTrackingSheet has
 * run.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.shreerecharge.R;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import shop.OrderStatus;

public final class OrderTrackingSheet {
    /**
     * Context used to inflate the layout, load drawables and create the dialog.
     */
    public Context context;
    /**
     * Date strings are expected in the yyyy-MM-dd HH:mm:ss pattern; deliveredDate may be the
     * literal text null.
     */
    public String orderDate, deliveredDate;
    /**
     * Status entries, each read for the "order_status" and "status_date" keys.
     */
    public JSONArray statusHistory;
    /**
     * Assigned by showTrackingSheet, one per stage in display order.
     */
    public TimelineView timelinePlaced, timelineOrdered, timelineArchived, timelineShipped, timelineDelivered;
    public TextView placedDateView, orderedDateView, archivedDateView, shippedDateView, deliveredDateView, orderedLabel, archivedLabel, shippedLabel;
    /**
     * Only the three middle stages keep their buttons as fields, because only they are restyled
     * from the history.
     */
    public FloatingActionButton fabOrdered, fabArchived, fabShipped;

    public OrderTrackingSheet(Context context, String orderDate, String deliveredDate, JSONArray statusHistory) {
        this.context = context;
        this.orderDate = orderDate;
        this.deliveredDate = deliveredDate;
        this.statusHistory = statusHistory;
    }

    /**
     * Can be called more than once; each call inflates a new layout, reassigns every view field
     * and shows a new sheet.
     */
    public final void showTrackingSheet() {
        // With a null parent the layout is inflated without parent layout params, and the sheet
        // later becomes its container.
        View contentView = LayoutInflater.from(context).inflate(R.layout.track_order_layout, null);

        FloatingActionButton fabPlaced = contentView.findViewById(R.id.fab1);
        fabOrdered = contentView.findViewById(R.id.fab2);
        fabArchived = contentView.findViewById(R.id.fab3);
        fabShipped = contentView.findViewById(R.id.fab4);
        FloatingActionButton fabDelivered = contentView.findViewById(R.id.fab5);

        TextView placedLabel = contentView.findViewById(R.id.textView1);
        orderedLabel = contentView.findViewById(R.id.textView2);
        archivedLabel = contentView.findViewById(R.id.textView3);
        shippedLabel = contentView.findViewById(R.id.textView4);
        TextView deliveredLabel = contentView.findViewById(R.id.textView5);

        placedDateView = contentView.findViewById(R.id.textView11);
        orderedDateView = contentView.findViewById(R.id.textView22);
        archivedDateView = contentView.findViewById(R.id.textView33);
        shippedDateView = contentView.findViewById(R.id.textView44);
        deliveredDateView = contentView.findViewById(R.id.textView55);

        timelinePlaced = contentView.findViewById(R.id.timeline1);
        timelineOrdered = contentView.findViewById(R.id.timeline2);
        timelineArchived = contentView.findViewById(R.id.timeline3);
        timelineShipped = contentView.findViewById(R.id.timeline4);
        timelineDelivered = contentView.findViewById(R.id.timeline5);

        // START and END line types make the first and last markers the ends of the timeline, with
        // NORMAL in between.
        timelinePlaced.initLine(TimelineView.LineType.START);
        timelineOrdered.initLine(TimelineView.LineType.NORMAL);
        timelineArchived.initLine(TimelineView.LineType.NORMAL);
        timelineShipped.initLine(TimelineView.LineType.NORMAL);
        timelineDelivered.initLine(TimelineView.LineType.END);

        // If parsing fails, the placed date view is set to an empty string.
        String placedDate = "";
        try {
            // Dates are reformatted to day, short month name, year and a 12-hour time with AM/PM
            // marker, using the default locale. Only ParseException is caught here, so a null
            // orderDate would propagate out.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(orderDate);
            placedDate = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        placedDateView.setText(placedDate);

        // deliveredDate must be non-null. When it holds the literal text null, the delivered date
        // view keeps its layout text.
        if (!deliveredDate.equals("null")) {
            String deliveredDate1 = "";
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(deliveredDate);
                deliveredDate1 = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            deliveredDateView.setText(deliveredDate1);
        }

        try {
            // The JSONException catch sits outside the loop, so a missing key stops all later
            // entries while earlier updates stay applied.
            for (int i = 0; i < statusHistory.length(); i++) {
                JSONObject jsonObject = statusHistory.getJSONObject(i);
                String status = jsonObject.getString("order_status");
                String date = jsonObject.getString("status_date");
                String date1 = "";
                try {
                    Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                    date1 = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Drawable drawable;
                FloatingActionButton fab;

                // Each matching entry overwrites its stage, so if a status appears twice, the
                // later entry's date is shown.
                if (status.equals(OrderStatus.ORDERED.toString())) {
                    orderedDateView.setText(date1);
                    orderedLabel.setTextColor(Color.BLACK);
                    timelineOrdered.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));

                    // newDrawable() followed by mutate() gives this icon its own state, so the
                    // color filter does not change other users of the same resource.
                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_update_24, null).getConstantState().newDrawable();
                    // MULTIPLY with black renders the icon black.
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fab = fabOrdered;
                } else if (status.equals(OrderStatus.ARCHIVED.toString())) {
                    archivedDateView.setText(date1);
                    archivedLabel.setTextColor(Color.BLACK);
                    timelineArchived.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));

                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_archive_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fab = fabArchived;
                } else if (status.equals(OrderStatus.SHIPPED.toString())) {
                    shippedDateView.setText(date1);
                    shippedLabel.setTextColor(Color.BLACK);
                    timelineShipped.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));

                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_local_shipping_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fab = fabShipped;
                } else {
                    // Other statuses leave the sheet unchanged. The continue is also needed
                    // because drawable and fab are unassigned on this path.
                    continue;
                }

                fab.setImageDrawable(drawable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sheet is created only after every view is filled, so it opens already showing the
        // tracked state.
        BottomSheetDialog trackSheet = new BottomSheetDialog(context);
        trackSheet.setContentView(contentView);
        trackSheet.show();
    }
}
