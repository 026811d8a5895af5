package com.fennotro.wallet;

import app.core.ResponseCode;
import app.core.ViewUtils;
import com.fennotro.shreerecharge.R;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.MyReceiver;
import com.fennotro.data.UPIApp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;

/**
 * Implements ApiResponseListener because every ApiCall started here passes this activity as the
 * listener, so all replies come back through onResult.
 */
public class AddMoney extends AppCompatActivity implements ApiResponseListener {

    public EditText amountInput;
    public Button payButton;
    public LinearLayout denominationLayout;
    public LinearLayout upiAppLayout;

    /**
     * Eight tappable amount tiles, each paired with a rupee-sign TextView and an amount TextView
     * below; the selectNNN methods keep at most one tile highlighted.
     */
    public RoundRectView box500, box1000, box1500, box2000, box3000,
            box4000, box5000, box10000;

    public TextView rupee500Text, amount500Text;
    public TextView rupee1000Text, amount1000Text;
    public TextView rupee1500Text, amount1500Text;
    public TextView rupee2000Text, amount2000Text;
    public TextView rupee3000Text, amount3000Text;
    public TextView rupee4000Text, amount4000Text;
    public TextView rupee5000Text, amount5000Text;
    public TextView rupee10000Text, amount10000Text;
    public ImageView appLogo;
    public TextView appNameText;
    public TextView minAmountText;
    public TextView maxAmountText;
    /**
     * Tag of the request that is waiting for a reply; onResult compares it with the constants
     * below. It starts at 0, which matches no branch, so a reply that arrives before any send is
     * ignored.
     */
    public Integer pendingRequest = 0;
    /**
     * Request tags, all distinct: 1 payment modes, 3 payee details, 4 success report, 5 remark
     * fetch, 6 submitted report, 7 fund lock, 9 failure report.
     */
    public final Integer upiPayRequest = 5;
    public final Integer fundLockRequest = 7;
    public final Integer successRequest = 4;
    public final Integer submittedRequest = 6;
    public final Integer failureRequest = 9;
    public final Integer paymentModesRequest = 1;
    /**
     * Payee VPA that goes into the pa parameter of the UPI link; while it is empty,
     * onPayAmountClick refuses to start a payment.
     */
    public String payeeUpiId = "";
    public String payeeName = "";
    public String bankId = "";
    /**
     * Kept as the text the server sent. onPayAmountClick parses the minimum and treats text it
     * cannot parse as 0, which turns off the minimum check.
     */
    public String minAmount = "";
    public String maxAmount = "";
    public final Integer payeeRequest = 3;
    /**
     * Built from the current user's id and the server remark, so id 42 and remark R7 give 42.R7.
     * It is sent as the remark on every fund-request report and used as the UTR when the UPI app
     * returns no ApprovalRefNo.
     */
    public String txnRefId = "";
    /**
     * Static, so the value belongs to the class and not to one activity instance; it is reported
     * as upi_app_name and shown in the status dialog.
     */
    public static String upiAppName = "";
    public static Drawable appIcon;
    /**
     * Non-null when the launching intent carried a UPIApp extra. The payment intent is then pinned
     * to that app's package, and the payment-mode-2 limits are picked instead of mode 1.
     */
    public UPIApp upiApp = null;
    /**
     * When true, every fund-request report adds fund_request_type 2.
     */
    public Boolean isDmt = false;

    /**
     * Reports a failed or abandoned payment with txn_status 3, using the same payload keys as the
     * success and submitted reports in handlePaymentResponse. The reply lands in the failure
     * branch of onResult.
     */
    public final void submitFailure(String utr, String txn_id, String ref_id) {
        HashMap<String, String> details = new HashMap<>();
        details.put("to_bank", AppUtils.encode(bankId));
        details.put("utr_number", AppUtils.encode(utr));
        // The amount is read again from the input field at report time, so it is whatever the
        // field holds after the user returns from the UPI app.
        details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        details.put("upi_txn_id", AppUtils.encode(txn_id));
        details.put("upi_ref_id", AppUtils.encode(ref_id));
        details.put("txn_status", AppUtils.encode("3"));
        details.put("remark", AppUtils.encode(txnRefId));
        details.put("upi_app_name", AppUtils.encode(upiAppName));
        if (isDmt)
            details.put("fund_request_type", AppUtils.encode("2"));
        // Set before sending so that the reply is routed to the failure branch.
        pendingRequest = failureRequest;
        new ApiCall(AddMoney.this, AddMoney.this, ApiUrls.UPI_FUND_REQUEST, details, AddMoney.this, Boolean.TRUE).send();
    }

