/*
 * Plugs into the BaseRecyclerAdapter scheme: matches claims QRCollection items, createViewHolder
 * inflates the row layout and caches its four text views, and bind fills them and attaches the
 * tap. Amount and date are reformatted for display in bind, each falling back to a plain value on
 * bad data instead of failing.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.data.QRCollection;
import com.fennotro.reports.QRCollectionReportDetails;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;

/**
 * Draws the QRCollection rows of the QR collection report: customer name, date, amount and UPI
 * reference. Tapping a row opens QRCollectionReportDetails with the collection as the
 * "QRCollection" extra.
 */
public class QRCollectionItemAdapter extends BaseRecyclerAdapter {

    /**
     * Looks up the row's text views once per inflated row, so bind only sets text.
     */
    public final class CollectionViewHolder extends BaseViewHolder<QRCollection> {
        public TextView customerNameText, dateText, amountText, referenceText;

        public CollectionViewHolder(View view) {
            super(view);

            customerNameText = view.findViewById(R.id.tvCustomerName);
            dateText = view.findViewById(R.id.tvTransactionDate);
            amountText = view.findViewById(R.id.tvAmount);
            referenceText = view.findViewById(R.id.tvUPIReferenceNumber);
        }
    }

    public Activity activity;
    public int layoutId;

    /**
     * The activity is kept to start the details screen from a tap.
     */
    public QRCollectionItemAdapter(Activity activity) {
        this.activity = activity;
        layoutId = R.layout.qr_collection_report_view;
    }

    @Override
    public boolean matches(Object item) {
        return item instanceof QRCollection;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent) {
        return new CollectionViewHolder(inflate(parent, layoutId));
    }

    @Override
    public void bind(BaseViewHolder holder, Object item) {
        // Both casts rely on matches having accepted the item and on createViewHolder having built
        // this holder type.
        CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
        final QRCollection collection = (QRCollection) item;

        viewHolder.customerNameText.setText(collection.getCustomerName());
        viewHolder.referenceText.setText(collection.getUpiReferenceNumber());

        // A non-numeric amount shows as 0; trailing zeros are dropped ("150.00" shows "150").
        BigDecimal amount;
        try {
            // A null amount also lands in the catch, because the constructor throws on it.
            amount = new BigDecimal(collection.getAmount());
        } catch (Exception ignored) {
            amount = BigDecimal.ZERO;
        }
        viewHolder.amountText.setText("\u20B9" + amount.stripTrailingZeros().toPlainString());

        // "yyyy-MM-dd HH:mm:ss" from the server shows as "dd-MM-yyyy hh:mm aa"; an unparseable
        // date shows as sent.
        String date = collection.getTransactionDate();
        try {
            // A time of 14:05:00 shows as 02:05 PM. A null date throws from parse and is caught,
            // so the row then shows an empty date. Both formats use the device's default zone, so
            // no hour shift occurs.
            date = new SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        viewHolder.dateText.setText(date);

        // The listener is set again on every bind, so a recycled row opens the collection it
        // currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, QRCollectionReportDetails.class);
                // This putExtra compiles only because QRCollection is Serializable or Parcelable.
                intent.putExtra("QRCollection", collection);
                activity.startActivity(intent);
            }
        });
    }
}
