/*
 * Holds the state of one return request and receives its API result. ReturnOrderClickListener
 * fills the view fields and the dialog, and SubmitReturnClickListener sends the request with this
 * object as listener. onResult then reacts to the server's code: on success it shows a message,
 * closes the dialog and reloads the order details. On a failure code it shows a matching message
 * and leaves the dialog open.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.ResponseCode;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.shreerecharge.R;
import app.core.ApiResponseListener;
import app.core.AppUtils;

public final class ReturnOrderSheet implements ApiResponseListener {
    /**
     * context is used for resources and messages; activity must be an OrdersDetailsActivity, since
     * a successful result casts it to reload the order details.
     */
    public Context context;
    public Activity activity;
    public String orderId;
    public String productDetailsId;
    public String imageUrl;
    public String productName;
    public String variant;
    /**
     * quantity and amount hold the display text copied from the order row, and amount is also sent
     * in the return request.
     */
    public String quantity;
    public String amount;

    /**
     * ReturnOrderClickListener sets this before a request can be sent, and onResult dismisses it
     * on success.
     */
    public BottomSheetDialog dialog;

    public ImageView productImage;
    public TextView productNameView;
    public TextView variantView;
    public TextView quantityView;
    public EditText reasonField;
    public RoundRectView submitButton;
    public TextView amountView;

    public ReturnOrderSheet(Context context, Activity activity, String orderId,
                            String productDetailsId, String imageUrl, String productName,
                            String variant, String quantity, String amount) {
        this.context = context;
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.imageUrl = imageUrl;
        this.productName = productName;
        this.variant = variant;
        this.quantity = quantity;
        this.amount = amount;
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Results are handled only when isError is false. With isError true this method does
        // nothing.
        if (!isError) {
            // message stays null for success and for any unmatched code, so in those cases nothing
            // further is shown; result must be non-null here because equals is called on it.
            String message = null;
            if (result.equals(ResponseCode.SUCCESS.toString())) {
                Integer messageType = ResultCodes.SUCCESS;
                // On success the steps run in order: confirm, close the sheet, then reload so the
                // order details reflect the return.
                AppUtils.showMessage(context, context.getResources().getString(R.string.submitted));
                dialog.dismiss();
                ((OrdersDetailsActivity) activity).loadOrderDetails();
            } else if (result.equals(ResponseCode.FAILED.toString())) {
                Integer messageType = ResultCodes.ERROR;
                message = context.getResources().getString(R.string.failed_to_submit);
            // Codes 3 to 5 are the server's reasons for rejecting a return
            } else if (result.equals("3")) {
                Integer messageType = ResultCodes.ERROR;
                message = context.getResources().getString(R.string.product_is_already_returned);
            } else if (result.equals("4")) {
                Integer messageType = ResultCodes.ERROR;
                message = context.getResources().getString(R.string.product_should_be_returned_within_7_days_after_delivery);
            } else if (result.equals("5")) {
                Integer messageType = ResultCodes.ERROR;
                message = context.getResources().getString(R.string.product_is_not_delivered);
            }

            if (message != null) {
                AppUtils.showMessage(context, message);
            }
        }
    }
}
