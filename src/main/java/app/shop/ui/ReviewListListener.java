/*
 * Callback that hands a loaded list of ReviewItem objects to its implementer.
 */
package app.shop.ui;

import java.util.ArrayList;

public interface ReviewListListener {
    void onReviewsLoaded(ArrayList<ReviewItem> reviews);
}
