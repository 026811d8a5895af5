/*
 * Lets the user raise a dispute on a transaction after first confirming that the transaction
 * exists. Leaving the transaction ID field sends a check request, and typing in it hides the
 * submit button, which comes back only when the check reports the transaction as found. Submitting
 * validates both fields and sends the raise request. Both requests report to the same onResult,
 * and the requestType field, set just before each send, tells it which reply it is reading. A
 * successful raise returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.other_services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ViewUtils;
import app.core.WordLimitWatcher;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import android.widget.EditText;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.util.InputUtils;

public class Dispute extends AppCompatActivity implements ApiResponseListener {

    public Button submitButton;
    public TextInputEditText transactionIdInput, commentInput;
    /**
     * Holds ACTION_RAISE or ACTION_CHECK for the last request sent. onResult branches on it, so
     * each reply is read according to the most recent send.
     */
    public Integer requestType = 0;
    public final Integer ACTION_RAISE = 1, ACTION_CHECK = 2;
    /**
     * Set from the isDMT extra; when true, every request adds dispute_type.
     */
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute);

        getSupportActionBar().setTitle(R.string.dispute_settlement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        transactionIdInput = findViewById(R.id.txtTransactionID);
        commentInput = findViewById(R.id.txtComment);
        submitButton = findViewById(R.id.btnSubmit);

        commentInput.addTextChangedListener(new WordLimitWatcher(commentInput));

        Intent intent = getIntent();
        // A transaction ID handed in by the caller is filled in and locked so the user cannot edit
        // it.
        if (intent.hasExtra("TransactionID")) {
            transactionIdInput.setText(intent.getStringExtra("TransactionID"));
            transactionIdInput.setEnabled(false);
        }

        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        transactionIdInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Fires only when focus leaves a non-empty field, so moving past an empty field sends
            // nothing.
            if (!hasFocus && !InputUtils.textEquals(transactionIdInput, "")) {
                HashMap<String, String> data = new HashMap<>();
                InputUtils.putText(transactionIdInput, data, "txn_id");
                if (isDmt) {
                    data.put("dispute_type", AppUtils.encode("2"));
                }

                requestType = ACTION_CHECK;
                new ApiCall(Dispute.this, Dispute.this, ApiUrls.CHECK_TRANSACTION, data, Dispute.this, true).send();
            }
        });

        transactionIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates the last check, so the button stays hidden until a new
                // check finds the transaction.
                submitButton.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        ViewUtils.applyClickEffect(submitButton);

    }

    public void onSubmitClick(View view) {
        Boolean isValidate = false;

        // Fields are checked in order, transaction ID first and then comment, and only the first
        // empty one gets an error and focus; with both empty, only the transaction ID is flagged.
        if (InputUtils.textEquals(transactionIdInput, "")) {
            isValidate = false;
            transactionIdInput.setError(getResources().getString(R.string.please_enter_transaction_id));
            transactionIdInput.requestFocus();
        } else if (InputUtils.textEquals(commentInput, "")) {
            isValidate = false;
            commentInput.setError(getResources().getString(R.string.please_enter_comment));
            commentInput.requestFocus();
        } else {
            isValidate = true;
        }

        if (isValidate) {
            // Hidden while the raise request runs so it cannot be sent twice; onResult shows it
            // again.
            submitButton.setVisibility(View.GONE);

            HashMap<String, String> data = new HashMap<>();
            InputUtils.putText(commentInput, data, "msg");
            InputUtils.putText(transactionIdInput, data, "txn_id");
            if (isDmt) {
                data.put("dispute_type", AppUtils.encode("2"));
            }

            requestType = ACTION_RAISE;
            new ApiCall(Dispute.this, Dispute.this, ApiUrls.RAISE_DISPUTE, data, Dispute.this, true).send();
        }
    }


    @Override
    public final void onResult(String result, boolean hasError) {
        // Shown first for every reply, including errors; the check branch below hides it again
        // unless the transaction is found.
        submitButton.setVisibility(View.VISIBLE);
        if (!hasError) {
            // A raise reply other than the three known codes shows no message and leaves the
            // screen open.
            if (requestType.compareTo(ACTION_RAISE) == 0) {
                if (result.equals(ResponseCode.DISPUTE_RAISED.toString())) {
                    Integer flag = ResultCodes.SUCCESS;

                    AppUtils.showMessage(Dispute.this, getResources().getString(R.string.dispute_raised_successfully));
                    transactionIdInput.setText("");
                    commentInput.setText("");

                    // DisputeSummary reloads its list when it gets RESULT_OK back from this
                    // screen.
                    setResult(Activity.RESULT_OK, new Intent(Dispute.this, DisputeSummary.class));
                    finish();
                } else if (result.equals(ResponseCode.DISPUTE_FAILED.toString())) {
                    Integer flag = ResultCodes.ERROR;

                    AppUtils.showMessage(Dispute.this, getResources().getString(R.string.unable_to_raise_dispute));
                } else if (result.equals(ResponseCode.DISPUTE_ALREADY_RAISED.toString())) {
                    Integer flag = ResultCodes.WARNING;

                    AppUtils.showMessage(Dispute.this, getResources().getString(R.string.dispute_already_raised));
                }
            } else if (requestType.compareTo(ACTION_CHECK) == 0) {
                submitButton.setVisibility(View.GONE);
                if (result.equals(ResponseCode.TRANSACTION_FOUND.toString())) {
                    submitButton.setVisibility(View.VISIBLE);
                } else if (result.equals(ResponseCode.TRANSACTION_NOT_FOUND.toString())) {
                    // An unknown ID puts the error on the field and returns focus to it, so
                    // leaving the field again repeats the check.
                    transactionIdInput.setError(getResources().getString(R.string.transaction_id_not_available));
                    transactionIdInput.requestFocus();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
