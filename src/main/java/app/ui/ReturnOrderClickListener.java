/*
 * Builds and shows the product-return bottom sheet for one order item. On click it creates a
 * ReturnOrderSheet holding the order, the product, and the current quantity and amount text. It
 * then inflates return_layout, points the sheet's view fields at that layout and fills them, shows
 * a BottomSheetDialog, and sets SubmitReturnClickListener on the submit button. The sheet object
 * then receives the API result for the submission.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;



import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.shreerecharge.R;
import android.content.Context;
import app.core.AppUtils;
import app.util.InputUtils;
import com.github.florent37.shapeofview.shapes.RoundRectView;

public final class ReturnOrderClickListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String orderId;
    public final String productDetailsId;
    public final String imageUrl;
    public final String productName;
    public final TextView quantityView;
    public final TextView amountView;
    public final String variant;

    public ReturnOrderClickListener(OrdersDetailsActivity activity, String orderId,
                                    String productDetailsId, String imageUrl, String productName,
                                    TextView quantityView, TextView amountView, String variant) {
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.imageUrl = imageUrl;
        this.productName = productName;
        this.quantityView = quantityView;
        this.amountView = amountView;
        this.variant = variant;
    }

    @Override
    public void onClick(View view) {
        // Quantity and amount are read from their TextViews at click time, so the sheet shows
        // whatever those views display at that moment.
        ReturnOrderSheet sheet = new ReturnOrderSheet(activity, activity, orderId, productDetailsId,
                imageUrl, productName, variant, InputUtils.getTextValue(quantityView),
                InputUtils.getTextValue(amountView));
        // Inflating with a null parent drops the root's layout params; the BottomSheetDialog
        // supplies the container once setContentView runs.
        View layout = LayoutInflater.from(activity).inflate(R.layout.return_layout, null);
        sheet.productImage = layout.findViewById(R.id.ivProductImage);
        sheet.productNameView = layout.findViewById(R.id.tvProductName);
        sheet.variantView = layout.findViewById(R.id.tvProductVariant);
        sheet.quantityView = layout.findViewById(R.id.tvQuantity);
        sheet.reasonField = layout.findViewById(R.id.txtReason);
        sheet.submitButton = layout.findViewById(R.id.submit);
        sheet.amountView = layout.findViewById(R.id.tvAmount);

        // The view fields must be assigned above before these setters run; each click creates a
        // fresh sheet, layout and dialog.
        AppUtils.loadImage(sheet.context, sheet.productImage, sheet.imageUrl);
        sheet.productNameView.setText(sheet.productName);
        sheet.variantView.setText(sheet.variant);
        sheet.quantityView.setText(sheet.quantity);
        sheet.amountView.setText(sheet.amount);

        sheet.dialog = new BottomSheetDialog(sheet.context);
        sheet.dialog.setContentView(layout);
        sheet.dialog.show();

        // The listener is set after show() and reads the sheet's reasonField and stored fields
        // only when submit is tapped.
        sheet.submitButton.setOnClickListener(new SubmitReturnClickListener(sheet));
    }
}