    /**
     * Colours a tile and both of its texts with color_2. Both text arguments get the same colour,
     * so the order in which callers pass them has no effect.
     */
    public final void highlightDenomination(RoundRectView box, TextView rupeeText, TextView amountText) {
        box.setBorderColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
        rupeeText.setTextColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
        amountText.setTextColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
    }

    /**
     * Opposite of highlightDenomination: sets the border and both texts back to black.
     */
    public final void resetDenomination(RoundRectView box, TextView rupeeText, TextView amountText) {
        box.setBorderColor(ContextCompat.getColor(AddMoney.this, android.R.color.black));
        rupeeText.setTextColor(ContextCompat.getColor(AddMoney.this, android.R.color.black));
        amountText.setTextColor(ContextCompat.getColor(AddMoney.this, android.R.color.black));
    }

    /**
     * Shows the final outcome together with the payee name, UPI id, amount, app name and icon. The
     * dialog cannot be cancelled, so OK is the only way out, and OK also finishes the activity.
     */
    public final void showStatusDialog(String msg, String status){
        AlertDialog.Builder builder = new AlertDialog.Builder(AddMoney.this);
        View dialogView = LayoutInflater.from(AddMoney.this).inflate(R.layout.add_money_status_dialog, null);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
        TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
        TextView tvAppName = dialogView.findViewById(R.id.tvAppName);
        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
        ImageView ivAppIcon = dialogView.findViewById(R.id.ivAppIcon);
        Button btnOk = dialogView.findViewById(R.id.btnOk);

        tvMessage.setText(msg);
        // status must be SUCCESS, FAILED or PENDING; any other value leaves the icon as the layout
        // provides it.
        if (status.equals("SUCCESS"))
            ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        else if (status.equals("FAILED"))
            ivOperator.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        else if (status.equals("PENDING"))
            ivOperator.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);

