/*
 * Checks and submits a return from the return sheet. An empty reason shows a prompt and focuses
 * the field. Otherwise the order ID, product-details ID, reason and amount go to the
 * return-product endpoint through ApiCall, and the sheet receives the result.
 */
package app.ui;

import android.view.View;


import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;


import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import android.content.Context;
import android.widget.EditText;
import app.core.ApiCall;
import app.core.AppUtils;
import app.util.InputUtils;

public final class SubmitReturnClickListener implements View.OnClickListener {
    public final ReturnOrderSheet sheet;

    public SubmitReturnClickListener(ReturnOrderSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        Boolean validated;
        // Nothing is sent while the reason is empty, and the user stays in the sheet to try again.
        if (InputUtils.textEquals(sheet.reasonField, "")) {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(sheet.context, sheet.context.getResources().getString(R.string.please_enter_reason));
            validated = false;
            sheet.reasonField.requestFocus();
        } else {
            validated = true;
        }

        if (validated) {
            HashMap<String, String> data = new HashMap<>();
            data.put("order_id", AppUtils.encode(sheet.orderId));
            data.put("product_details_id", AppUtils.encode(sheet.productDetailsId));
            // The reason goes in under the "reason" key through InputUtils.putText, while the
            // other fields are encoded here directly.
            InputUtils.putText(sheet.reasonField, data, "reason");
            data.put("amount", AppUtils.encode(sheet.amount));
            new ApiCall(sheet.context, sheet.activity, ApiUrls.RETURN_PRODUCT_URL, data, sheet, true).send();
        }
    }
}
