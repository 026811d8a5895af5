/*
 * Recycler adapter that shows ReviewItem entries in review_1 rows. matches picks ReviewItem
 * objects, createViewHolder inflates the layout and looks up four views, and bind copies the name,
 * text, star rating and a reformatted date into them. The holder sets no click handlers, so the
 * rows only display data.
 */
package app.shop.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReviewAdapter extends BaseRecyclerAdapter {
    public final class ReviewViewHolder extends BaseViewHolder<ReviewItem> {
        public RatingBar ratingBar;
        public TextView customerNameText, reviewText, reviewDateText;

        public ReviewViewHolder(View view) {
            super(view);

            ratingBar = view.findViewById(R.id.ratingBar);
            customerNameText = view.findViewById(R.id.tvCustomerName);
            reviewText = view.findViewById(R.id.tvReview);
            reviewDateText = view.findViewById(R.id.tvReviewDate);
        }
    }

    public int layoutId;
    public ReviewAdapter() {
        layoutId = R.layout.review_1;
    }

    @Override
    public final boolean matches(Object item) {
        return item instanceof ReviewItem;
    }

    @Override
    public final BaseViewHolder createViewHolder(ViewGroup viewGroup) {
        View view = inflate(viewGroup, layoutId);
        return new ReviewViewHolder(view);
    }

    @Override
    public final void bind(BaseViewHolder baseViewHolder, Object o) {
        ReviewViewHolder reviewViewHolder = (ReviewViewHolder) baseViewHolder;
        ReviewItem reviewItem = (ReviewItem) o;

        reviewViewHolder.customerNameText.setText(reviewItem.customerName);
        reviewViewHolder.reviewText.setText(reviewItem.reviewText);

        // An unreadable rating counts as zero, so the bar shows no stars instead of failing the
        // bind; "3.5" is passed on as 3.5f.
        BigDecimal rating = BigDecimal.ZERO;
        try {
            rating = new BigDecimal(reviewItem.rating);
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }
        reviewViewHolder.ratingBar.setRating(rating.floatValue());

        // The timestamp is parsed with hours, minutes and seconds, then shown as day, short month
        // name in the default locale and four-digit year. If it does not parse, the date text
        // stays blank.
        String date = "";
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date oldDate = simpleDateFormat.parse(reviewItem.date);
            simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
            date = simpleDateFormat.format(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        reviewViewHolder.reviewDateText.setText(date);
    }
}
