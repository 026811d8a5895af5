package app.ui;

import android.view.View;

import androidx.constraintlayout.core.parser.b_2;

import app.core.ApiRequest;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.Utils;

import android.support.v4.media.c_2;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

public final class SubmitReturnClickListener implements View.OnClickListener {
    public final ReturnOrderSheet sheet;

    public SubmitReturnClickListener(ReturnOrderSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        Boolean validated;
        // When this check on the reason field holds, a message asks for a reason, focus moves to
        // the field, and nothing is sent.
        if (b_2.l(sheet.reasonField, "")) {
            Integer messageType = AppConstants.ERROR_TYPE;
            Utils.showMessage(sheet.context, sheet.context.getResources().getString(R.string.please_enter_reason));
            validated = false;
            sheet.reasonField.requestFocus();
        } else {
            validated = true;
        }

        if (validated) {
            HashMap<String, String> data = new HashMap<>();
            data.put("order_id", Utils.encodeParam(sheet.orderId));
            data.put("product_details_id", Utils.encodeParam(sheet.productDetailsId));
            c_2.h(sheet.reasonField, data, "reason");
            // The amount was captured from the order's view when the sheet opened. The sheet
            // itself receives the response.
            data.put("amount", Utils.encodeParam(sheet.amount));
            new ApiRequest(sheet.context, sheet.activity, ApiUrls.RETURN_PRODUCT_URL, data, sheet, true).send();
        }
    }
}
