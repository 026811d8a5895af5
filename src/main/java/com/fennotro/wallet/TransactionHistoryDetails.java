/*
 * Displays one transaction handed over by the caller and offers actions on it: share, copy the
 * operator reference, open a dispute, repeat the same payment, or call customer support. onCreate
 * fills the views from the serialized Transaction and colours the status. The support flow runs
 * from onSupportCallClick, through onRequestPermissionsResult when CALL_PHONE is not yet granted,
 * to a CUSTOMER_SUPPORT request whose reply in onResult places the call. transaction,
 * transactionId and serviceType are set in onCreate and read later by the click handlers.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.TransactionStatus2;
import app.core.ViewUtils;


import com.fennotro.data.Transaction;
import com.fennotro.other_services.Dispute;
import com.fennotro.recharge.BillPaymentReceipt;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;


public class TransactionHistoryDetails extends AppCompatActivity implements ApiResponseListener {

    public ImageView operatorImage;
    public TextView numberText, amountText, transactionIdText, dateText, operatorText,
            statusText, operatorReferenceText, errorText;
    public LinearLayout supportCallLayout, shareLayout, disputeLayout, buttonLayout;
    public AppCompatButton retryButton;
    /**
     * transactionId defaults to an empty string. serviceType stays null unless the intent carried
     * both required extras, so onRetryClick needs onCreate to have loaded a transaction.
     */
    public String transactionId = "", serviceType;
    /**
     * This object holds the transaction as received. Retry and receipt read its fields directly
     * rather than the displayed text.
     */
    public Transaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorImage = findViewById(R.id.ivOperator);
        statusText = findViewById(R.id.tvStatus);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        operatorText = findViewById(R.id.tvOperator);
        dateText = findViewById(R.id.tvDate);
        transactionIdText = findViewById(R.id.tvTransactionID);
        operatorReferenceText = findViewById(R.id.tvOperatorReference);
        errorText = findViewById(R.id.tvError);
        supportCallLayout = findViewById(R.id.support_call_layout);
        shareLayout = findViewById(R.id.share_layout);
        disputeLayout = findViewById(R.id.dispute_layout);
        retryButton = findViewById(R.id.btnRetry);
        buttonLayout = findViewById(R.id.button_layout);
        AppCompatButton viewReceiptButton = findViewById(R.id.btnViewReceipt);
        // The receipt button is hidden here and is not made visible anywhere in this class.
        viewReceiptButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present for anything to be shown. The isReportView value then only
        // decides whether the retry button and the button row are hidden.
        if (intent.hasExtra("Transaction") && intent.hasExtra("isReportView")) {
            transaction = (Transaction) intent.getSerializableExtra("Transaction");
            if(InputUtils.getBooleanExtra(intent, "isReportView", false)){
                retryButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

            // The id is kept in its own field because onShareClick and onDisputeClick read it
            // there.
            transactionId = transaction.getTransactionID();

            numberText.setText(transaction.getNumber());
            amountText.setText(transaction.getAmount());
            // The id text is prefixed with "Tx. ID ". Share therefore uses the transactionId field
            // rather than this text, which avoids repeating the label.
            transactionIdText.setText("Tx. ID " + transaction.getTransactionID());
            dateText.setText(transaction.getTransactionDateTime());
            operatorText.setText(transaction.getOperator());
            AppUtils.loadOperatorImage(this, operatorImage, transaction.getOperatorImage());

            // The status string is compared with each TransactionStatus2 constant's toString. A
            // status that matches none keeps the layout's default look. Each branch gives the
            // status label and the id text the same colour.
            if (transaction.getStatus().equals(TransactionStatus2.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
                statusText.setBackground(getDrawable(R.drawable.green_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.green));
            } else if (transaction.getStatus().equals(TransactionStatus2.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
                statusText.setBackground(getDrawable(R.drawable.red_background));
                transactionIdText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (transaction.getStatus().equals(TransactionStatus2.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
                statusText.setBackground(getDrawable(R.drawable.yellow_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (transaction.getStatus().equals(TransactionStatus2.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
                statusText.setBackground(getDrawable(R.drawable.blue_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.blue));
            } else if (transaction.getStatus().equals(TransactionStatus2.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
                statusText.setBackground(getDrawable(R.drawable.gray_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.gray));
            }

            operatorReferenceText.setText(transaction.getOperatorReference());
            errorText.setText(transaction.getError());
            // onRetryClick reads this to choose which service screen to reopen.
            serviceType = transaction.getServiceType();
        }

        ViewUtils.applyClickEffect(supportCallLayout, shareLayout, disputeLayout, retryButton);
    }

    /**
     * The message is built from the text views as currently shown, so the status is the localised
     * label set in onCreate and the amount gets the rupee string in front.
     */
    public void onShareClick(View view) {
        String shareText = "Number: " + numberText.getText().toString().trim() +
                "\n" + operatorText.getText().toString().trim() +
                "\nStatus: " + statusText.getText().toString().trim() +
                "\nAmount: " + getResources().getString(R.string.rupee) + " " + amountText.getText().toString().trim() +
                "\nTx. ID.: " + transactionId +
                "\nOp. Ref.: " + operatorReferenceText.getText().toString().trim();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
    }

    public void onSupportCallClick(View view) {
        // Without CALL_PHONE, the permission is requested and the flow continues in
        // onRequestPermissionsResult. With it, the support number is fetched right away.
        if (ContextCompat.checkSelfPermission(TransactionHistoryDetails.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            boolean r = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
            final String[] permissionStrings = {Manifest.permission.CALL_PHONE};
            if (r)
                ActivityCompat.requestPermissions(this, permissionStrings, 6479);
            else
                ActivityCompat.requestPermissions(this, permissionStrings, 6479);
        } else
            new ApiCall(this, TransactionHistoryDetails.this, ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), TransactionHistoryDetails.this, true).send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Every ApiCall in this class targets CUSTOMER_SUPPORT, so each successful reply is
        // treated as the support number.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String number = "";
                String num = jsonObject.getString("customer_support");
                // When several numbers are listed with commas, only the first is dialled after
                // trimming. For example, "111, 222" gives "111".
                if (num.contains(","))
                    number = num.split(",")[0].trim();
                else number = num;

                Intent intent = new Intent(Intent.ACTION_CALL);
                // ACTION_CALL starts the call directly and needs CALL_PHONE, which was checked
                // before the request was sent.
                intent.setData(Uri.parse("tel:+91" + number));
                startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToast(this, "Support number is not available.");
            }
        }
    }

    /**
     * Copies the operator reference as displayed, trimmed, as plain text.
     */
    public void onCopyClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Operator Reference", operatorReferenceText.getText().toString().trim());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Text copied to clipboard.", Toast.LENGTH_LONG).show();
    }

    /**
     * Only the transaction id is passed to the dispute screen, read from the field set in
     * onCreate.
     */
    public void onDisputeClick(View view) {
        Intent intent = new Intent(TransactionHistoryDetails.this, Dispute.class);
        intent.putExtra("TransactionID", transactionId);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code matches the one used in onSupportCallClick. An empty grant array, as
        // when the request is cancelled, counts as denied.
        if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                new ApiCall(this, TransactionHistoryDetails.this, ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), TransactionHistoryDetails.this, true).send();
            else {
                Integer errorCode = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onRetryClick(View view) {
        Intent i;
        // Mobile services also pass circle data. Electricity sends the operator under "Provider"
        // and sends no amount.
        if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
            i = new Intent(TransactionHistoryDetails.this, MobileActivity.class);
            i.putExtra("ServiceType", serviceType);
            i.putExtra("Number", transaction.getNumber());
            i.putExtra("Operator", transaction.getOperator());
            i.putExtra("Circle", transaction.getCircle());
            i.putExtra("Amount", transaction.getAmount());
            i.putExtra("OperatorID", transaction.getOperatorID());
            i.putExtra("CircleID", transaction.getCircleID());
        } else if (serviceType.equals("DTH")) {
            i = new Intent(TransactionHistoryDetails.this, DTHActivity.class);
            i.putExtra("Number", transaction.getNumber());
            i.putExtra("Operator", transaction.getOperator());
            i.putExtra("Amount", transaction.getAmount());
            i.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Landline")) {
            i = new Intent(TransactionHistoryDetails.this, Landline.class);
            i.putExtra("Number", transaction.getNumber());
            i.putExtra("Operator", transaction.getOperator());
            i.putExtra("Amount", transaction.getAmount());
            i.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Electricity")) {
            i = new Intent(TransactionHistoryDetails.this, Electricity.class);
            i.putExtra("Number", transaction.getNumber());
            i.putExtra("Provider", transaction.getOperator());
            i.putExtra("OperatorID", transaction.getOperatorID());
        } else {
            // The remaining services receive the same four extras. A service type not listed
            // returns without starting anything.
            if (serviceType.equals("GAS")) {
                i = new Intent(TransactionHistoryDetails.this, Gas.class);
            } else if (serviceType.equals("Insurance")) {
                i = new Intent(TransactionHistoryDetails.this, Insurance.class);
            } else if (serviceType.equals("FasTag")) {
                i = new Intent(TransactionHistoryDetails.this, Fastag.class);
            } else if (serviceType.equals("Loan Emi")) {
                i = new Intent(TransactionHistoryDetails.this, Loan.class);
            } else if (serviceType.equals("Google Play")) {
                i = new Intent(TransactionHistoryDetails.this, GooglePlayStore.class);
            } else if (serviceType.equals("Water")) {
                i = new Intent(TransactionHistoryDetails.this, Water.class);
            } else if (serviceType.equals("BroadBand")) {
                i = new Intent(TransactionHistoryDetails.this, Broadband.class);
            } else if (serviceType.equals("Utilities Payments")) {
                i = new Intent(TransactionHistoryDetails.this, UtilitiesPayments.class);
            } else if (serviceType.equals("Gift Vouchers")) {
                i = new Intent(TransactionHistoryDetails.this, GiftVouchers.class);
            } else if (serviceType.equals("Metro")) {
                i = new Intent(TransactionHistoryDetails.this, Metro.class);
            } else return;

            i.putExtra("Number", transaction.getNumber());
            i.putExtra("Operator", transaction.getOperator());
            i.putExtra("Amount", transaction.getAmount());
            i.putExtra("OperatorID", transaction.getOperatorID());
        }

        startActivity(i);
    }

    /**
     * The up arrow behaves like the Back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Passes the same Transaction object under the key it was received with.
     */
    public void onViewReceiptClick(View view) {
        Intent intent = new Intent(this, BillPaymentReceipt.class);
        intent.putExtra("Transaction", transaction);
        startActivity(intent);
    }
}