        tvPayeeName.setText(payeeName);
        tvUPIID.setText(payeeUpiId);
        tvAmount.setText(amountInput.getText().toString().trim());
        tvAppName.setText(upiAppName);
        ivAppIcon.setImageDrawable(appIcon);

        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The listener captures the dialog variable, so it can only be attached after create() has
        // produced the dialog.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        ViewUtils.applyClickEffect(btnOk);
    }

    /**
     * Parses the UPI app's reply, a query-style string such as txnId=T1&Status=SUCCESS&txnRef=R1,
     * and reports it to the server. Keys match without regard to case and Status is lower-cased,
     * so SUCCESS, Success and success all count as success. Only the first list element is read.
     */
    public final void handlePaymentResponse(ArrayList<String> txnResponse){
        String response = txnResponse.get(0);
        // A null reply becomes discard, which contains no = and so is handled like a cancel and
        // reported as a failure.
        if (response == null)
            response = "discard";

        String ApprovalRefNo = "";
        String txnRef       = "";
        String txnId        = "";
        String payStatus      = "";
        String paymentCancel = "";
        String[] resArray = response.split("&");
        for (int i = 0; i < resArray.length; i++) {
            // split("=") cuts at every =, so for a segment like a=b=c the value kept is only b.
            String[] equalStr = resArray[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    payStatus = equalStr[1].toLowerCase();
                } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    ApprovalRefNo = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    txnRef = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) {
                    txnId = equalStr[1];
                }
            } else {
                // A segment without = marks the reply as cancelled. For the inputs nothing or
                // discard this is the only segment, and payStatus stays empty.
                paymentCancel = "Payment cancelled by user.";
            }
        }

        // The literal text null is blanked so that it is not reported as an id.
        if(ApprovalRefNo.equals(null) || ApprovalRefNo.equals("null"))
            ApprovalRefNo = "";

        if(txnId.equals(null) || txnId.equals("null"))
            txnId = "";

        if(txnRef.equals(null) || txnRef.equals("null"))
            txnRef = "";

        // When there is no approval number, the UTR falls back to txnRefId, so utr_number is
        // filled whenever a remark was fetched earlier.
        if (ApprovalRefNo.equals(""))
            ApprovalRefNo = txnRefId;

        // Routing by status: success posts txn_status 1, submitted posts 2, and failure or
        // anything else, including an empty status, goes through submitFailure with 3. For
        // example, Status=SUCCESS with no ApprovalRefNo and txnRefId 42.R7 posts utr_number 42.R7
        // and txn_status 1.
        if(payStatus.equals("success")){
            HashMap<String,String> details = new HashMap<>();

            details.put("to_bank", AppUtils.encode(bankId));
            details.put("utr_number", AppUtils.encode(ApprovalRefNo));
            details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            details.put("upi_txn_id", AppUtils.encode(txnId));
            details.put("upi_ref_id", AppUtils.encode(txnRef));
            details.put("txn_status", AppUtils.encode("1"));
            details.put("remark", AppUtils.encode(txnRefId));
            details.put("upi_app_name", AppUtils.encode(upiAppName));
            if (isDmt)
                details.put("fund_request_type", AppUtils.encode("2"));
            // Routes the reply to the success branch of onResult.
            pendingRequest = successRequest;
            new ApiCall(AddMoney.this, AddMoney.this, ApiUrls.UPI_FUND_REQUEST, details, AddMoney.this, Boolean.TRUE).send();

        } else if(payStatus.equals("submitted")){
            HashMap<String,String> details = new HashMap<>();

            details.put("to_bank", AppUtils.encode(bankId));
            details.put("utr_number", AppUtils.encode(ApprovalRefNo));
            details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            details.put("upi_txn_id", AppUtils.encode(txnId));
            details.put("upi_ref_id", AppUtils.encode(txnRef));
            details.put("txn_status", AppUtils.encode("2"));
            details.put("remark", AppUtils.encode(txnRefId));
            details.put("upi_app_name", AppUtils.encode(upiAppName));
            if (isDmt)
                details.put("fund_request_type", AppUtils.encode("2"));
            // Routes the reply to the submitted branch, which shows PENDING whatever the server
            // answers.
            pendingRequest = submittedRequest;
            new ApiCall(AddMoney.this, AddMoney.this, ApiUrls.UPI_FUND_REQUEST, details, AddMoney.this, Boolean.TRUE).send();

        } else if(payStatus.equals("failure")){
            submitFailure(ApprovalRefNo, txnId, txnRef);
        } else {
            // Cancelled or unknown status is reported as a failed transaction
            if("Payment cancelled by user.".equals(paymentCancel)){
                submitFailure(ApprovalRefNo, txnId, txnRef);
            } else {
                submitFailure(ApprovalRefNo, txnId, txnRef);
            }
        }
    }

    /**
     * Asks the server for the fund request lock, whose value becomes the minimum amount. It is
     * called once the payee details are known, whether they came from the UPIApp extra or from the
     * payee endpoint reply.
     */
    public final void fetchFundLock(){
        pendingRequest = fundLockRequest;
        HashMap<String, String> where = new HashMap<>();
        // Sends an empty parameter map.
        new ApiCall(AddMoney.this, AddMoney.this, ApiUrls.FUND_REQUEST_LOCK, where, AddMoney.this, Boolean.TRUE).send();
    }

    /**
     * Checks the typed amount before any payment. A value that is not positive or cannot be parsed
     * shows please_enter_amount, a value below minAmount shows inst_1, and an empty payeeUpiId
     * shows payee_details_not_found. For example, with minAmount 500, typing 300 shows the inst_1
     * error and typing 500 passes.
     */
    public void onPayAmountClick(View view) {
        String sAmount = amountInput.getText().toString().trim();
        Double amount, minAmt, maxAmt;
        try {
            // An empty or non-numeric field parses to 0 and so fails the first check.
            amount = Double.parseDouble(sAmount);
        } catch (Exception e){
            amount = 0.00;
        }
        try {
            // A minimum that has not been loaded yet cannot be parsed and becomes 0, leaving only
            // the positive-amount check.
            minAmt = Double.parseDouble(minAmount);
        } catch (Exception e){
            minAmt = 0.00;
        }
        try {
            maxAmt = Double.parseDouble(maxAmount);
        } catch (Exception e){
            maxAmt = 0.00;
        }

        Boolean get_txnid = false;
        if(amount.compareTo(0.00) <= 0) {
            get_txnid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(amount.compareTo(minAmt) < 0) {
            get_txnid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else {
            if (payeeUpiId.equals("")) {
                get_txnid = false;
                AppUtils.showMessage(AddMoney.this, getResources().getString(R.string.payee_details_not_found));
            } else {
                get_txnid = true;
            }
        }

        // When the checks pass, the remark request is sent. The payment itself starts only when
        // its reply reaches the upiPayRequest branch of onResult.
        if(get_txnid){
            pendingRequest = upiPayRequest;
            HashMap<String, String> details = new HashMap<>();
            new ApiCall(AddMoney.this, AddMoney.this, ApiUrls.UPI_REMARK, details, AddMoney.this, Boolean.TRUE).send();
        }
    }

    // Handles the server response for the request tracked by pendingRequest.
    @Override
    public final void onResult(String result, boolean isError) {
        // Payee reply: a JSON object whose ac_holder_name, upi_id and id fill the payee fields.
        // Keys are read in order, so a missing key stops the assignments there and leaves the
        // later fields as they were. The fund-lock request follows whether or not parsing worked.
        if(pendingRequest.compareTo(payeeRequest) == 0){
            try {
                JSONObject json = new JSONObject(result);
                String UpiHolderName = json.getString("name");
                payeeName = json.getString("ac_holder_name");
                payeeUpiId = json.getString("upi_id");
                bankId = json.getString("id");

            }catch (Exception e)
            {
                e.printStackTrace();
            }
            fetchFundLock();
        }
        else if (pendingRequest.compareTo(fundLockRequest) == 0){
            // Fund lock reply: fund_request_lock becomes minAmount with trailing zeros removed, so
            // 500.00 gives 500 and 250.50 gives 250.5, while a missing or non-numeric value gives
            // 0. If the reply is not JSON at all, minAmount keeps its earlier value, but the label
            // is still refreshed.
            try{
                JSONObject object = new JSONObject(result);
                BigDecimal lock;
                try {
                    lock = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    lock = BigDecimal.ZERO;
                }
                minAmount = lock.stripTrailingZeros().toPlainString();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
        }
        else if (pendingRequest.compareTo(upiPayRequest) == 0){
            // Remark reply: the text of ResponseCode.ERROR means no remark; any other text is used
            // as the remark exactly as received.
            if(result.equals(ResponseCode.ERROR.toString())){
                AppUtils.showMessage(AddMoney.this, getResources().getString(R.string.unable_to_fetch_remark));
            }else {
                String remark = result;

                // Needs AppUtils.currentUser to be set, since getId() is called on it directly.
                txnRefId = AppUtils.currentUser.getId() + "." + remark;
                String amount = amountInput.getText().toString().trim();
                String uri = "upi://pay";

                String pa = payeeUpiId;
                String pn = payeeName;
                String tr = txnRefId;
                String orgid = "000000";
                // The amount is sent with exactly two decimals, rounding half up, so 1500 gives
                // 1500.00 and 99.999 gives 100.00. BigDecimal throws on text it cannot parse, so
                // the field must still hold the number that onPayAmountClick checked.
                amount = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
                // A millisecond timestamp string. The link below puts it in the tr parameter and
                // puts txnRefId in the tn parameter.
                String tn = Long.toString(System.currentTimeMillis());
                String mode = "04";

                // appendQueryParameter percent-encodes each value, so spaces or symbols in the
                // payee name are encoded in the link.
                Uri upiPaymentUri = Uri.parse(uri)
                        .buildUpon()
                        .appendQueryParameter("mode", mode)
                        .appendQueryParameter("pa", pa)
                        .appendQueryParameter("pn", pn)
                        .appendQueryParameter("orgid", orgid)
                        .appendQueryParameter("tr", tn)
                        .appendQueryParameter("tn", tr)
                        .appendQueryParameter("am", amount)
                        .appendQueryParameter("cu", "INR")
                        .build();

                Intent myIntent = new Intent(this, MyReceiver.class);

                // The IntentSender of this broadcast PendingIntent is handed to the chooser, which
                // sends it to MyReceiver when the user picks a target. From Android 12 a
                // mutability flag is required, and FLAG_MUTABLE lets the chooser add the chosen
                // component to the broadcast.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                        myIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                                PendingIntent.FLAG_UPDATE_CURRENT);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(upiPaymentUri);

                // Open the selected UPI app directly
               if (upiApp != null) {
                   // Limits ACTION_VIEW to the selected app's package, so the chooser offers only
                   // that app.
                   String packageName = upiApp.getAppPackageName();
                   intent.setPackage(packageName);

               }

                Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());

                // Request code 0 is the code that onActivityResult checks for. If no app can
                // handle the link, a message is shown and no fund request is made.
                if (chooser.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(chooser, 0);
                } else {
                    AppUtils.showMessage(AddMoney.this, getResources().getString(R.string.no_upi_app_found));
                }
            }
        }
        else if (pendingRequest.compareTo(successRequest) == 0) {
            String msg = "";
            String status = "";
            // Success-report reply: SUCCESS shows the money-added message and FAILURE shows the
            // failed-to-add message. Any other answer returns without a dialog and leaves the
            // screen open.
            if (result.equals(ResponseCode.SUCCESS.toString())) {
                msg = getResources().getString(R.string.money_added_to_wallet_successfully);
                status = "SUCCESS";
            } else if (result.equals(ResponseCode.FAILURE.toString())) {
                msg = getResources().getString(R.string.failed_to_add_money_to_wallet);
                status = "FAILED";
            } else {
                return;
            }
            showStatusDialog(msg, status);
        }
        else if (pendingRequest.compareTo(submittedRequest) == 0) {
            String msg = "";
            String status = "";
            // Submitted-report reply: both SUCCESS and FAILURE end in a PENDING dialog; only the
            // message text differs.
            if (result.equals(ResponseCode.SUCCESS.toString())) {
                msg = getResources().getString(R.string.txn_pending);
                status = "PENDING";
            } else if (result.equals(ResponseCode.FAILURE.toString())) {
                msg = getResources().getString(R.string.txn_pending_1);
                status = "PENDING";
            } else {
                return;
            }
            showStatusDialog(msg, status);
        }
        else if (pendingRequest.compareTo(failureRequest) == 0) {
            String msg = "";
            String status = "";
            // Failure-report reply: both known answers show txn_failed with the FAILED icon.
            if (result.equals(ResponseCode.SUCCESS.toString())) {
                msg = getResources().getString(R.string.txn_failed);
                status = "FAILED";
            } else if (result.equals(ResponseCode.FAILURE.toString())) {
                msg = getResources().getString(R.string.txn_failed);
                status = "FAILED";
            } else {
                return;
            }
            showStatusDialog(msg, status);
        } else if (pendingRequest.compareTo(paymentModesRequest) == 0){
            // Payment modes reply: a JSON array of rows with payment_mode, min_amount and
            // max_amount. With a UPIApp the first row whose mode is 2 is used, otherwise the first
            // row with mode 1. If no row matches or parsing fails, the limits keep their earlier
            // values. For example, rows for modes 1 and 2 with minimums 100 and 500 give 500 when
            // a UPIApp was passed.
            try{
                JSONArray payment_modes = new JSONArray(result);
                for (int i = 0; i < payment_modes.length(); i++){
                    JSONObject jsonObject = payment_modes.getJSONObject(i);
                    String payment_mode = jsonObject.getString("payment_mode");
                    String min_amount = jsonObject.getString("min_amount");
                    String max_amount = jsonObject.getString("max_amount");
                    if(upiApp != null){
                        if (payment_mode.equals(String.valueOf(2))) {
                            minAmount = min_amount;
                            maxAmount = max_amount;
                            break;
                        }
                    } else {
                        if (payment_mode.equals(String.valueOf(1))) {
                            minAmount = min_amount;
                            maxAmount = max_amount;
                            break;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
            maxAmountText.setText(getResources().getString(R.string.inst_6, maxAmount));
        }
    }

    /**
     * Each selectNNN highlights one tile and resets the other seven, so at most one tile is
     * highlighted.
     */
    public final void select500() {
        // It is highlighted based on selected amount from denomination
        highlightDenomination(box500, amount500Text, rupee500Text);
        resetDenomination(box1000, amount1000Text, rupee1000Text);
        resetDenomination(box1500, amount1500Text, rupee1500Text);
        resetDenomination(box2000, amount2000Text, rupee2000Text);
        resetDenomination(box3000, amount3000Text, rupee3000Text);
        resetDenomination(box4000, amount4000Text, rupee4000Text);
        resetDenomination(box5000, amount5000Text, rupee5000Text);
        resetDenomination(box10000, amount10000Text, rupee10000Text);
    }

    public final void select1000() {
        resetDenomination(box500, amount500Text, rupee500Text);
        highlightDenomination(box1000, amount1000Text, rupee1000Text);
        resetDenomination(box1500, amount1500Text, rupee1500Text);
        resetDenomination(box2000, amount2000Text, rupee2000Text);
        resetDenomination(box3000, amount3000Text, rupee3000Text);
        resetDenomination(box4000, amount4000Text, rupee4000Text);
        resetDenomination(box5000, amount5000Text, rupee5000Text);
        resetDenomination(box10000, amount10000Text, rupee10000Text);
    }

    public final void select1500() {
        resetDenomination(box500, amount500Text, rupee500Text);
        resetDenomination(box1000, amount1000Text, rupee1000Text);
        highlightDenomination(box1500, amount1500Text, rupee1500Text);
        resetDenomination(box2000, amount2000Text, rupee2000Text);
        resetDenomination(box3000, amount3000Text, rupee3000Text);
        resetDenomination(box4000, amount4000Text, rupee4000Text);
        resetDenomination(box5000, amount5000Text, rupee5000Text);
        resetDenomination(box10000, amount10000Text, rupee10000Text);
    }

    public final void select2000() {
        resetDenomination(box500, amount500Text, rupee500Text);
        resetDenomination(box1000, amount1000Text, rupee1000Text);
        resetDenomination(box1500, amount1500Text, rupee1500Text);
        highlightDenomination(box2000, amount2000Text, rupee2000Text);
        resetDenomination(box3000, amount3000Text, rupee3000Text);
        resetDenomination(box4000, amount4000Text, rupee4000Text);
        resetDenomination(box5000, amount5000Text, rupee5000Text);
        resetDenomination(box10000, amount10000Text, rupee10000Text);
    }

    public final void select3000() {
        resetDenomination(box500, amount500Text, rupee500Text);
        resetDenomination(box1000, amount1000Text, rupee1000Text);
        resetDenomination(box1500, amount1500Text, rupee1500Text);
        resetDenomination(box2000, amount2000Text, rupee2000Text);
        highlightDenomination(box3000, amount3000Text, rupee3000Text);
        resetDenomination(box4000, amount4000Text, rupee4000Text);
        resetDenomination(box5000, amount5000Text, rupee5000Text);
        resetDenomination(box10000, amount10000Text, rupee10000Text);
    }

    public final void select4000() {
        resetDenomination(box500, amount500Text, rupee500Text);
        resetDenomination(box1000, amount1000Text, rupee1000Text);
        resetDenomination(box1500, amount1500Text, rupee1500Text);
        resetDenomination(box2000, amount2000Text, rupee2000Text);
        resetDenomination(box3000, amount3000Text, rupee3000Text);
        highlightDenomination(box4000, amount4000Text, rupee4000Text);
        resetDenomination(box5000, amount5000Text, rupee5000Text);
        resetDenomination(box10000, amount10000Text, rupee10000Text);
    }

    public final void select5000() {
        resetDenomination(box500, amount500Text, rupee500Text);
        resetDenomination(box1000, amount1000Text, rupee1000Text);
        resetDenomination(box1500, amount1500Text, rupee1500Text);
        resetDenomination(box2000, amount2000Text, rupee2000Text);
        resetDenomination(box3000, amount3000Text, rupee3000Text);
        resetDenomination(box4000, amount4000Text, rupee4000Text);
        highlightDenomination(box5000, amount5000Text, rupee5000Text);
        resetDenomination(box10000, amount10000Text, rupee10000Text);
    }

    public final void select10000() {
        resetDenomination(box500, amount500Text, rupee500Text);
        resetDenomination(box1000, amount1000Text, rupee1000Text);
        resetDenomination(box1500, amount1500Text, rupee1500Text);
        resetDenomination(box2000, amount2000Text, rupee2000Text);
        resetDenomination(box3000, amount3000Text, rupee3000Text);
        resetDenomination(box4000, amount4000Text, rupee4000Text);
        resetDenomination(box5000, amount5000Text, rupee5000Text);
        highlightDenomination(box10000, amount10000Text, rupee10000Text);
    }

    /**
     * Copies the tile's displayed text into the amount field, so the amount comes from the layout
     * text. setText also fires the text watcher set up in onCreate, which matches the tile again
     * by value.
     */
    public void on500Click(View view) {
        String amount = amount500Text.getText().toString().trim();
        amountInput.setText(amount);
        select500();
    }

    public void on1000Click(View view) {
        String amount = amount1000Text.getText().toString().trim();
        amountInput.setText(amount);
        select1000();
    }

    public void on1500Click(View view) {
        String amount = amount1500Text.getText().toString().trim();
        amountInput.setText(amount);
        select1500();
    }

    public void on2000Click(View view) {
        String amount = amount2000Text.getText().toString().trim();
        amountInput.setText(amount);
        select2000();
    }

    public void on3000Click(View view) {
        String amount = amount3000Text.getText().toString().trim();
        amountInput.setText(amount);
        select3000();
    }

    public void on4000Click(View view) {
        String amount = amount4000Text.getText().toString().trim();
        amountInput.setText(amount);
        select4000();
    }

    public void on5000Click(View view) {
        String amount = amount5000Text.getText().toString().trim();
        amountInput.setText(amount);
        select5000();
    }

    public void on10000Click(View view) {
        String amount = amount10000Text.getText().toString().trim();
        amountInput.setText(amount);
        select10000();
    }

    /**
     * Receives the UPI app's reply for the chooser started with request code 0. RESULT_OK and
     * result code 11 are both accepted; any other code, including a cancel, produces no report. A
     * missing intent is passed on as nothing, which handlePaymentResponse reports as a failure
     * with txn_status 3.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        String result = "";
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0
                && (RESULT_OK == resultCode || resultCode == 11)) {
            if (intent != null) {
                // The reply text is read from the response extra; if that extra is absent,
                // getStringExtra returns null and handlePaymentResponse turns it into discard.
                result = intent.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(result);
                handlePaymentResponse(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                handlePaymentResponse(dataList);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        // Needs the theme to provide an action bar, since getSupportActionBar() is used without a
        // null check.
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        minAmountText = (TextView) findViewById(R.id.text1);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        upiAppLayout = (LinearLayout) findViewById(R.id.upiAppLayout);
        appLogo = findViewById(R.id.ivAppLogo);
        appNameText = findViewById(R.id.tvAppName);

        denominationLayout = (LinearLayout) findViewById(R.id.denominationLayout);

        box500 = findViewById(R.id.view500);
        box1000 = findViewById(R.id.view1000);
        box1500 = findViewById(R.id.view1500);
        box2000 = findViewById(R.id.view2000);
        box3000 = findViewById(R.id.view3000);
        box4000 = findViewById(R.id.view4000);
        box5000 = findViewById(R.id.view5000);
        box10000 = findViewById(R.id.view10000);

        rupee500Text = findViewById(R.id.tvRupee500);
        amount500Text = findViewById(R.id.tvAmount500);

        rupee1000Text = findViewById(R.id.tvRupee1000);
        amount1000Text = findViewById(R.id.tvAmount1000);

        rupee1500Text = findViewById(R.id.tvRupee1500);
        amount1500Text = findViewById(R.id.tvAmount1500);

        rupee2000Text = findViewById(R.id.tvRupee2000);
        amount2000Text = findViewById(R.id.tvAmount2000);

        rupee3000Text = findViewById(R.id.tvRupee3000);
        amount3000Text = findViewById(R.id.tvAmount3000);

        rupee4000Text = findViewById(R.id.tvRupee4000);
        amount4000Text = findViewById(R.id.tvAmount4000);

        rupee5000Text = findViewById(R.id.tvRupee5000);
        amount5000Text = findViewById(R.id.tvAmount5000);

        rupee10000Text = findViewById(R.id.tvRupee10000);
        amount10000Text = findViewById(R.id.tvAmount10000);

        maxAmountText = findViewById(R.id.text2);

        // Both panels start hidden; the UPI app panel is shown below only when a non-null UPIApp
        // extra is present.
        upiAppLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Two start-up paths. With a UPIApp extra, the payee comes from it and the fund lock is
        // fetched at once. Without the extra, the payee endpoint is called first and its reply
        // triggers the fund lock fetch. An extra that deserializes to null leaves the payee empty
        // and sends no request.
        if (intent.hasExtra("UPIApp")) {
            upiApp = (UPIApp) intent.getSerializableExtra("UPIApp");
            if (upiApp != null){
                upiAppLayout.setVisibility(View.VISIBLE);
                appNameText.setText(upiApp.getAppName());
                AppUtils.loadImage(AddMoney.this, appLogo, upiApp.getAppLogo());
                String gpBankName = upiApp.getBankName();
                payeeName = upiApp.getAcHolderName();
                payeeUpiId = upiApp.getUpiId();
                bankId = upiApp.getBankId();

                fetchFundLock();

            }
        } else {
            // Set before sending so that the reply goes to the payee branch of onResult.
            pendingRequest = payeeRequest;
            HashMap<String, String> details = new HashMap<>();
            new ApiCall(this, this, ApiUrls.PAYEE_DETAILS, details, this, Boolean.TRUE).send();
        }

        // Highlight the denomination that matches the entered amount
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tiles are matched by numeric value, so 500, 500.0 and 500.00 all highlight the
                // 500 tile. A value such as 500.5, empty text or non-numeric text resets all eight
                // tiles.
                String sAmount = amountInput.getText().toString().trim();
                Double amount;
                try {
                    amount = Double.parseDouble(sAmount);
                } catch (Exception e){
                    amount = 0.00;
                }
                if(amount.compareTo(500.00) == 0){
                    select500();
                } else if(amount.compareTo(1000.00) == 0){
                    select1000();
                } else if(amount.compareTo(1500.00) == 0){
                    select1500();
                } else if(amount.compareTo(2000.00) == 0){
                    select2000();
                } else if(amount.compareTo(3000.00) == 0){
                    select3000();
                } else if(amount.compareTo(4000.00) == 0){
                    select4000();
                } else if(amount.compareTo(5000.00) == 0){
                    select5000();
                } else if(amount.compareTo(10000.00) == 0){
                    select10000();
                } else {
                    resetDenomination(box500, amount500Text, rupee500Text);
                    resetDenomination(box1000, amount1000Text, rupee1000Text);
                    resetDenomination(box1500, amount1500Text, rupee1500Text);
                    resetDenomination(box2000, amount2000Text, rupee2000Text);
                    resetDenomination(box3000, amount3000Text, rupee3000Text);
                    resetDenomination(box4000, amount4000Text, rupee4000Text);
                    resetDenomination(box5000, amount5000Text, rupee5000Text);
                    resetDenomination(box10000, amount10000Text, rupee10000Text);
                }
            }
        });

        // Read after the requests above have been sent. That is enough because isDmt is used only
        // when a fund-request report is built, after the payment app has returned.
        if (intent.hasExtra("isDMT"))
            isDmt = intent.getBooleanExtra("isDMT", false);

        ViewUtils.applyClickEffect(payButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
