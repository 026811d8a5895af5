/*
 * Runs an electricity bill lookup screen. onCreate requests the operator list and recent
 * recharges; the user picks a provider in SelectProvider; updateFormFields then reshapes the
 * billing-unit and consumer-number inputs to fit that provider's parameter type and operator id.
 * onProceedClick validates the inputs and posts a bill fetch. onResult parses each reply according
 * to the shared requestMode field, which each ApiCall here sets just before it is sent. A fetched
 * bill, or a failed fetch, opens ElectricityBill for result 4001, and onActivityResult turns its
 * Response code into a dialog or a toast. Provider icons are downloaded one per provider by
 * ProviderIconLoader and written back into operatorList, which later feeds the intent extras, the
 * dialog image and the provider picker.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ElectricityParameterType;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.TransactionStatus2;
import app.core.ViewUtils;
import app.recharge.listeners.ElectricityCloseClickListener;
import app.recharge.listeners.ElectricityHistoryClickListener;
import app.requests.RecentRechargesRequest;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;
import app.util.InputUtils;
import java.util.List;

/*
-------------------------------------------------------------------------------
ELECTRICITY.JAVA - Electricity Bill Payment Activity
-------------------------------------------------------------------------------
This Activity:
1. Manages electricity bill payment process (operator selection, consumer number, amount)
2. Handles provider list retrieval and selection
3. Fetches bill information based on consumer number and operator
4. Processes bill payment transactions
5. Displays recent electricity bill recharge history
6. Handles different electricity providers with varying validation requirements
7. Integrates with payment processing system

Extends: AppCompatActivity; implements ApiResponseListener, RecentRechargesListener, MessageListener
-------------------------------------------------------------------------------
*/
public class Electricity extends AppCompatActivity implements ApiResponseListener, RecentRechargesListener, MessageListener {
    /* ===== VIEW COMPONENTS ===== */
    public EditText providerField, consumerNumberField, mobileNumberField; // Input fields for provider, consumer number, mobile
    /**
     * Holds the subdivision, cycle number, billing unit, account number or city, depending on the
     * type in parameterView. Its trimmed text is sent as the validator parameter of the bill
     * fetch, and it is also the fallback billing unit when the bill reply leaves that field empty.
     */
    public AutoCompleteTextView billingUnitField; // Dropdown field for billing unit/subdivision selection
    public LinearLayout billingUnitLayout, recentRechargeLayout; // Layout containers for dynamic content
    public Button proceedButton; // Button to proceed with bill payment
    /**
     * operatorIdView and parameterView are also state holders. onProceedClick, updateFormFields,
     * onResult and the icon loader read the selected operator id and parameter type back from
     * their text, so these two views must be set before any of those methods run.
     */
    public TextView operatorIdView, walletBalanceView, parameterView, billingUnitLabel, consumerNumberLabel; // Display and label views
    /* ===== PROGRAM LOGIC VARIABLES ===== */
    public static final int ZERO = 0;
    /**
     * Set to one of the three modes right before each ApiCall. onResult reads it when a reply
     * arrives, so only one request type is tracked at a time, and a reply is parsed as whatever
     * mode is current at that moment.
     */
    public Integer requestMode = 0; // Request type of the pending API call
    /**
     * These are boxed Integer values. onResult compares them through compareTo against ZERO, so
     * the test is by numeric value rather than by object identity, which == on two Integer objects
     * would check.
     */
    public final Integer MODE_OPERATORS = 1, MODE_BILL = 2, MODE_BILLING_UNITS = 3; // Request type modes for API responses
    public ArrayList<ElectricityProvider> operatorList = new ArrayList<>(); // List of electricity providers
    /**
     * Holds the city choices of the selected provider. They come from the provider-selection
     * result or from the provider matched during intent prefill. The operator parser in onResult
     * fills local lists of the same name, and only its final assignment writes this field.
     */
    public ArrayList<String> dataList = new ArrayList<>(); // Generic data list for dropdowns

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        /* ===== ACTIVITY INITIALIZATION ===== */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity); // Set content view for the activity
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar)); // Initialize and set toolbar
        getSupportActionBar().setTitle(R.string.electricity); // Set toolbar title
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* ===== VIEW INITIALIZATION ===== */
        providerField = findViewById(R.id.txtProvider); // Provider selection field
        billingUnitField = findViewById(R.id.txtBillingUnit); // Billing unit dropdown
        consumerNumberField = findViewById(R.id.txtConsumerNumber); // Consumer number input field
        mobileNumberField = findViewById(R.id.txtCustomerMobileNumber); // Customer mobile number field
        billingUnitLayout = findViewById(R.id.lvBillingUnit); // Billing unit layout container
        proceedButton = findViewById(R.id.btnProceed); // Proceed button
        operatorIdView = findViewById(R.id.txtOperatorID); // Field holding the operator ID
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout); // Recent recharges container
        parameterView = findViewById(R.id.tvElectricityParameter); // Electricity parameter display
        billingUnitLabel = findViewById(R.id.tvBillingUnit); // Billing unit label
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber); // Consumer number label

        /* ===== MOBILE NUMBER VALIDATION ===== */
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                // No action needed
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int b, int c) {
                // No action needed
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validate mobile number format
                String mobileNumber = InputUtils.getEditValue(mobileNumberField);
                // An empty field is skipped, so clearing the number shows no error. A non-empty
                // value that fails AppUtils.isValidMobile gets an error and takes focus again on
                // every keystroke until it passes.
                if (!mobileNumber.equals("")) {
                    if (!AppUtils.isValidMobile(mobileNumber)) {
                        mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                        mobileNumberField.requestFocus();
                    }
                }
            }
        });

        /* ===== INITIALIZE UI DEFAULTS ===== */
        // Hide billing unit layout by default
        billingUnitLayout.setVisibility(View.GONE);
        Boolean progress = true;

        /* ===== FETCH OPERATOR LIST ===== */
        requestMode = MODE_OPERATORS; // Set request mode to fetch operators
        // requestMode was set just above, so this reply goes to the MODE_OPERATORS branch of
        // onResult. That branch builds operatorList and, when the launching intent carries Number,
        // Provider and OperatorID, prefills the form.
        new ApiCall(Electricity.this, Electricity.this, ApiUrls.OPERATOR_LIST_URL, new HashMap<>(), Electricity.this, progress).send(); // Send API request

        /* ===== PROVIDER SELECTION ===== */
        providerField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen provider comes back to onActivityResult under request code 9876,
                // where the operator id, name, parameter type and city list are applied.
                openProviderSelection(); // Open provider selection screen
            }
        });

        // Apply touch effect to proceed button and provider field
        ViewUtils.applyClickEffect(proceedButton, providerField);

        /* ===== LOAD RECENT RECHARGES ===== */
        loadOperatorList();

        /* ===== OPERATOR ID CHANGE LISTENER ===== */
        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                // No action needed
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No action needed
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Electricity electricity = Electricity.this;
                int zero = Electricity.ZERO;
                Objects.requireNonNull(electricity);
            }
        });
    }

    @Override
    public final void onResume() {
        /* ===== REFRESH DATA ON RESUME ===== */
        super.onResume();
        // Looked up here rather than in onCreate. onMessage writes into this view, so the balance
        // text can be shown only after the first onResume has assigned it.
        walletBalanceView = findViewById(R.id.tvWalletBalance); // Initialize wallet balance view
        // Sent again on every resume, so the balance is refreshed when returning from screens such
        // as AddMoneyOptions. onMessage is the method here that places received text into
        // walletBalanceView.
        new WalletBalanceRequest(Electricity.this, Electricity.this, Electricity.this, false, 4).send(); // Refresh wallet balance
    }

    /* ===== ACTIVITY LIFECYCLE METHODS ===== */
    @Override
    public final boolean onSupportNavigateUp() {
        /* ===== BACK NAVIGATION ===== */
        onBackPressed(); // Handle back button press
        // onBackPressed has already run. The parent's result is still returned to the toolbar's up
        // handling.
        return super.onSupportNavigateUp(); // Call parent method
    }

    /**
     * Shows the text it receives unchanged in walletBalanceView. It relies on onResume having
     * assigned that view beforehand.
     */
    @Override
    public final void onMessage(String message) {
        /* ===== MESSAGE HANDLING ===== */
        walletBalanceView.setText(message); // Update wallet balance display
    }

    /**
     * Opens the add-money options. Because onResume refreshes the wallet balance, returning from
     * that screen shows the updated figure.
     */
    public void onAddMoneyClick(View view) {
        /* ===== ADD MONEY ACTION ===== */
        startActivity(new Intent(this, AddMoneyOptions.class)); // Start add money activity
    }

    /**
     * Checks the form in a fixed order. First a provider must be selected, meaning the operator id
     * is neither empty nor "0". Then the consumer number must be non-empty. After that, either the
     * billing-unit rule or the mobile rule is checked, never both. A bill fetch is sent only when
     * status ends true.
     */
    public void onProceedClick(View view) {
        /* ===== PROCEED TO BILL FETCH ===== */
        Boolean status = true; // Validation status

        /* ===== PROVIDER VALIDATION ===== */
        // Check if provider is selected
        if (!InputUtils.textEquals(operatorIdView, "") && !InputUtils.textEquals(operatorIdView, "0")) {
            Boolean proceed = true; // Flag to control proceeding

            /* ===== CONSUMER NUMBER VALIDATION ===== */
            Objects.requireNonNull(consumerNumberField.getText().toString());
            Objects.requireNonNull(operatorIdView.getText().toString());

            // Validate consumer number
            if (InputUtils.textEquals(consumerNumberField, "")) {
                proceed = false; // Stop if consumer number is empty
            }

            // Show validation error if needed
            if (!proceed) {
                // The error names the field by the current consumer-number label. For example,
                // with the K number label set by updateFormFields, the validation string is
                // formatted with that label text instead of the generic one.
                String message = getResources().getString(R.string.consumer_number_validation, InputUtils.getTextValue(consumerNumberLabel));
                consumerNumberField.setError(message);
                consumerNumberField.requestFocus();
            }

            /* ===== BILLING UNIT VALIDATION ===== */
            if (!proceed) {
                // An empty consumer number ends validation here, so billing unit and mobile errors
                // are not shown at the same time as the consumer-number error.
                status = false;
            } else {
                // Check if billing unit is required
                if (!InputUtils.textEquals(parameterView, "0") && InputUtils.textEquals(billingUnitField, "")) {
                    // Validate based on parameter type
                    status = false; // Assume validation fails until proven otherwise

                    // Entered only when the provider has a parameter type other than "0" and the
                    // billing-unit field is blank. Each recognised type sets its own error on the
                    // field. OPTIONAL resets status to true. A type matching none of these keeps
                    // status false with no message. The mobile number is not checked in this
                    // branch, so OPTIONAL with a blank billing unit goes straight to the fetch.
                    if (InputUtils.getTextValue(parameterView).equals(ElectricityParameterType.SUBDIVISION.toString())) {
                        billingUnitField.setError(getResources().getString(R.string.please_enter_subdivision));
                        billingUnitField.requestFocus();
                    } else if (InputUtils.getTextValue(parameterView).equals(ElectricityParameterType.CYCLE_NUMBER.toString())) {
                        billingUnitField.setError(getResources().getString(R.string.please_enter_cycle_number));
                        billingUnitField.requestFocus();
                    } else if (InputUtils.getTextValue(parameterView).equals(ElectricityParameterType.BILLING_UNIT.toString())) {
                        billingUnitField.setError(getResources().getString(R.string.please_enter_billing_unit));
                        billingUnitField.requestFocus();
                    } else if (InputUtils.getTextValue(parameterView).equals(ElectricityParameterType.ACCOUNT_NUMBER.toString())) {
                        billingUnitField.setError(getResources().getString(R.string.please_enter_account_number));
                        billingUnitField.requestFocus();
                    } else if (InputUtils.getTextValue(parameterView).equals(ElectricityParameterType.CITY.toString())) {
                        Integer code = ResultCodes.WARNING;
                        // CITY uses a toast instead of setError, because updateFormFields makes
                        // the field unfocusable and opens its dropdown on click.
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_city));
                    } else if (InputUtils.getTextValue(parameterView).equals(ElectricityParameterType.OPTIONAL.toString())) {
                        status = true; // Provider doesn't need billing unit
                    }
                } else {
                    /* ===== MOBILE NUMBER VALIDATION ===== */
                    // Validate mobile number
                    if (InputUtils.textEquals(mobileNumberField, "")) {
                        status = false;
                        mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
                        mobileNumberField.requestFocus();
                    } else {
                        // Validate mobile number length and format
                        if (InputUtils.getTextLength(mobileNumberField) == 10 && InputUtils.isValidMobile(mobileNumberField)) {
                            status = true; // All validations passed
                        } else {
                            status = false;
                            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileNumberField.requestFocus();
                        }
                    }
                }
            }
        } else {
            // No provider selected
            status = false;
            Integer code = ResultCodes.WARNING;
            // Without an operator id nothing else is validated, and the only feedback is this
            // toast.
            AppUtils.showToast(this, getResources().getString(R.string.please_select_provider));
        }

        /* ===== API CALL FOR BILL FETCHING ===== */
        if (status) {
            // Set request mode to bill fetch
            requestMode = MODE_BILL;
            // Operator id and consumer number go in through InputUtils.putText. Validator and
            // mobile_number are trimmed and passed through AppUtils.encode. The validator is the
            // billing-unit text, which stays empty for providers whose layout is hidden.
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(operatorIdView, params, "operator_id"); // Add operator ID to parameters
            String url = ApiUrls.BILL_FETCH_URL; // Get API URL for bill fetching
            InputUtils.putText(consumerNumberField, params, "consumer_number"); // Add consumer number
            params.put("validator", AppUtils.encode(billingUnitField.getText().toString().trim())); // Add billing unit
            params.put("mobile_number", AppUtils.encode(mobileNumberField.getText().toString().trim())); // Add mobile number
            // MODE_BILL was set just above, so onResult treats the reply as a bill. A second tap
            // before the reply sends another fetch under the same mode, and each reply opens
            // ElectricityBill.
            new ApiCall(Electricity.this, Electricity.this, url, params, Electricity.this, true).send(); // Send API request
        }
    }

    /**
     * Replies flagged as errors are ignored here without any message. Otherwise the branch is
     * chosen by requestMode as it stands when the reply arrives; a mode matching none of the three
     * branches does nothing.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        /* ===== API RESPONSE HANDLING ===== */
        if (!isError) {
            // Handle different request modes
            if (requestMode.compareTo(MODE_OPERATORS) == ZERO) {
                /* ===== HANDLE OPERATOR LIST RESPONSE ===== */
                if (!result.equals("1")) {
                    // A reply of exactly "1" is treated as no package assigned. Anything else is
                    // parsed as a JSON array of operator objects.
                    try {
                        // The list is replaced rather than cleared, so a repeated operator reply
                        // builds a fresh list instead of appending duplicates.
                        operatorList = new ArrayList<>(); // Initialize operator list
                        JSONArray array = new JSONArray(result); // Parse JSON array
                        for (int i = 0; i < array.length(); i++) {
                            // Extract operator details from JSON object
                            JSONObject object = array.getJSONObject(i);
                            String operatorId = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String imageName = object.getString("icon");
                            // validator2 holds the provider's parameter type. A literal "null"
                            // text becomes "0", which onProceedClick and updateFormFields read as
                            // needing no extra field.
                            String parameter = object.getString("validator2");
                            String data = object.getString("data");
                            if (parameter.equals("null") || parameter.equals(null)) {
                                parameter = "0"; // Default parameter if null
                            }
                            ArrayList<String> dataList = new ArrayList<>(); // Initialize data list
                            // data is a comma-separated list of dropdown choices. For example,
                            // "A,B,C" gives [A, B, C] and "A" gives [A]; an empty string or "null"
                            // in any letter case gives an empty list. Items are not trimmed, so
                            // "A, B" keeps the leading space in " B".
                            if (!data.equals("") && !data.equalsIgnoreCase("null")) {
                                if (data.contains(",")) {
                                    // Split comma-separated data
                                    String[] items = data.split(",");
                                    for (int x = 0; x < items.length; x++) {
                                        dataList.add(items[x]); // Add each item to list
                                    }
                                } else {
                                    dataList.add(data); // Add single item
                                }
                            }
                            // Create provider object and add to list
                            ElectricityProvider provider = new ElectricityProvider(operatorId, operatorName, imageName, null, parameter, dataList);
                            operatorList.add(provider);
                            // Starts one icon task per provider, after the provider is added to
                            // the list. The task's onPostExecute finds the provider in
                            // operatorList by operator id and replaces it with a copy carrying the
                            // bitmap.
                            new ProviderIconLoader().execute(new ElectricityProvider[]{provider}); // Load provider icon asynchronously
                        }

                        // Handle intent data
                        Intent intent = getIntent(); // Get intent that started activity
                        // Prefill needs all three extras and runs here, after operatorList is
                        // built, because the parameter type and city list are looked up in that
                        // list by operator id. If no provider matches, the parameter stays "0" and
                        // the city list stays empty.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            // Populate fields from intent extras
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                            providerField.setText(intent.getStringExtra("Provider"));
                            String electricityParameter = "0";
                            String operatorId = operatorIdView.getText().toString().trim();
                            for (int i = 0; i < operatorList.size(); i++) {
                                ElectricityProvider provider = operatorList.get(i);
                                if (provider.getOperator_id().equals(operatorId)) {
                                    electricityParameter = provider.getElectricity_parameter();
                                    break;
                                }
                            }
                            // parameterView must hold the type before updateFormFields runs, since
                            // that method reads it to choose the billing-unit label and behaviour.
                            parameterView.setText(electricityParameter);
                            operatorId = operatorIdView.getText().toString().trim();
                            ArrayList<String> dataList = new ArrayList<>();
                            for (int i = 0; i < operatorList.size(); i++) {
                                ElectricityProvider provider = operatorList.get(i);
                                if (provider.getOperator_id().equals(operatorId)) {
                                    dataList = provider.getData_list();
                                    break;
                                }
                            }
                            // This is the only place in the parser that writes the dataList field,
                            // so the CITY dropdown built by updateFormFields uses the matched
                            // provider's choices.
                            this.dataList = dataList;
                            updateFormFields(); // Update field visibility and labels
                            // updateFormFields clears the consumer number, so the Number extra is
                            // written only after that call.
                            consumerNumberField.setText(intent.getStringExtra("Number")); // Set consumer number
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed element stops the loop. Providers added
                        // before the failure stay in operatorList, their icon tasks keep running,
                        // and the intent prefill is skipped.
                        e.printStackTrace();
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    }
                } else {
                    // Handle API error response
                    Integer code = ResultCodes.ERROR;
                    // Reached only for the reply "1", not for a parse failure, which shows the
                    // retry toast instead.
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (requestMode.compareTo(MODE_BILL) == ZERO) {
                /* ===== HANDLE BILL FETCH RESPONSE ===== */
                if (!result.equals(ResponseCode.PROVIDER_DOWN.toString())) {
                    // A reply equal to the PROVIDER_DOWN code is checked as plain text before any
                    // JSON parsing. Any other reply must be a JSON object with a status field.
                    try {
                        JSONObject object = new JSONObject(result); // Parse JSON object
                        String status = object.getString("status"); // Get response status

                        if (status.equals(ResponseCode.SUCCESS.toString())) {
                            // Extract bill details on success
                            JSONObject billObject = object.getJSONObject("bill");

                            String consumerNumber = billObject.getString("consumer_number");
                            String billingUnit = billObject.getString("billing_unit");
                            String dueDate = billObject.getString("due_date");
                            String amount = billObject.getString("amount");
                            String name = billObject.getString("name");
                            // All six bill fields must be present. A missing one throws
                            // JSONException, no screen opens, and only the retry toast is shown.
                            String validator = billObject.getString("validator3");
                            // An empty billing_unit falls back to what the user typed. In that
                            // case ElectricityBill receives the same value that was sent as
                            // validator.
                            if (billingUnit.equals("")) {
                                billingUnit = billingUnitField.getText().toString().trim(); // Use entered billing unit if not in response
                            }

                            // Start bill details activity
                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerField.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileNumberField.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", parameterView.getText().toString().trim());
                            // The icon comes from operatorList, whose bitmaps arrive
                            // asynchronously through ProviderIconLoader. Until that task finishes
                            // for this operator, the stored entry holds a null bitmap.
                            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(operatorList, operatorIdView.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumber);
                            intent.putExtra("BillingUnit", billingUnit);
                            intent.putExtra("ConsumerName", name);
                            intent.putExtra("BillAmount", amount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Validator", validator);
                            // The whole bill object is also forwarded as JSON text, alongside the
                            // individual fields extracted above.
                            intent.putExtra("BillDetails", billObject.toString());
                            // Request code 4001 routes ElectricityBill's result to the payment
                            // branch of onActivityResult.
                            startActivityForResult(intent, 4001); // Start bill details activity
                        } else {
                            // Handle failure response
                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerField.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileNumberField.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", parameterView.getText().toString().trim());
                            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(operatorList, operatorIdView.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumberField.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitField.getText().toString().trim());
                            intent.putExtra("ConsumerName", "");
                            intent.putExtra("BillAmount", "0");
                            intent.putExtra("DueDate", "");
                            intent.putExtra("Validator", "");
                            startActivityForResult(intent, 4001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    }
                } else {
                    // Handle provider down error
                    Integer code = ResultCodes.ERROR;
                    // A provider-down reply opens nothing and leaves the form as entered, so the
                    // user can retry with the same values.
                    AppUtils.showToast(this, getResources().getString(R.string.service_provider_down));
                }
            } else if (requestMode.compareTo(MODE_BILLING_UNITS) == ZERO) {
                /* ===== HANDLE BILLING UNITS RESPONSE ===== */
                ArrayList<BillingUnitItem> billingUnitList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(result); // Parse JSON array
                    for (int i = 0; i < array.length(); i++) {
                        // Extract billing unit details from JSON object
                        JSONObject object = array.getJSONObject(i);
                        String unitCode = object.getString("bu");
                        String name = object.getString("name");
                        billingUnitList.add(new BillingUnitItem(unitCode, name)); // Add to list
                    }
                } catch (Exception e) {
                    // Handle JSON parsing error
                    e.printStackTrace();
                }
                // Attach billing unit adapter to dropdown
                ElectricityBillingUnitAdapter adapter = new ElectricityBillingUnitAdapter(this, this, billingUnitList);
                // Replaces the empty ArrayAdapter that updateFormFields installed just before this
                // request was sent.
                billingUnitField.setAdapter(adapter);
            }
        }
    }

    /**
     * Handles three request codes, each only with RESULT_OK and a non-null intent: 4001 payment
     * results from ElectricityBill, 9876 provider choices from SelectProvider, and 4002, whose
     * Response is passed to AppUtils.handleResponse. Any other result, including a cancellation,
     * does nothing beyond the parent call.
     */
    @Override
    public final void onActivityResult(int requestCode, int responseCode, Intent intent) {
        /* ===== HANDLE ACTIVITY RESULTS ===== */
        super.onActivityResult(requestCode, responseCode, intent);
        if ((requestCode == 4001) && (responseCode == RESULT_OK) && (intent != null)) {
            // Handle bill payment result
            String response = intent.getStringExtra("Response");
            String amount = intent.getStringExtra("Amount");

            // Show appropriate message based on response code
            if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseCode.BILL_PAYMENT_SUBMITTED.toString())) {
                // Only the submitted case shows a dialog. Each other listed code shows a toast,
                // and a code not listed shows nothing.
                String title = getResources().getString(R.string.bill_payment_request_submitted);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so it closes only through the OK button, whose
                // ElectricityCloseClickListener is given the dialog instance.
                alert.setCancelable(false);

                // Inflate custom layout for dialog
                LayoutInflater inflater = LayoutInflater.from(this);
                View customLayout = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = customLayout.findViewById(R.id.tvTitle);
                ImageView ivOperator = customLayout.findViewById(R.id.ivOperator);
                TextView tvNumber = customLayout.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = customLayout.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = customLayout.findViewById(R.id.tvAmount);
                Button btnOk = customLayout.findViewById(R.id.btnOk);

                tvTitle.setText(title);
                // Number, provider and icon come from the form's current state and operatorList.
                // The result intent supplies only Response and Amount.
                ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorList, operatorIdView.getText().toString()));
                tvNumber.setText(consumerNumberField.getText().toString().trim());
                tvOperatorCircle.setText(providerField.getText().toString().trim());
                // The amount text is the rupee string, a space, then the Amount extra. For
                // example, "250" is shown after the rupee string as " 250".
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                alert.setView(customLayout);

                final AlertDialog dialog = alert.create();
                // The transparent window background lets the inflated dialog_view layout supply
                // the visible shape, without the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // Attached after create() so the listener receives the built dialog instance. The
                // touch effect is applied to the same button.
                btnOk.setOnClickListener(new ElectricityCloseClickListener(Electricity.this, dialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseCode.TRY_LATER.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                Integer code = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if ((requestCode == 9876) && (responseCode == RESULT_OK) && (intent != null)) {
            // Handle provider selection result
            String operatorID = intent.getStringExtra("OperatorID");
            String operatorName = intent.getStringExtra("OperatorName");
            String electricityParameter = intent.getStringExtra("ElectricityParameter");
            // The chosen provider's city list replaces the field before updateFormFields builds
            // the CITY dropdown from it.
            dataList = intent.getStringArrayListExtra("DataList");
            operatorIdView.setText(operatorID); // Set operator ID
            providerField.setText(operatorName); // Set operator name
            parameterView.setText(electricityParameter); // Set electricity parameter
            // Called after the three views are set, since updateFormFields reads the parameter
            // type and operator id back from them.
            updateFormFields(); // Update form fields based on operator
        } else if ((requestCode == 4002) && (responseCode == RESULT_OK) && (intent != null)) {
            // Pass the returned response to the shared handler
            String response = intent.getStringExtra("Response");
            AppUtils.handleResponse(response, this, this);
        }
    }

    /**
     * First resets the billing-unit field to a focusable text input with an empty adapter and no
     * click listener. It then configures the field from the parameter type: five recognised types
     * show the layout with their own label, BILLING_UNIT also requests the unit list, CITY turns
     * the field into a dropdown over dataList, and any other value hides it. Finally the consumer
     * number is cleared and relabelled from the operator id.
     */
    public final void updateFormFields() {
        // Reset billing unit field
        billingUnitField.setText("");
        billingUnitField.setFocusableInTouchMode(true);
        billingUnitField.setFocusable(true);
        // Removes any CITY click listener left from a previously selected provider, so a
        // text-entry type does not keep opening a dropdown.
        billingUnitField.setOnClickListener(null);

        // Reset adapter to empty list
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        // The empty adapter clears suggestions left by the previous provider. For BILLING_UNIT it
        // is replaced once the unit reply is parsed.
        billingUnitField.setAdapter(adapter);

        // Update billing unit field based on parameter type
        String type = InputUtils.getTextValue(parameterView);
        if (type.equals(ElectricityParameterType.SUBDIVISION.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.subdivision);
        } else if (type.equals(ElectricityParameterType.CYCLE_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.cycle_number);
        } else if (type.equals(ElectricityParameterType.BILLING_UNIT.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.billing_unit);
            // Switches requestMode to MODE_BILLING_UNITS, so the reply is handled by that branch
            // of onResult. An operator list reply still pending at this point would be parsed as
            // billing units.
            requestMode = MODE_BILLING_UNITS;
            new ApiCall(Electricity.this, Electricity.this, ApiUrls.BILLING_UNIT_URL, new HashMap<>(), Electricity.this, true).send();
        } else if (type.equals(ElectricityParameterType.ACCOUNT_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.account_number);
        } else if (type.equals(ElectricityParameterType.CITY.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.city);

            // Set up city dropdown
            billingUnitField.setFocusable(false);
            // Not focusable, so tapping does not start text entry. The click shows all city
            // suggestions instead, and the value comes from the dropdown.
            billingUnitField.setOnClickListener(v -> billingUnitField.showDropDown());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, dataList);
            billingUnitField.setAdapter(dataAdapter);
        } else {
            // A hidden layout keeps the previous label text, which the next line still copies into
            // the hint.
            billingUnitLayout.setVisibility(View.GONE);
        }
        billingUnitField.setHint(billingUnitLabel.getText().toString().trim()); // Set hint text from label

        // Reset consumer number field and update label based on operator ID
        consumerNumberField.setText("");
        String operatorId = InputUtils.getTextValue(operatorIdView);
        // Compares the operator id with ElectricityProvider constants to pick the consumer-number
        // label. Several groups share a label, and an id matching none of them gets the generic
        // consumer-number label.
        if (operatorId.equals(ElectricityProvider.AJMER_VIDYUT) || operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT) || operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY) || operatorId.equals(ElectricityProvider.TP_AJMER)) {
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorId.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorId.equals(ElectricityProvider.MEGHALAYA_POWER) || operatorId.equals(ElectricityProvider.ASSAM_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorId.equals(ElectricityProvider.BRIHAN_MUMBAI) || operatorId.equals(ElectricityProvider.GULBARGA_ELECTRICITY) || operatorId.equals(ElectricityProvider.HUBLI_ELECTRICITY) || operatorId.equals(ElectricityProvider.NOIDA_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.BSES_RAJDHANI) || operatorId.equals(ElectricityProvider.BSES_YAMUNA)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || operatorId.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorId.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT) || operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_HARYANA) || operatorId.equals(ElectricityProvider.PUNJAB_STATE_POWER) || operatorId.equals(ElectricityProvider.DAMAN_DIU)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.INDIA_POWER_ASANSOL) || operatorId.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.MSEDCL) || operatorId.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || operatorId.equals(ElectricityProvider.ODISHA_DISCOMS) || operatorId.equals(ElectricityProvider.SNDL_NAGPUR) || operatorId.equals(ElectricityProvider.TN_ELECTRICITY) || operatorId.equals(ElectricityProvider.UP_POWER_RURAL) || operatorId.equals(ElectricityProvider.UP_POWER_URBAN)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.NORTH_BIHAR)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTH_BIHAR) || operatorId.equals(ElectricityProvider.TATA_POWER_MUMBAI) || operatorId.equals(ElectricityProvider.TATA_POWER_DDL)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTHERN_POWER_AP) || operatorId.equals(ElectricityProvider.TORRENT_POWER)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.UTTAR_HARYANA)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.WB_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            consumerNumberField.setInputType(InputType.TYPE_CLASS_TEXT); // Allow all characters
            consumerNumberField.setFilters(new InputFilter[]{}); // Remove input filters
            consumerNumberLabel.setText(R.string.consumer_number);
        }

        // Runs after the label choice for every operator, so all providers, matched or not, end
        // with plain text input and no input filters.
        consumerNumberField.setInputType(InputType.TYPE_CLASS_TEXT); // Allow all characters
        consumerNumberField.setFilters(new InputFilter[]{}); // Remove input filters
        // The hint follows the chosen label, which onProceedClick also puts into its empty-field
        // message.
        consumerNumberField.setHint(consumerNumberLabel.getText().toString().trim()); // Set hint text from label
    }

    /**
     * A raw AsyncTask. The single ElectricityProvider passed to execute is kept in the provider
     * field, so onPostExecute, on the UI thread, can rebuild it with the downloaded bitmap.
     */
    public final class ProviderIconLoader extends AsyncTask {
        public ElectricityProvider provider;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Load provider icon bitmap in background
            provider = ((ElectricityProvider[]) objects)[0];

            // Download bitmap if image name exists
            if (!provider.getImage_name().equals("")) {
                // The icon URL is IMAGE_BASE_URL followed by the icon name. An empty name skips
                // the download, and the task yields null.
                String imageURL = ApiUrls.IMAGE_BASE_URL + provider.getImage_name();

                try {
                    URL url = new URL(imageURL);
                    // Opens the stream through the Firebase Performance wrapper so the request is
                    // measured. Try-with-resources closes the stream after decoding, and any
                    // failure is printed with null returned.
                    try (InputStream stream = FirebasePerfUrlConnection.openStream(url)) {
                        return BitmapFactory.decodeStream(stream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            // The bitmap may be null when there was no icon name or the download failed. The
            // provider is rebuilt with it anyway.
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // Update provider with loaded image
            ElectricityProvider updatedProvider = new ElectricityProvider(
                    provider.getOperator_id(),
                    provider.getOperator_name(),
                    provider.getImage_name(), bitmap,
                    provider.getElectricity_parameter(),
                    provider.getData_list()
            );

            // The entry is located by operator id, not held by reference, because it is replaced
            // by a new ElectricityProvider object carrying the bitmap.
            int pos = AppUtils.getOperatorIndex(operatorList, provider.getOperator_id());
            operatorList.set(pos, updatedProvider);

            if (updatedProvider.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
                Objects.requireNonNull(Electricity.this);
            }
        }
    }

    /* ===== UI UPDATE METHODS ===== */
    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> list) {
        /* ===== DISPLAY RECENT RECHARGES ===== */
        recentRechargeLayout.removeAllViews(); // Clear existing recharge views

        // Views are cleared first, so a repeated delivery replaces the list instead of adding to
        // it. A divider goes before every row except the first, so n rows get n - 1 dividers.
        for (int i = 0; i < list.size(); i++) {
            // Add divider between recharges if needed
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            // Create and populate recharge view
            View rechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = rechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = rechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> map = list.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            String operatorImage = map.get("operator_image");
            // The operator icon is loaded from the operator_image value in the row map through
            // AppUtils.loadImage, separately from the icons in operatorList.
            AppUtils.loadImage(this, ivOperator, operatorImage);
            tvNumber.setText(map.get("number"));
            tvRechargeAmount.setText(map.get("amount"));
            tvRechargeDate.setText(map.get("date"));
            // The status is matched against TransactionStatus2 values for its colour and text. A
            // status not listed leaves tvStatus as the layout defines it, and the raw status is
            // still handed to the click listener.
            String status = map.get("status");
            // Set status text and color
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus2.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus2.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Set click listener to view recharge details
            rechargeView.setOnClickListener(new ElectricityHistoryClickListener(this, status, rechargeID));
            // The row's click listener, set just above, carries the status and recharge id. The
            // touch effect is applied to the same row view.
            ViewUtils.applyClickEffect(rechargeView); // Apply touch effect

            recentRechargeLayout.addView(rechargeView); // Add view to layout
        }
    }

    /* ===== HELPER METHODS ===== */
    public final void loadOperatorList() {
        /* ===== LOAD RECENT RECHARGES FOR SERVICE TYPE 6 ===== */
        HashMap<String, String> params = new HashMap<>();
        // Requests recent recharges for service_type "6", encoded like the other parameters.
        // showRecentRecharges is the method here that renders the rows.
        params.put("service_type", AppUtils.encode(String.valueOf(6)));
        RecentRechargesRequest thread = new RecentRechargesRequest(this, this, this, params, 2);
        thread.send();
    }

    public final void openProviderSelection() {
        /* ===== OPEN PROVIDER SELECTION ===== */
        Intent intent = new Intent(this, SelectProvider.class); // Start provider selection activity
        intent.putExtra("ServiceType", "Electricity");
        // operatorList is sent as one extra. The provider the user picks returns under code 9876
        // with its id, name, parameter type and city list.
        intent.putExtra("OperatorList", operatorList);
        startActivityForResult(intent, 9876); // Start for result with request code 9876
    }

    /**
     * Shares openProviderSelection with the provider field's click listener, so both open the same
     * picker with the same request code.
     */
    public void onChangeOperatorClick(View view) {
        /* ===== CHANGE OPERATOR ===== */
        openProviderSelection(); // Open provider selection screen
    }

    /**
     * Pairs a billing-unit code with its display name for the billing-unit dropdown, built from
     * the bu and name keys of the reply.
     */
    public final class BillingUnitItem {
        /* ===== BILLING UNIT MODEL CLASS ===== */
        public String code, name;

        public BillingUnitItem(String code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public final String toString() {
            // Converting an item to text yields only its code. For example, an item built as
            // ("101", "North") becomes "101".
            return code; // Return code when converted to string
        }
    }
}
