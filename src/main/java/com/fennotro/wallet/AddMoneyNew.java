/*
 * Tops up the user's wallet through the payment option received in the launch intent, after
 * checking the typed amount against that option's minimum and maximum. onAddMoneyClick sends each
 * option id down its own path: a direct UPI intent built from server-supplied payee details, a UPI
 * app picker, server-built UPI links, PayU, Razorpay checkout, a Paytm initiate request, or a
 * hand-off to another screen. Every ApiCall reply arrives in onResult, which reads it according to
 * the shared requestState field, so each request sets that field before it is sent. Results of
 * launched apps return through onActivityResult, keyed by request code.
 */
package com.fennotro.wallet;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;



import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.EcommerceResponseHandler;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ResponseListener;
import app.core.ResponseParser;
import app.core.ViewUtils;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import app.requests.PaymentModesRequest;
import com.fennotro.data.MyReceiver1;
import com.fennotro.data.PaymentOption;
import com.fennotro.data.UPIApp;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.fennotro.payment_gateway.payumoney.PayUMoneyPayment;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.fennotro.shreerecharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONObject;

import checkout.CheckoutSession;
import payment.PaymentCallback;
import app.qrcode2.OrderCreatedCallback;
import androidx.core.content.ContextCompat;
import app.request.WalletBalanceRequest;
import app.util.InputUtils;

/**
 * Implements several callback interfaces so that one instance can serve every listener role; each
 * request and SDK call here receives AddMoneyNew.this for those roles.
 */
public class AddMoneyNew extends AppCompatActivity implements ApiResponseListener, MessageListener, ResponseListener, PaymentCallback, OrderCreatedCallback, PaymentResultWithDataListener {

    /**
     * The one source of the amount for every flow. Most requests read and trim it again when they
     * are sent, so the status update and the dialog report whatever the field holds at that
     * moment.
     */
    public TextInputEditText amountInput;
    /**
     * Preset amount tiles. At most one is highlighted, and only when the typed amount equals that
     * tile's value; otherwise all of them are reset.
     */
    public RoundRectView amountBox500, amountBox1000, amountBox1500, amountBox2000, amountBox3000, amountBox4000, amountBox5000, amountBox10000;
    public TextView rupeeLabel500, amountLabel500;
    public TextView rupeeLabel1000, amountLabel1000;
    public TextView rupeeLabel1500, amountLabel1500;
    public TextView rupeeLabel2000, amountLabel2000;
    public TextView rupeeLabel3000, amountLabel3000;
    public TextView rupeeLabel4000, amountLabel4000;
    public TextView rupeeLabel5000, amountLabel5000;
    public TextView rupeeLabel10000, amountLabel10000;
    public Button addMoneyButton;
    public TextView walletBalanceText, titleText, messageText, minimumAmountText, maximumAmountText;
    public ImageView iconImage;
    /**
     * Set from the launch intent in onCreate and null when any of the four required extras is
     * missing. Its id chooses the branch in onAddMoneyClick and onOrderCreated and decides whether
     * the instructions are shown.
     */
    public PaymentOption selectedPaymentOption;
    /**
     * Gateway identifiers from the launch intent. For option ids 7 to 11, the option's api id is
     * compared with these to choose PayU or Razorpay, and any other value falls through to the
     * Paytm request.
     */
    public String payuApiKey = "", razorpayApiKey = "";
    /**
     * Tags the ApiCall in flight so that onResult knows how to read its reply. It holds only the
     * last value set, so a late reply to an earlier request is read under the newer tag.
     */
    public Integer requestState = 0;
    /**
     * The values requestState can take. They are boxed Integers, so onResult compares them with
     * compareTo rather than ==.
     */
    public final Integer requestUpiDetails = 1;
    public final Integer requestUpiAccount = 2;
    public final Integer requestSuccessUpdate = 3;
    public final Integer requestPendingUpdate = 4;
    public final Integer requestFailedUpdate = 5;
    public final Integer requestRazorpayVerify = 6;
    public final Integer requestOrderCreate = 7;
    /**
     * The payee UPI id, the holder name and the bank id come either from the account details reply
     * or from the UPIApp returned by the picker. They feed both the UPI URI and every status
     * update.
     */
    public String upiId = "";
    public String accountHolderName = "";
    public String bankId = "";
    /**
     * Static, so one value is shared by all instances and lasts beyond this activity. This class
     * only reads it, for the status requests and the result dialog.
     */
    public static String selectedUpiAppName = "";
    /**
     * Built in onResult as the user id plus the server remark. It is sent as the UPI note and is
     * also used as the UTR when the UPI app returns no approval reference.
     */
    public String transactionRemark = "";
    /**
     * Hidden in onCreate and shown only for option ids 1, 2, 3, 5, 9, 12 and 14.
     */
    public LinearLayout instructionsLayout;
    /**
     * Null unless the picker returned an app. When it is set, the UPI intent is pinned to that
     * app's package.
     */
    public UPIApp selectedUpiApp = null;
    /**
     * Static like selectedUpiAppName and only read here, to fill the app icon in the status
     * dialog.
     */
    public static Drawable selectedUpiAppIcon;

