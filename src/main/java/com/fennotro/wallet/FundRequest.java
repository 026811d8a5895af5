/*
 * Collects a fund request (source and destination bank, payment mode, payment date, reference
 * number, amount and remark), checks it and posts it to the server. All server traffic goes
 * through ApiCall with this activity as listener, and onResult decides how to read each reply from
 * requestState, which every call site sets just before sending. onCreate starts a fixed chain:
 * destination banks, then the fund request lock that sets the minimum amount, then source banks.
 * When no source bank comes back, the bank-adding screen opens and a successful return reloads the
 * list. onSendRequestClick checks fields in a fixed order, stops at the first failure, and
 * otherwise sends the request.
 */
package com.fennotro.wallet;


import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.SelectableItem;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.other_services.AddBank;
import com.fennotro.shreerecharge.R;

import listeners.DatePickedListener;
import listeners.FromBankSelectListener;
import listeners.MemberQueryListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * Activity that is also the ApiResponseListener for every ApiCall it starts, so all replies,
 * whatever their URL, arrive in the single onResult method.
 */
public class FundRequest extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText amountInput, transactionNumberInput, paymentDateInput, remarkInput;
    public AutoCompleteTextView fromBankInput, toBankInput, paymentModeInput;
    /**
     * Source banks from the last FROM_BANKS reply; the from-bank check in onSendRequestClick looks
     * up the typed name and selected id in this list.
     */
    public ArrayList<SelectableItem> banks = new ArrayList<>();
    public Button sendRequestButton;
    public TextInputLayout amountLayout, transactionNumberLayout;
    /**
     * Kept as text from the server; an empty or non-numeric value is read as 0.0 in
     * onSendRequestClick, which then sets no lower bound on the amount.
     */
    public String minAmount = "", maxAmount = "";
    public TextView fromBankIdText, toBankIdText, paymentModeIdText;
    /**
     * Tells onResult what the next reply is. A reply is read by whatever state is set when it
     * arrives, so changing the state before an earlier call answers changes how that answer is
     * parsed.
     */
    public Integer requestState = 0;
    /**
     * Distinct values, compared by value in onResult; 1 is set in onCreate, 7 after destination
     * banks load, 8 by loadBanks and 2 by onSendRequestClick.
     */
    public final Integer stateLoadToBanks = 1, stateLoadFromBanks = 8, stateLoadFundLock = 7, stateSendRequest = 2, stateLoadPaymentLimits = 3;
    public static final int ZERO_VALUE = 0;
    /**
     * Read from the "isDMT" intent extra; when true the request carries fund_request_type "2".
     */
    public Boolean isDmtRequest = false;
    /**
     * Display names in the order the payment-mode dropdown shows them; the selection handler maps
     * each name back to a numeric id.
     */
    public ArrayList<String> paymentModeNames;


    /**
     * Routes each reply by requestState. When hasError is true nothing runs, so the state stays as
     * it was and the form shows no message.
     */
    @Override
    public final void onResult(String result, boolean hasError) {
        if (!hasError) {
            if (requestState.compareTo(stateLoadFromBanks) == 0) {
                // Replaces the field rather than clearing it. If parsing throws partway, the items
                // added before the failure stay and become the list.
                banks = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.getString("bank_id");
                        String name = jsonObject.getString("name");

                        SelectableItem item = new SelectableItem(id, name);
                        banks.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The adapter is built even when parsing failed, so an empty or partial list is
                // still attached to the field.
                ArrayAdapter<SelectableItem> fromBanksAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                fromBankInput.setAdapter(fromBanksAdapter);
                // Filtering starts after three typed characters; the click listener set in
                // onCreate opens the full dropdown without typing.
                fromBankInput.setThreshold(3);

                // Picking an item is handled by FromBankSelectListener, which receives this
                // activity.
                fromBankInput.setOnItemClickListener(new FromBankSelectListener(this));

                // An empty list, whether the server sent none or parsing failed at the first item,
                // opens AddBank with request code 1; onActivityResult reloads the list when that
                // screen returns RESULT_OK.
                if(banks.size() == 0) {
                    Intent intent = new Intent(this, AddBank.class);
                    intent.putExtra("isFundRequest", true);
                    startActivityForResult(intent, 1);
                }
            } else if (requestState.compareTo(stateLoadToBanks) == 0) {
                // This local list shadows the field, so to-banks are never used for the from-bank
                // check. This branch parses the response of the TO_BANKS call sent in onCreate,
                // reading "id" rather than "bank_id".
                ArrayList<SelectableItem> banks = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");

                        SelectableItem item = new SelectableItem(id, name);
                        banks.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter gets the local list, so the field shows only what this reply held.
                ArrayAdapter<SelectableItem> toBanksAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                toBankInput.setAdapter(toBanksAdapter);

                toBankInput.setOnItemClickListener(new MemberQueryListener(this));

                // The next response is the fund request lock.
                requestState = stateLoadFundLock;
                HashMap<String, String> data = new HashMap<>();
                // Sent with an empty body. Its reply, read in the lock branch below, leads on to
                // loadBanks, so the source banks load only after this step.
                new ApiCall(this, FundRequest.this, ApiUrls.FUND_REQUEST_LOCK, data, this, true).send();
            } else if (requestState.compareTo(stateLoadFundLock) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-numeric fund_request_lock falls back to zero rather than
                    // aborting the branch.
                    BigDecimal lock;
                    try {
                        lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception ex) {
                        lock = BigDecimal.ZERO;
                    }
                    // Drops trailing zeros and avoids exponent form: "500.00" becomes "500",
                    // "1000.50" becomes "1000.5", and a zero lock becomes "0".
                    minAmount = lock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if the reply was not valid JSON; minAmount then keeps its earlier
                // value, initially the empty string.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount));
                // Last step of the chain started in onCreate: the source banks are requested now.
                loadBanks();
            } else if (requestState.compareTo(stateSendRequest) == 0) {
                // The reply is compared as plain text with the ResponseCode names. Only success
                // closes the screen; any other text than the three handled codes shows nothing.
                if (result.equals(ResponseCode.SUCCESS.toString())) {
                    Integer resultCode = ResultCodes.SUCCESS;
                    AppUtils.showToast(this, getResources().getString(R.string.fund_request_sent_successfully));
                    finish();
                } else if (result.equals(ResponseCode.FAILURE.toString())) {
                    Integer resultCode = ResultCodes.ERROR;
                    AppUtils.showToast(this, getResources().getString(R.string.unable_to_send_fund_request));
                } else if (result.equals(ResponseCode.ALREADY_EXISTS.toString())) {
                    // The message embeds the current hint of the reference field, such as the
                    // cheque number or UPI transaction id label chosen with the payment mode.
                    String message = String.format(getResources().getString(R.string.fund_request_already_exists), transactionNumberLayout.getHint().toString().trim());
                    Integer resultCode = ResultCodes.WARNING;
                    AppUtils.showToast(this, message);
                }
            } else if (requestState.compareTo(stateLoadPaymentLimits) == 0) {
                try {
                    // Scans the limit rows and keeps the first one whose payment_mode is "6", the
                    // id the selection handler gives the UPI choice; if none matches, minAmount
                    // and maxAmount keep their earlier values.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String paymentId = jsonObject.getString("payment_mode");
                        String minAmountValue = jsonObject.getString("min_amount");
                        String maxAmountValue = jsonObject.getString("max_amount");

                        if (paymentId.equals(String.valueOf(6))) {
                            minAmount = minAmountValue;
                            maxAmount = maxAmountValue;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Helper text shows both bounds on two lines, then source banks load as in the
                // lock branch.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount) + "\n" + getResources().getString(R.string.inst_6, maxAmount));
                loadBanks();
            }
        }
    }

    /**
     * Click handler for the send button. Checks run top to bottom and only the first failure is
     * reported, by toast for pickers and date, or as a field error with focus for typed fields.
     */
    public void onSendRequestClick(View view) {
        String strAmount = InputUtils.getInputValue(amountInput);
        String paymentMode = paymentModeIdText.getText().toString().trim();

        Double amount;
        // Unparsable text becomes 0.0, which the "please enter amount" check below rejects; for
        // example "abc" gives 0.0 and fails the greater-than-zero test.
        try { amount = Double.parseDouble(strAmount); } catch (Exception e) { amount = 0.0; }

        Double minAmountValue;
        // With minAmount "" this gives 0.0, so any positive amount passes the minimum check.
        try { minAmountValue = Double.parseDouble(minAmount); } catch (Exception e) { minAmountValue = 0.0; }

        try { Double.parseDouble(maxAmount); } catch (Exception e) { }

        Boolean isValidate = false;
        // An id of "0" means nothing is selected; the payment-mode handler writes "0" for an
        // unknown choice.
        if (InputUtils.textEquals(fromBankIdText, "0")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_from_bank));
        } else if(!SelectableItem.containsItem(InputUtils.getTextValue(fromBankIdText), InputUtils.getTextValue(fromBankInput), banks)) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_from_bank));
        } else if (InputUtils.textEquals(toBankIdText, "0")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_to_bank));
        } else if (InputUtils.textEquals(paymentDateInput, "")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_payment_date));
        } else if (InputUtils.textEquals(paymentModeIdText, "0")) {
            Integer resultCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_payment_mode));
        } else if (InputUtils.textEquals(transactionNumberInput, "")) {
            // The error text depends on the mode id; a mode with no entry of its own, including
            // "0", gets the generic transaction-number message.
            transactionNumberInput.requestFocus();
            if (paymentMode.equals(String.valueOf(2)))
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_cheque_number));
            else if (paymentMode.equals(String.valueOf(3))||paymentMode.equals(String.valueOf(4)))
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            else if (paymentMode.equals(String.valueOf(5)))
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_imps_reference_number));
            else if (paymentMode.equals(String.valueOf(6))||
                    paymentMode.equals(String.valueOf(8)) ||
                    paymentMode.equals(String.valueOf(9)) ||
                    paymentMode.equals(String.valueOf(10)) ||
                    paymentMode.equals(String.valueOf(11)))
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_upi_transaction_id));
            else if (paymentMode.equals(String.valueOf(7)))
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_payment_reference_number));
            else if(paymentMode.equals(String.valueOf(12)))
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
            else
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
        } else if (paymentMode.equals(String.valueOf(5)) && InputUtils.getTextLength(transactionNumberInput) != 12) {
            // Modes 5 (IMPS) and 6 (UPI) need InputUtils.a of the field to equal 12. The selection
            // handler also caps these modes at 12 characters.
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_imps_reference_number));
            transactionNumberInput.requestFocus();
        } else if (paymentMode.equals(String.valueOf(6)) && InputUtils.getTextLength(transactionNumberInput) != 12) {
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_upi_transaction_id));
            transactionNumberInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minAmountValue) < 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        }
        else if (InputUtils.textEquals(remarkInput, "")) {
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else
            isValidate = true;

        // Builds the request body only after every check passed; the keys are those the server
        // reads.
        if (isValidate) {
            HashMap<String, String> data = new HashMap<>();
            InputUtils.putText(fromBankIdText, data, "from_bank");
            InputUtils.putText(toBankIdText, data, "to_bank");
            InputUtils.putText(amountInput, data, "amount");
            InputUtils.putText(paymentModeIdText, data, "payment_mode");
            // The reference number is trimmed and encoded with AppUtils.encode; for cash it is the
            // generated CASH value.
            data.put("utr_number", AppUtils.encode(transactionNumberInput.getText().toString().trim()));

            String paymentDate = "";
            try {
                // Turns the picker's day/month/year text into year-month-day. On a parse failure
                // the error is only printed and an empty date is sent.
                paymentDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            data.put("payment_date", AppUtils.encode(paymentDate));
            InputUtils.putText(remarkInput, data, "remark");
            if (isDmtRequest)
                data.put("fund_request_type", AppUtils.encode("2"));

            // Set before sending so onResult reads the reply as the send result.
            requestState = stateSendRequest;
            new ApiCall(this, FundRequest.this, ApiUrls.SEND_REQUEST, data, this, true).send();
        }
    }

    /**
     * Sets the source-bank state and asks for the list; called at the end of the loading chain and
     * after AddBank returns.
     */
    public final void loadBanks() {
        requestState = stateLoadFromBanks;
        new ApiCall(this, FundRequest.this, ApiUrls.FROM_BANKS, new HashMap<String, String>(), this, true).send();
    }

    /**
     * Only request code 1, the AddBank launch from onResult, with RESULT_OK triggers a reload; a
     * cancelled return leaves the list empty.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == RESULT_OK) {
            loadBanks();
        }
    }

    /**
     * Wires the views, pickers and payment modes, applies intent extras, then sends the first call
     * of the loading chain.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromBankIdText = findViewById(R.id.tvFromBankID);
        fromBankInput = findViewById(R.id.txtFromBank);
        paymentDateInput = findViewById(R.id.txtPaymentDate);
        transactionNumberInput = findViewById(R.id.txtTransactionNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);
        amountLayout = findViewById(R.id.ipAmount);
        sendRequestButton = findViewById(R.id.btnSendRequest);
        transactionNumberLayout = findViewById(R.id.ipTransactionNumber);
        toBankIdText = findViewById(R.id.tvToBankID);
        toBankInput = findViewById(R.id.txtToBank);
        paymentModeIdText = findViewById(R.id.tvPaymentMode);
        paymentModeInput = findViewById(R.id.txtPaymentMode);

        // Clicking opens the full dropdown, so a bank can be picked without typing three
        // characters first.
        fromBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromBankInput.showDropDown();
            }
        });

        toBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBankInput.showDropDown();
            }
        });

        paymentModeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentModeInput.showDropDown();
            }
        });

        // Opens a date picker seeded from the field's current value, or from today when the field
        // is empty.
        paymentDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                // The field text is expected in dd/MM/yyyy, the same pattern onSendRequestClick
                // parses; a failure goes to InputUtils.handleParseError.
                if(!InputUtils.textEquals(paymentDateInput, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }
                    calendar.setTime(date);
                }

                // Calendar months are zero-based, which matches what DatePickerDialog expects, so
                // the values pass through unchanged.
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                // DatePickedListener receives the chosen date; the dialog is then passed to
                // InputUtils.configureDatePicker.
                DatePickerDialog datePickerDialog = new DatePickerDialog(FundRequest.this, new DatePickedListener(FundRequest.this), mYear, mMonth, mDay);
                InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        // Order matters only for display; ids are assigned by name in the selection handler, not
        // by position.
        paymentModeNames = new ArrayList<>();
        paymentModeNames.add(getResources().getString(R.string.cash));
        paymentModeNames.add(getResources().getString(R.string.cheque));
        paymentModeNames.add(getResources().getString(R.string.neft));
        paymentModeNames.add(getResources().getString(R.string.rtgs));
        paymentModeNames.add(getResources().getString(R.string.imps));
        paymentModeNames.add(getResources().getString(R.string.upi));
        paymentModeNames.add(getResources().getString(R.string.third_party_app));
        paymentModeNames.add(getResources().getString(R.string.upi_app_payment));
        paymentModeNames.add(getResources().getString(R.string.collect_pay_request));
        paymentModeNames.add(getResources().getString(R.string.upi_payment));
        paymentModeNames.add(getResources().getString(R.string.qr));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, paymentModeNames);
        paymentModeInput.setAdapter(adapter);

        paymentModeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Names are matched against string resources. Every branch clears the old
                // reference number and either sets or clears a length filter, so a 12-character
                // cap from IMPS or UPI does not carry over to another mode.
                String name = (String) paymentModeInput.getAdapter().getItem(i);
                 if (name.equals(getResources().getString(R.string.cash))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    // Cash needs no user reference: "CASH" plus the current time in milliseconds
                    // is filled in and the field is locked, so the empty-number check passes.
                    transactionNumberInput.setText(InputUtils.newBuilder("CASH").append(System.currentTimeMillis()).toString());
                    transactionNumberInput.setEnabled(false);
                    paymentModeIdText.setText(String.valueOf(1));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (name.equals(getResources().getString(R.string.cheque))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.cheque_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(2));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    // Branches that return early keep this numeric keyboard; branches that fall
                    // through reach the last line, which switches the field back to plain text.
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (name.equals(getResources().getString(R.string.neft))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(3));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (name.equals(getResources().getString(R.string.rtgs))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(4));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (name.equals(getResources().getString(R.string.imps))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.imps_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(5));
                    // IMPS and UPI are capped at 12 characters here, and onSendRequestClick also
                    // demands exactly 12.
                    transactionNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (name.equals(getResources().getString(R.string.upi))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(6));
                    transactionNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (name.equals(getResources().getString(R.string.third_party_app))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.payment_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(7));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (name.equals(getResources().getString(R.string.upi_app_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(8));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (name.equals(getResources().getString(R.string.collect_pay_request))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(9));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (name.equals(getResources().getString(R.string.upi_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(10));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (name.equals(getResources().getString(R.string.qr))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(11));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                }  else if (name.equals(getResources().getString(R.string.payment_gateway))) {
                    // Sets mode id 12 and falls through to plain-text input.
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText(String.valueOf(12));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else {
                    // An unrecognised name resets the id to "0" and clears the visible text, so
                    // the send check asks for a payment mode again.
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeIdText.setText("0");
                    paymentModeInput.setText("");
                    transactionNumberInput.setFilters(new InputFilter[]{});
                }
                // Reached only by cash, NEFT, RTGS, payment gateway and the unrecognised case.
                transactionNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        Intent intent = getIntent();

        // isDmtRequest stays false when the extra is absent.
        if (intent.hasExtra("isDMT"))
            isDmtRequest = intent.getBooleanExtra("isDMT", false);

        // A preset amount is shown read-only with its helper text turned off.
        if(intent.hasExtra("Amount")) {
            String strAmount = intent.getStringExtra("Amount");
            amountInput.setText(strAmount);
            amountLayout.setHelperTextEnabled(false);
            amountInput.setEnabled(false);
        }
            // This starts the loading chain: state 1, then 7, then 8.
            requestState = stateLoadToBanks;
            HashMap<String, String> data = new HashMap<>();
            new ApiCall(this, FundRequest.this, ApiUrls.TO_BANKS, data, this, true).send();
            ViewUtils.applyClickEffect(sendRequestButton, paymentDateInput);
    }


    /**
     * Up navigation acts like the back button before the default handling runs.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
