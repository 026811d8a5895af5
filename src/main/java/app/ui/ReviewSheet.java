/*
 * Shows a bottom sheet for writing or editing a product review and submits it. showDialog inflates
 * review_layout, prefills the rating and text when isEdit is true, and sets a save handler. That
 * handler validates the input and sends the product, rating ID, rating and review through ApiCall,
 * with this object as listener. onResult then confirms and closes the sheet on success, or reports
 * failure.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;


import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.ResponseCode;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.util.InputUtils;

public final class ReviewSheet implements ApiResponseListener {
    public Context context;
    public Activity activity;
    /**
     * isEdit is unboxed in showDialog, so it must not be null.
     */
    public Boolean isEdit;
    /**
     * The stored rating text, parsed with BigDecimal only when editing.
     */
    public String rating;
    public String reviewText;
    public String productId;
    /**
     * ratingId is sent with every save, for new and edited reviews alike.
     */
    public String ratingId;

    public BottomSheetDialog dialog;

    public RatingBar ratingBar;
    public EditText reviewField;
    public RoundRectView saveButton;

    public ReviewSheet(Context context, Activity activity, Boolean isEdit, String rating,
                       String reviewText, String productId, String ratingId) {
        this.context = context;
        this.activity = activity;
        this.isEdit = isEdit;
        this.rating = rating;
        this.reviewText = reviewText;
        this.productId = productId;
        this.ratingId = ratingId;
    }

    /**
     * Must be called before onResult can run, since it creates the dialog that a success
     * dismisses.
     */
    public void showDialog() {
        View layout = LayoutInflater.from(context).inflate(R.layout.review_layout, null);
        ratingBar = layout.findViewById(R.id.ratingBar);
        reviewField = layout.findViewById(R.id.txtReview);
        saveButton = layout.findViewById(R.id.saveView);
        if (isEdit) {
            BigDecimal value;
            // Unparsable or null rating text falls back to zero and leaves the bar empty; for
            // example "4.5" sets 4.5 stars.
            try {
                value = new BigDecimal(rating);
            } catch (Exception e) {
                value = BigDecimal.ZERO;
            }
            ratingBar.setRating(value.floatValue());
            reviewField.setText(reviewText);
        }
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(layout);
        dialog.show();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean validated;
                // The checks run in order: a zero rating is rejected first, then an empty review,
                // and focus moves to the field at fault.
                if (ratingBar.getRating() == 0.0f) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(context, context.getResources().getString(R.string.please_give_rating));
                    validated = false;
                    View focusTarget = ratingBar;
                    focusTarget.requestFocus();
                } else if (!InputUtils.textEquals(reviewField, "")) {
                    validated = true;
                } else {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(context, context.getResources().getString(R.string.please_write_a_review));
                    validated = false;
                    View focusTarget = reviewField;
                    focusTarget.requestFocus();
                }

                if (validated) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("product_id", AppUtils.encode(productId));
                    data.put("rating_id", AppUtils.encode(ratingId));
                    // The rating is sent as the float's string form, such as 4.0 or 3.5, and the
                    // review text is sent trimmed.
                    data.put("rating", AppUtils.encode(String.valueOf(ratingBar.getRating())));
                    data.put("review", AppUtils.encode(reviewField.getText().toString().trim()));
                    // ReviewSheet.this refers to the sheet, not the anonymous click listener, so
                    // the result reaches onResult below.
                    new ApiCall(context, activity, ApiUrls.PRODUCT_REVIEW_URL, data, ReviewSheet.this, true)
                            .send();
                }
            }
        });
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Only a false isError is handled. Any result other than SUCCESS counts as a failure and
        // leaves the dialog open for another try.
        if (!isError) {
            if (result.equals(ResponseCode.SUCCESS.toString())) {
                Integer messageType = ResultCodes.SUCCESS;
                AppUtils.showMessage(context, context.getResources().getString(R.string.submitted));
                dialog.dismiss();
            } else {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showMessage(context, context.getResources().getString(R.string.failed_to_submit));
            }
        }
    }
}