    /**
     * Reports a failed UPI payment with txn_status 3. handlePaymentResponse passes the approval
     * reference, txnId and txnRef, which end up in utr_number, upi_txn_id and upi_ref_id.
     * requestState is set before sending, so onResult shows the failed dialog whether the server
     * answers SUCCESS or FAILURE.
     */
    public final void submitFailedUpdate(String transactionID, String reference, String txnRefId) {
        HashMap<String, String> details = new HashMap<>();
        details.put("to_bank", AppUtils.encode(bankId));
        details.put("utr_number", AppUtils.encode(transactionID));
        details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        details.put("upi_txn_id", AppUtils.encode(reference));
        details.put("upi_ref_id", AppUtils.encode(txnRefId));
        details.put("remark", AppUtils.encode(transactionRemark));
        details.put("txn_status", AppUtils.encode("3"));
        details.put("upi_app_name", AppUtils.encode(selectedUpiAppName));
        requestState = requestFailedUpdate;
        new ApiCall(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.UPI_ADD_MONEY_STATUS, details, AddMoneyNew.this, TRUE).send();
    }

    /**
     * Highlights an amount option UI component by modifying its border and text color.
     *
     * @param box The container to update
     * @param amountLabel The main currency amount text field to update
     * @param currencyLabel The smaller currency symbol label to update
     */
    public final void highlightAmountOption(RoundRectView box, TextView amountLabel, TextView currencyLabel) {
        box.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amountLabel.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        currencyLabel.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Resets an amount option UI component to a standard black theme state.
     *
     * @param box The container to reset
     * @param amountLabel The main currency amount text field to reset
     * @param currencyLabel The smaller currency symbol label to reset
     */
    public final void resetAmountOption(RoundRectView box, TextView amountLabel, TextView currencyLabel) {
        box.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amountLabel.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        currencyLabel.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Displays a custom alert dialog summarising the result of an add money transaction.
     * Populates the dialog with the provided status message, the stored beneficiary account details,
     * and the UPI application info, then displays it to the user.
     *
     * @param msg The human-readable response message to show
     * @param msgType The type of result (SUCCESS, FAILED, or PENDING) used to pick the status icon
     */
    public final void showStatusDialog(String msg, String msgType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.add_money_status_dialog, null);

        TextView tvMsg = view.findViewById(R.id.tvMessage);
        TextView tvPayeeName = view.findViewById(R.id.tvPayeeName);
        TextView tvUpiId = view.findViewById(R.id.tvUPIID);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView tvAppName = view.findViewById(R.id.tvAppName);
        ImageView operatorImage = view.findViewById(R.id.ivOperator);
        ImageView upiAppImage = view.findViewById(R.id.ivAppIcon);
        Button okButton = view.findViewById(R.id.btnOk);

        tvMsg.setText(msg);
        // Any msgType other than these three leaves the status icon as the layout defines it.
        if (msgType.equals("SUCCESS")) {
            operatorImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if (msgType.equals("FAILED")) {
            operatorImage.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        } else if (msgType.equals("PENDING")) {
            operatorImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }

        // These fields show what the last UPI flow stored. The amount is read from the input now,
        // not taken from the value that was sent.
        tvPayeeName.setText(accountHolderName);
        tvUpiId.setText(upiId);
        tvAmount.setText(amountInput.getText().toString().trim());
        tvAppName.setText(selectedUpiAppName);
        upiAppImage.setImageDrawable(selectedUpiAppIcon);

        builder.setView(view);
        // The dialog is not cancelable, so the OK button is the only way out, and that button also
        // closes the activity.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so that its window is not left attached to
                // an activity that is being destroyed.
                dialog.dismiss();
                finish();
            }
        });
        ViewUtils.applyClickEffect(okButton);
    }

    /**
     * Handles results from background ApiCalls.
     *
     * @param response The string result returned from the server
     * @param messageResponse True when the call failed or an error occurred
     */
    @Override
    public final void onResult(String response, boolean isError) {
        // When isError is true no branch runs, so nothing is shown and requestState keeps its
        // value.
        if (!isError) {
            // Account details step of option 1. It stores the payee and then chains straight into
            // the remark request. A missing key throws JSONException and shows the generic error,
            // which ends the flow.
            if (requestState.compareTo(requestUpiAccount) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    accountHolderName = jsonObject.getString("ac_holder_name");
                    upiId = jsonObject.getString("upi_id");
                    bankId = jsonObject.getString("id");
                    requestUpiDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(this, getResources().getString(R.string.error));
                }
            } else if (requestState.compareTo(requestUpiDetails) == 0) {
                // Remark step. Any reply other than the ERROR code is taken as the remark itself.
                if (!response.equals(ResponseCode.ERROR.toString())) {
                    // For example, user id 42 and reply R7 give the remark 42.R7.
                    transactionRemark = AppUtils.currentUser.getId() + "." + response;

                    String amount = InputUtils.getInputValue(amountInput);
                    String pa = upiId;
                    String pn = accountHolderName;
                    String tr = transactionRemark;

                    // Fixes the amount to two decimals for the am field. For example, 100 becomes
                    // 100.00 and 99.999 rounds half-up to 100.00. Text that is not a decimal
                    // number makes the BigDecimal constructor throw NumberFormatException.
                    BigDecimal bigAmount = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
                    String am = bigAmount.toPlainString();

                    String tn = tr;
                    String mode = "04";
                    String orgId = "000000";
                    String cu = "INR";
                    // The tr parameter gets the current time in milliseconds as a per-launch
                    // reference, while the remark travels in tn.
                    String trn = Long.toString(System.currentTimeMillis());
                    // Uri.Builder percent-encodes each value, so a payee name with spaces still
                    // forms a valid query.
                    Uri uri = Uri.parse("upi://pay").buildUpon()
                            .appendQueryParameter("mode", mode)
                            .appendQueryParameter("pa", pa)
                            .appendQueryParameter("pn", pn)
                            .appendQueryParameter("orgid", orgId)
                            .appendQueryParameter("tr", trn)
                            .appendQueryParameter("tn", tn)
                            .appendQueryParameter("am", am)
                            .appendQueryParameter("cu", cu)
                            .build();

                    // This broadcast PendingIntent becomes the chooser's IntentSender, and the
                    // system calls it back with the app the user picked. Android 12 and later
                    // require an explicit mutability flag, and FLAG_MUTABLE allows the system to
                    // add the chosen component to the intent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver1.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : 134217728);
                    Intent upiIntent = new Intent();
                    upiIntent.setAction(Intent.ACTION_VIEW);
                    upiIntent.setData(uri);
                    // With a package set, the chooser can offer only that one app.
                    if (selectedUpiApp != null) {
                        upiIntent.setPackage(selectedUpiApp.getAppPackageName());
                    }
                    Intent chooserIntent = Intent.createChooser(upiIntent, getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());
                    // resolveActivity returns null when no installed app handles the intent.
                    // Starting the intent in that case would throw ActivityNotFoundException, so a
                    // message is shown instead.
                    if (chooserIntent.resolveActivity(getPackageManager()) != null) {
                        // Request code 0 sends the result to handlePaymentResponse, which reports
                        // the status to the server.
                        startActivityForResult(chooserIntent, 0);
                    } else {
                        AppUtils.showMessage(this, getResources().getString(R.string.no_upi_app_found));
                    }
                } else {
                    AppUtils.showMessage(this, getResources().getString(R.string.unable_to_fetch_remark));
                }
            } else if (requestState.compareTo(requestSuccessUpdate) == 0) {
                if (response.equals(ResponseCode.SUCCESS.toString())) {
                    String message = getResources().getString(R.string.money_added_to_wallet_successfully);
                    showStatusDialog(message, "SUCCESS");
                } else if (response.equals(ResponseCode.FAILURE.toString())) {
                    String message = getResources().getString(R.string.failed_to_add_money_to_wallet);
                    showStatusDialog(message, "FAILED");
                }
            } else if (requestState.compareTo(requestPendingUpdate) == 0) {
                if (response.equals(ResponseCode.SUCCESS.toString())) {
                    String message = getResources().getString(R.string.txn_pending);
                    showStatusDialog(message, "PENDING");
                } else if (response.equals(ResponseCode.FAILURE.toString())) {
                    String message = getResources().getString(R.string.txn_pending_1);
                    showStatusDialog(message, "PENDING");
                }
            } else if (requestState.compareTo(requestFailedUpdate) == 0) {
                // A failed update shows the failed dialog whether or not the server accepted the
                // report.
                if (response.equals(ResponseCode.SUCCESS.toString()) || response.equals(ResponseCode.FAILURE.toString())) {
                    String message = getResources().getString(R.string.txn_failed);
                    showStatusDialog(message, "FAILED");
                }
            } else if (requestState.compareTo(requestRazorpayVerify) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        AppUtils.showMessage(this, getResources().getString(R.string.amount_added_successfully));
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(this, getResources().getString(R.string.error));
                }
            } else if (requestState.compareTo(requestOrderCreate) == 0) {
                Uri uri = Uri.parse(response);
                Intent executeIntent = new Intent();
                executeIntent.setAction(Intent.ACTION_VIEW);
                executeIntent.setData(uri);
                Intent chooserIntent = Intent.createChooser(executeIntent, getResources().getString(R.string.pay_with));
                if (chooserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(chooserIntent, 8888);
                } else {
                    AppUtils.showMessage(this, getResources().getString(R.string.no_upi_app_found));
                }
            }
        }
    }

    /**
     * Parses the response of the UPI app and reports the transaction status to the server.
     */
    public final void handlePaymentResponse(ArrayList<String> result) {
        // Only the first element is read. A null element becomes discard, which contains no '='
        // and so counts as a cancel.
        String message = result.get(0);
        message = message == null ? "discard" : message;
        // Example: txnId=A1&Status=SUCCESS&txnRef=9 gives status success, txnId A1 and txnRef 9,
        // and an empty approval reference that is later replaced by the remark.
        String[] dataArray = message.split("&");
        String status = "";
        String txnRef = "";
        String txnId = "";
        String approvalRef = "";
        String cancelStatus = "";
        for (int i = 0; i < dataArray.length; i++) {
            // split drops trailing empty strings, so a key with an empty value such as
            // ApprovalRefNo= yields one element and sets cancelStatus. A value that contains '='
            // keeps only its text before that second '='.
            String[] innerArray = dataArray[i].split("=");
            if (innerArray.length >= 2) {
                // Keys are matched case-insensitively. Only the status value is lowercased for the
                // checks below; the other values keep their case.
                if (innerArray[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = innerArray[1].toLowerCase();
                } else if (innerArray[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    approvalRef = innerArray[1];
                } else if (innerArray[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    txnRef = innerArray[1];
                } else if (innerArray[0].toLowerCase().equals("txnId".toLowerCase())) {
                    txnId = innerArray[1];
                }
            } else {
                cancelStatus = "Payment cancelled by user.";
            }
        }

        // The literal text null is cleared so that it is never reported as a reference.
        if (approvalRef.equals(null) || approvalRef.equals("null")) {
            approvalRef = "";
        }

        if (txnId.equals(null) || txnId.equals("null")) {
            txnId = "";
        }

        if (txnRef.equals(null) || txnRef.equals("null")) {
            txnRef = "";
        }

        // When there is no approval reference, the remark is sent as the UTR so that field still
        // carries a value.
        if (approvalRef.equals("")) {
            approvalRef = transactionRemark;
        }

        // Success is reported with txn_status 1. The key set matches submitFailedUpdate; only the
        // status value and the requestState tag differ.
        if (status.equals("success")) {
            HashMap<String, String> details = new HashMap<>();
            details.put("to_bank", AppUtils.encode(bankId));
            details.put("utr_number", AppUtils.encode(approvalRef));
            details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            details.put("upi_txn_id", AppUtils.encode(txnId));
            details.put("upi_ref_id", AppUtils.encode(txnRef));
            details.put("remark", AppUtils.encode(transactionRemark));
            details.put("txn_status", AppUtils.encode("1"));
            details.put("upi_app_name", AppUtils.encode(selectedUpiAppName));
            requestState = requestSuccessUpdate;
            new ApiCall(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.UPI_ADD_MONEY_STATUS, details, AddMoneyNew.this, TRUE).send();
        } else if (status.equals("submitted")) {
            HashMap<String, String> details = new HashMap<>();
            details.put("to_bank", AppUtils.encode(bankId));
            details.put("utr_number", AppUtils.encode(approvalRef));
            details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            details.put("upi_txn_id", AppUtils.encode(txnId));
            details.put("upi_ref_id", AppUtils.encode(txnRef));
            details.put("remark", AppUtils.encode(transactionRemark));
            details.put("txn_status", AppUtils.encode("2"));
            details.put("upi_app_name", AppUtils.encode(selectedUpiAppName));
            requestState = requestPendingUpdate;
            new ApiCall(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.UPI_ADD_MONEY_STATUS, details, AddMoneyNew.this, TRUE).send();
        } else if (status.equals("failure")) {
            submitFailedUpdate(approvalRef, txnId, txnRef);
        } else if ("Payment cancelled by user.".equals(cancelStatus)) {
            submitFailedUpdate(approvalRef, txnId, txnRef);
        } else {
            submitFailedUpdate(approvalRef, txnId, txnRef);
        }
    }

    /**
     * Closes the screen when the UPI app reports the payment as successful or submitted.
     */
    public final void handleUpiResponse(ArrayList<String> result) {
        // Uses the same parsing as handlePaymentResponse, but keeps only the status and reports
        // nothing to the server.
        String message = result.get(0);
        message = message == null ? "discard" : message;
        String[] dataArray = message.split("&");
        String status = "";
        for (int i = 0; i < dataArray.length; i++) {
            String[] innerArray = dataArray[i].split("=");
            if (innerArray.length >= 2) {
                if (innerArray[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = innerArray[1].toLowerCase();
                }
            }
        }
        // Only success or submitted closes the screen. Anything else leaves it open without a
        // message.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    /**
     * Validates the entered amount against the minimum and maximum limits and starts the flow
     * of the selected payment option.
     *
     * @param view The view interacting with the click trigger
     */
    public void onAddMoneyClick(View view) {
        // Each of the three parses below falls back to 0.0 when the text is empty or not a number.
        String strAmount = amountInput.getText().toString().trim();
        Double amount = 0.0;
        Double minAmount = 0.0;
        Double maxAmount = 0.0;

        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception ignored) {
        }

        try {
            minAmount = Double.parseDouble(minimumAmountText.getText().toString().trim());
        } catch (Exception ignored) {
        }

        try {
            maxAmount = Double.parseDouble(maximumAmountText.getText().toString().trim());
        } catch (Exception ignored) {
        }

        Boolean amountValidated;
        // The checks run in order: not positive, below the minimum, then within the maximum. With
        // limits 100 and 5000, a blank or 0 asks for an amount, 50 reports the minimum, 5000
        // passes because the maximum is inclusive, and 5000.01 reports the maximum. If the maximum
        // text does not parse, it stays 0.0 and every positive amount is rejected as too large.
        if (amount.compareTo(0.0) <= 0) {
            amountValidated = FALSE;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minAmount) < 0) {
            amountValidated = FALSE;
            amountInput.setError("Minimum amount to be added to wallet is ₹ " + minimumAmountText.getText().toString().trim());
            amountInput.requestFocus();
        } else if (amount.compareTo(maxAmount) <= 0) {
            amountValidated = TRUE;
        } else {
            amountValidated = FALSE;
            amountInput.setError("Maximum amount to be added to wallet is ₹ " + maximumAmountText.getText().toString().trim());
            amountInput.requestFocus();
        }

        if(amountValidated) {
            Intent selectAppIntent, intent;
            // Needs selectedPaymentOption from onCreate. Ids with no case here, such as 13, do
            // nothing.
            switch (selectedPaymentOption.getId()) {
                case 1:
                    // Option 1 starts the chain of account details, remark, UPI intent and status
                    // update, and onResult starts each later step.
                    requestState = requestUpiAccount;
                    new ApiCall(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.UPI_ACCOUNT_DETAILS, new HashMap<>(), AddMoneyNew.this, TRUE).send();
                    break;
                case 2:
                    // Option 2 picks a UPI app first. Its result under 1234 supplies the payee, so
                    // the account details request is skipped.
                    selectAppIntent = new Intent(AddMoneyNew.this, SelectUPIApp.class);
                    selectAppIntent.putExtra("isOptionsView", true);
                    startActivityForResult(selectAppIntent, 1234);
                    break;
                case 3:
                    // Option 3 passes the amount and this activity, as its listeners, to
                    // PaymentModesRequest. requestState is not changed here.
                    PaymentModesRequest paypointAddMoney = new PaymentModesRequest(AddMoneyNew.this, AddMoneyNew.this, InputUtils.getInputValue(amountInput), "1", AddMoneyNew.this);
                    paypointAddMoney.send();
                    break;
                case 4:
                    // Options 4, 5, 6 and 12 pass the trimmed amount as the Amount extra to
                    // another screen and then close this one.
                    intent = new Intent(AddMoneyNew.this, QRActivity.class);
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                    break;
                case 5:
                    intent = new Intent(AddMoneyNew.this, CollectPayRequest.class);
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                    break;
                case 6:
                    intent = new Intent(AddMoneyNew.this, FundRequest.class);
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                    break;
                case 7:
                    // For ids 7 to 11, the option's api id chooses the gateway. PayU is checked
                    // first, so if both keys are equal PayU is used; an id that matches neither
                    // goes to the Paytm initiate request. A null api id throws here.
                    if(selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, InputUtils.getInputValue(amountInput), 7);
                        payUMoneyPayment.startPayment();
                    } else if(selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentByMode(7);
                    }
                    break;
                case 8:
                    if(selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, InputUtils.getInputValue(amountInput), 8);
                        payUMoneyPayment.startPayment();
                    } else if(selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentByMode(8);
                    }
                    break;
                case 9:
                    if(selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, InputUtils.getInputValue(amountInput), 9);
                        payUMoneyPayment.startPayment();
                    } else if(selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentByMode(9);
                    }
                    break;
                case 10:
                    if(selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, InputUtils.getInputValue(amountInput), 10);
                        payUMoneyPayment.startPayment();
                    } else if(selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentByMode(10);
                    }
                    break;
                case 11:
                    if(selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, InputUtils.getInputValue(amountInput), 11);
                        payUMoneyPayment.startPayment();
                    } else if(selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentByMode(11);
                    }
                    break;
                case 12:
                    intent = new Intent(AddMoneyNew.this, RazorpayAddMoneyUPI.class);
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                    break;
                case 14:
                    // Option 14 asks the server for a UPI intent order, and onResult launches the
                    // URI it returns.
                    requestState = requestOrderCreate;
                    HashMap<String, String> details = new HashMap<>();
                    details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
                    new ApiCall(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.UPI_INTENT_ORDER, details, AddMoneyNew.this, TRUE).send();
                    break;
            }
        }
    }

    /**
     * Posts the amount and payment_mode, which is the option id 7 to 11, to the Paytm initiate
     * endpoint. It leaves requestState unchanged.
     */
    public final void requestPaymentByMode(int paymentMode) {
        HashMap<String, String> details = new HashMap<>();
        details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        details.put("payment_mode", AppUtils.encode(String.valueOf(paymentMode)));
        new ResponseParser(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.PAYTM_INITIATE_TRANSACTION, details, AddMoneyNew.this, TRUE, 3).execute();
    }

    /**
     * Requests a Razorpay order for the amount, and onOrderCreated opens the checkout with the
     * returned body. requestState is left unchanged.
     */
    public final void requestGatewayOrder() {
        HashMap<String, String> details = new HashMap<>();
        details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        new EcommerceResponseHandler(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.RAZORPAY_ORDER, details, AddMoneyNew.this, TRUE, 5).execute();
    }

    @Override
    public final void onOrderCreated(String body) {
        BigDecimal amount;
        try {
            // Text that is not a number gives zero here instead of throwing.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception ignored) {
            amount = BigDecimal.ZERO;
        }
        // The checkout expects the amount in the smallest currency unit
        amount = amount.multiply(new BigDecimal(100));
        // For example, 250.5 times 100 is 25050.0 and prints as 25050. For 250, stripTrailingZeros
        // alone gives 2.5E+4, and toPlainString writes it back as 25000.
        String strAmount = amount.stripTrailingZeros().toPlainString();
        CheckoutSession checkoutSession;
        // The four flags differ by option id, and ids 10 and 11 pass the same set. Any id outside
        // 7 to 11 gets no session, so nothing opens.
        switch (selectedPaymentOption.getId()) {
            case 7:
                checkoutSession = new CheckoutSession(AddMoneyNew.this, AddMoneyNew.this, strAmount, body, TRUE, FALSE, FALSE, FALSE);
                break;
            case 8:
                checkoutSession = new CheckoutSession(AddMoneyNew.this, AddMoneyNew.this, strAmount, body, FALSE, FALSE, FALSE, TRUE);
                break;
            case 9:
                checkoutSession = new CheckoutSession(AddMoneyNew.this, AddMoneyNew.this, strAmount, body, FALSE, FALSE, TRUE, FALSE);
                break;
            case 10:
                checkoutSession = new CheckoutSession(AddMoneyNew.this, AddMoneyNew.this, strAmount, body, FALSE, TRUE, FALSE, FALSE);
                break;
            case 11:
                checkoutSession = new CheckoutSession(AddMoneyNew.this, AddMoneyNew.this, strAmount, body, FALSE, TRUE, FALSE, FALSE);
                break;
            default:
                checkoutSession = null;
                break;
        }
        if(checkoutSession != null) {
            checkoutSession.open();
        }
    }

    /**
     * Used by option 1 after the account details arrive and by option 2 after the picker returns.
     * The reply is the remark that completes the UPI URI.
     */
    public final void requestUpiDetails() {
        requestState = requestUpiDetails;
        new ApiCall(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.UPI_REMARK, new HashMap<>(), AddMoneyNew.this, TRUE).send();
    }

    /**
     * Sends the three values returned by the checkout together with the current amount. onResult
     * handles the reply under requestRazorpayVerify.
     */
    public final void verifyRazorpayPayment(String razorpayOrderId, String razorpayPaymentId, String razorpaySignature) {
        requestState = requestRazorpayVerify;
        HashMap<String, String> details = new HashMap<>();
        details.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        details.put("razorpay_order_id", AppUtils.encode(razorpayOrderId));
        details.put("razorpay_payment_id", AppUtils.encode(razorpayPaymentId));
        details.put("razorpay_signature", AppUtils.encode(razorpaySignature));
        new ApiCall(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.RAZORPAY_VERIFY, details, AddMoneyNew.this, TRUE).send();
    }

    /**
     * Updates the layout highlights and applies the selected amount to the input field.
     *
     * @param view The view interacting with the click trigger
     */
    public void on500Click(View view) {
        // setText also fires the TextWatcher, which highlights the same tile again. The direct
        // call keeps the highlight correct even when the label text does not parse to exactly 500.
        amountInput.setText(amountLabel500.getText().toString().trim());
        selectAmount500();
    }

    /**
     * Highlights one tile and resets the other seven. Each selectAmount method follows this
     * pattern with a different tile highlighted.
     */
    public final void selectAmount500() {
        highlightAmountOption(amountBox500, amountLabel500, rupeeLabel500);
        resetAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
        resetAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
        resetAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
        resetAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
        resetAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
        resetAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
        resetAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
    }

    /**
     * Updates the layout highlights and applies the selected amount to the input field.
     *
     * @param view The view interacting with the click trigger
     */
    public void on1000Click(View view) {
        // Same as on500Click. The label text becomes the amount, so a change to that label also
        // changes what is sent.
        amountInput.setText(amountLabel1000.getText().toString().trim());
        selectAmount1000();
    }

    public final void selectAmount1000() {
        resetAmountOption(amountBox500, amountLabel500, rupeeLabel500);
        highlightAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
        resetAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
        resetAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
        resetAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
        resetAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
        resetAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
        resetAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
    }

    /**
     * Updates the layout highlights and applies the selected amount to the input field.
     *
     * @param view The view interacting with the click trigger
     */
    public void on1500Click(View view) {
        amountInput.setText(amountLabel1500.getText().toString().trim());
        selectAmount1500();
    }

    public final void selectAmount1500() {
        resetAmountOption(amountBox500, amountLabel500, rupeeLabel500);
        resetAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
        highlightAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
        resetAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
        resetAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
        resetAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
        resetAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
        resetAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
    }

    /**
     * Updates the layout highlights and applies the selected amount to the input field.
     *
     * @param view The view interacting with the click trigger
     */
    public void on2000Click(View view) {
        amountInput.setText(amountLabel2000.getText().toString().trim());
        selectAmount2000();
    }

    public final void selectAmount2000() {
        resetAmountOption(amountBox500, amountLabel500, rupeeLabel500);
        resetAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
        resetAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
        highlightAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
        resetAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
        resetAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
        resetAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
        resetAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
    }

    /**
     * Updates the layout highlights and applies the selected amount to the input field.
     *
     * @param view The view interacting with the click trigger
     */
    public void on3000Click(View view) {
        amountInput.setText(amountLabel3000.getText().toString().trim());
        selectAmount3000();
    }

    public final void selectAmount3000() {
        resetAmountOption(amountBox500, amountLabel500, rupeeLabel500);
        resetAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
        resetAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
        resetAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
        highlightAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
        resetAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
        resetAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
        resetAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
    }

    /**
     * Updates the layout highlights and applies the selected amount to the input field.
     *
     * @param view The view interacting with the click trigger
     */
    public void on4000Click(View view) {
        amountInput.setText(amountLabel4000.getText().toString().trim());
        selectAmount4000();
    }

    public final void selectAmount4000() {
        resetAmountOption(amountBox500, amountLabel500, rupeeLabel500);
        resetAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
        resetAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
        resetAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
        resetAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
        highlightAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
        resetAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
        resetAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
    }

    /**
     * Updates the layout highlights and applies the selected amount to the input field.
     *
     * @param view The view interacting with the click trigger
     */
    public void on5000Click(View view) {
        amountInput.setText(amountLabel5000.getText().toString().trim());
        selectAmount5000();
    }

    public final void selectAmount5000() {
        resetAmountOption(amountBox500, amountLabel500, rupeeLabel500);
        resetAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
        resetAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
        resetAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
        resetAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
        resetAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
        highlightAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
        resetAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
    }

    /**
     * Updates the layout highlights and applies the selected amount to the input field.
     *
     * @param view The view interacting with the click trigger
     */
    public void on10000Click(View view) {
        amountInput.setText(amountLabel10000.getText().toString().trim());
        selectAmount10000();
    }

    public final void selectAmount10000() {
        resetAmountOption(amountBox500, amountLabel500, rupeeLabel500);
        resetAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
        resetAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
        resetAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
        resetAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
        resetAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
        resetAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
        highlightAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
    }

    /**
     * Receives the results of the UPI apps, the UPI app picker and the payment gateway screens
     * and continues the matching flow.
     *
     * @param requestCode Code used to identify the outgoing flow
     * @param resultCode Execution code used to identify state
     * @param data The incoming intent carrying response data
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 comes from the direct UPI chooser. Result code 11 is treated like RESULT_OK; any
        // other code, including a cancel, sends no status update and leaves the screen as it is.
        if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    // A missing response extra gives null, which handlePaymentResponse turns into
                    // discard.
                    String message = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(message);
                    handlePaymentResponse(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    // With no data, the placeholder nothing is parsed, and it ends as a failed
                    // status update.
                    dataList.add("nothing");
                    handlePaymentResponse(dataList);
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    selectedUpiApp = (UPIApp) data.getSerializableExtra("UPIApp");
                    selectedUpiApp.getBankName();
                    accountHolderName = selectedUpiApp.getAcHolderName();
                    upiId = selectedUpiApp.getUpiId();
                    bankId = selectedUpiApp.getBankId();
                    requestUpiDetails();
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                try {
                    String message = data.getStringExtra("response");
                    JSONObject response = new JSONObject(message);
                    String status = response.getString("STATUS");
                    String responseMessage = response.getString("RESPMSG");
                    if (status.equals("TXN_SUCCESS")) {
                        AppUtils.showMessage(this, responseMessage);
                        finish();
                    } else {
                        AppUtils.showMessage(this, responseMessage);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == 4567 || requestCode == 8888) {
            if (Activity.RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    String message = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(message);
                    handleUpiResponse(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handleUpiResponse(dataList);
                }
            }
        } else if (requestCode == 9999) {
            if (data != null) {
                try {
                    String message = data.getStringExtra("Response");
                    JSONObject response = new JSONObject(message);

                    String status = response.getString("STATUS");
                    String responseMessage = response.getString("RESPMSG");
                    if (status.equals("TXN_SUCCESS")) {
                        AppUtils.showMessage(this, responseMessage);
                    } else {
                        AppUtils.showMessage(this, responseMessage);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the views, shows the selected payment option with its amount limits, highlights the
     * preset amount matching the entered amount and requests the wallet balance.
     *
     * @param savedInstanceState A prior UI state kept active if the activity is restarted
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_new);

        // The Paytm SDK is initialised here, before PaytmPaymentActivity can be started from
        // onPayment.
        PaytmSDK.init(getApplication());

        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtAmount);

        amountBox500 = findViewById(R.id.view500);
        amountBox1000 = findViewById(R.id.view1000);
        amountBox1500 = findViewById(R.id.view1500);
        amountBox2000 = findViewById(R.id.view2000);
        amountBox3000 = findViewById(R.id.view3000);
        amountBox4000 = findViewById(R.id.view4000);
        amountBox5000 = findViewById(R.id.view5000);
        amountBox10000 = findViewById(R.id.view10000);

        rupeeLabel500 = findViewById(R.id.tvRupee500);
        amountLabel500 = findViewById(R.id.tvAmount500);
        rupeeLabel1000 = findViewById(R.id.tvRupee1000);
        amountLabel1000 = findViewById(R.id.tvAmount1000);
        rupeeLabel1500 = findViewById(R.id.tvRupee1500);
        amountLabel1500 = findViewById(R.id.tvAmount1500);
        rupeeLabel2000 = findViewById(R.id.tvRupee2000);
        amountLabel2000 = findViewById(R.id.tvAmount2000);
        rupeeLabel3000 = findViewById(R.id.tvRupee3000);
        amountLabel3000 = findViewById(R.id.tvAmount3000);
        rupeeLabel4000 = findViewById(R.id.tvRupee4000);
        amountLabel4000 = findViewById(R.id.tvAmount4000);
        rupeeLabel5000 = findViewById(R.id.tvRupee5000);
        amountLabel5000 = findViewById(R.id.tvAmount5000);
        rupeeLabel10000 = findViewById(R.id.tvRupee10000);
        amountLabel10000 = findViewById(R.id.tvAmount10000);

        TextInputLayout amountLabel = findViewById(R.id.ipAmount);
        addMoneyButton = findViewById(R.id.btnAddMoney);
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        iconImage = findViewById(R.id.ivIcon);
        minimumAmountText = findViewById(R.id.tvMinimumAmount);
        maximumAmountText = findViewById(R.id.tvMaximumAmount);
        instructionsLayout = findViewById(R.id.instructionsLayout);
        instructionsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All four extras must be present. Otherwise no option fields, limits or gateway keys are
        // set, and the labels keep their layout text.
        if(intent.hasExtra("PaymentOption") && intent.hasExtra("paytm_api") && intent.hasExtra("payu_api") && intent.hasExtra("razorpay_api")) {
            selectedPaymentOption = (PaymentOption) intent.getSerializableExtra("PaymentOption");
            intent.getStringExtra("paytm_api");
            payuApiKey = intent.getStringExtra("payu_api");
            razorpayApiKey = intent.getStringExtra("razorpay_api");
            titleText.setText(selectedPaymentOption.getTitle());
            messageText.setText(selectedPaymentOption.getMessage());
            iconImage.setImageResource(selectedPaymentOption.getIcon());
            // The limits are kept as text in these views, and onAddMoneyClick parses them again on
            // each click.
            minimumAmountText.setText(selectedPaymentOption.getMin_amt());
            maximumAmountText.setText(selectedPaymentOption.getMax_amt());

            int id = selectedPaymentOption.getId();
            if(id == 1 || id == 2 || id == 3 || id == 5 || id == 9 || id == 12 || id == 14) {
                instructionsLayout.setVisibility(View.VISIBLE);
            }
        }

        // Keeps the tile highlight in step with the typed text. For example, 1000 and 1000.00 both
        // parse to 1000.0 and highlight that tile, while 999 or non-numeric text resets all eight.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String sAmount = amountInput.getText().toString().trim();
                Double amount = 0.0;
                try {
                    amount = Double.parseDouble(sAmount);
                } catch (Exception ignored) {
                }

                if (amount.compareTo(500.0) == 0) {
                    selectAmount500();
                } else if (amount.compareTo(1000.0) == 0) {
                    selectAmount1000();
                } else if (amount.compareTo(1500.0) == 0) {
                    selectAmount1500();
                } else if (amount.compareTo(2000.0) == 0) {
                    selectAmount2000();
                } else if (amount.compareTo(3000.0) == 0) {
                    selectAmount3000();
                } else if (amount.compareTo(4000.0) == 0) {
                    selectAmount4000();
                } else if (amount.compareTo(5000.0) == 0) {
                    selectAmount5000();
                } else if (amount.compareTo(10000.0) == 0) {
                    selectAmount10000();
                } else {
                    resetAmountOption(amountBox500, amountLabel500, rupeeLabel500);
                    resetAmountOption(amountBox1000, amountLabel1000, rupeeLabel1000);
                    resetAmountOption(amountBox1500, amountLabel1500, rupeeLabel1500);
                    resetAmountOption(amountBox2000, amountLabel2000, rupeeLabel2000);
                    resetAmountOption(amountBox3000, amountLabel3000, rupeeLabel3000);
                    resetAmountOption(amountBox4000, amountLabel4000, rupeeLabel4000);
                    resetAmountOption(amountBox5000, amountLabel5000, rupeeLabel5000);
                    resetAmountOption(amountBox10000, amountLabel10000, rupeeLabel10000);
                }
            }
        });
        // Requests the wallet balance once when the screen is created.
        new WalletBalanceRequest(AddMoneyNew.this, AddMoneyNew.this, AddMoneyNew.this, FALSE, 4).send();

        ViewUtils.applyClickEffect(addMoneyButton);
    }

    @Override
    public final void onMessage(String message) {
        // Writes any text it receives into the balance view without parsing it.
        walletBalanceText.setText(message);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // A Razorpay success passes the order id, payment id and signature to the server for
        // verification. The credit is reported only when that reply has status 1, and any
        // exception here is only logged.
        try {
            String razorpayOrderId = paymentData.getOrderId();
            String razorpayPaymentId = paymentData.getPaymentId();
            String razorpaySignature = paymentData.getSignature();
            verifyRazorpayPayment(razorpayOrderId, razorpayPaymentId, razorpaySignature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Builds Error: followed by a reason for the four known codes. Any other code shows Error:
        // with nothing after it, and the screen stays open.
        String message = getResources().getString(R.string.error) + ": ";
        if (i == Checkout.NETWORK_ERROR) {
            message += getResources().getString(R.string.network_error);
        } else if (i == Checkout.INVALID_OPTIONS) {
            message += getResources().getString(R.string.invalid_options);
        } else if (i == Checkout.PAYMENT_CANCELED) {
            message += getResources().getString(R.string.payment_cancelled);
        } else if (i == Checkout.TLS_ERROR) {
            message += getResources().getString(R.string.tls_error);
        }
        AppUtils.showMessage(this, message);
    }

    @Override
    public final void onPayment(String order_id, String mid, String cust_id, String callbackUrl) {
        // Opens PaytmPaymentActivity with the amount and option id. The cust_id argument is passed
        // under the txnToken key, and the result returns under request code 9999.
        Intent intent = new Intent(AddMoneyNew.this, PaytmPaymentActivity.class);
        intent.putExtra("amount", amountInput.getText().toString().trim());
        intent.putExtra("payment_mode", selectedPaymentOption.getId());
        intent.putExtra("order_id", order_id);
        intent.putExtra("mid", mid);
        intent.putExtra("txnToken", cust_id);
        intent.putExtra("callbackurl", callbackUrl);
        startActivityForResult(intent, 9999);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResponse(Boolean status, final String url) {
        // The status flag is not read. The URL is offered in a chooser when some app can open it,
        // and its result returns under 4567.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));

        if(null != chooser.resolveActivity(getPackageManager())){
            startActivityForResult(chooser, 4567);
        }else{
            AppUtils.showMessage(this, getResources().getString(R.string.no_upi_app_found));
        }
    }
}
