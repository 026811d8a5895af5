/*
 * An Android screen that lists a sender's saved beneficiaries, shows how much of the sender's
 * transfer limit is used, and lets the user pick, add, delete, enable, disable or verify a
 * beneficiary. The sender's mobile number is held in mobileNumberText, and every request reads it
 * from there. onCreate either renders limits and a list passed in as extras, or calls
 * requestBeneficiaries, whose reply reaches the activity's onResult. That method may open an OTP
 * screen, or else parse the limits and the list. Row buttons send calls whose replies go to the
 * adapter's own onResult. The adapter's actionType field tells that method which reply shape to
 * expect. onActivityResult handles the screens started here, matching them by request code.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.core.ApiUrls;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;

/**
 * The activity is itself the ApiResponseListener for the list request. Per-row actions use the
 * adapter as their listener instead, so the two onResult methods never receive each other's
 * replies.
 */
public class GPBeneficiaries extends AppCompatActivity implements ApiResponseListener {

    /**
     * Initial value of the adapter's actionType. It matches neither action, so a reply arriving
     * before any button press is ignored.
     */
    public static final int ZERO = 0;
    public TextView senderNameText, mobileNumberText, availableText, utilizedText, limitText, countText;
    public ListView listView;
    public ProgressBar progressBar;
    public SearchView searchView;
    public FloatingActionButton addButton;
    /**
     * Full, unfiltered list from the last load. The search listener filters this field, so it must
     * be replaced whenever a new list is shown. Otherwise searches would run over stale rows.
     */
    public ArrayList<GPBeneficiary> beneficiaries = new ArrayList<>();
    public RelativeLayout emptyView;

    /**
     * Shows the bank's details for a beneficiary from a verification reply. If any of the five
     * fields is missing, getString throws. The catch below swallows it and no dialog appears. It
     * is called straight from the adapter's verify reply, or from onActivityResult after the
     * verification OTP screen returns.
     */
    public final void showVerifyDialog(JSONObject response) {
        try {
            String beneficiaryName = response.getString("beneficiary_name");
            String beneficiaryAccountNumber = response.getString("beneficiary_account_no");
            String beneficiaryBankName = response.getString("beneficiary_bank_name");
            String beneficiaryIFSCCode = response.getString("beneficiary_ifsc_code");
            String beneficiaryBankCode = response.getString("beneficiary_bank_code");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the only way out is OK. That guarantees the list reload below
            // runs after every verification.
            builder.setCancelable(false);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.verify_beneficiary_dialog, null);
            TextView tvBeneficiaryName = dialogView.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryBank = dialogView.findViewById(R.id.tvBeneficiaryBank);
            TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
            TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
            Button btnOK = dialogView.findViewById(R.id.btnOK);

            tvBeneficiaryName.setText(beneficiaryName);
            // Code and name are joined with one space, e.g. bank code "XYZ" and name "Some Bank"
            // show as "XYZ Some Bank".
            tvBeneficiaryBank.setText(beneficiaryBankCode + " " + beneficiaryBankName);
            tvIFSCCode.setText(beneficiaryIFSCCode);
            tvAccountNumber.setText(beneficiaryAccountNumber);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloading after dismissal refreshes the row's verified and available-action
                    // flags from the server.
                    dialog.dismiss();

                    requestBeneficiaries();
                }
            });
            ViewUtils.applyClickEffect(btnOK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the sender's trimmed mobile number to the beneficiary list endpoint. Because this
     * activity is the listener, the reply goes to the outer onResult below. mobileNumberText must
     * already hold the number, which onCreate sets before its first call here.
     */
    public final void requestBeneficiaries() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encode(mobileNumberText.getText().toString().trim()));

        ApiCall request = new ApiCall(this, this, ApiUrls.GP_BENEFICIARIES, data, this, true);
        request.send();
    }

    /**
     * Parses the three limit strings as BigDecimal and draws the usage ring and figures. Argument
     * order is available, limit, utilized, which differs from the order the JSON fields are read
     * in onResult.
     */
    public final void showLimits(String userName, String available, String limit, String utilized){
        // Unparsable values fall back to zero
        BigDecimal avl = BigDecimal.ZERO, utlz = BigDecimal.ZERO, lmt = BigDecimal.ZERO;
        // A null string fails at trim and an empty or non-numeric one fails in the constructor.
        // Both are caught, so that figure stays zero.
        try {
            avl = new BigDecimal(available.trim());
        } catch (Exception err){}

        try {
            utlz = new BigDecimal(utilized.trim());
        } catch (Exception err){}

        try {
            lmt = new BigDecimal(limit.trim());
        } catch (Exception err){}

        // Usage percent is utilized divided by limit, cut to 4 decimal places, then times 100. For
        // example, 5000 of 25000 gives 0.2000, then 20.0000, shown as 20%. 1 of 3 gives 0.3333,
        // then 33.33, shown as 33%. A zero limit skips the division, which would otherwise throw
        // ArithmeticException, and shows 0%.
        BigDecimal percent = lmt.signum() == 0 ? BigDecimal.ZERO
                : utlz.divide(lmt, 4, RoundingMode.DOWN).multiply(new BigDecimal(100));

        // set progress bar
        progressBar.setProgress(percent.intValue());

        // set percent
        countText.setText(percent.intValue() + "%");

        // stripTrailingZeros plus toPlainString drops the decimal tail without scientific
        // notation. For example, "25000.00" is shown as "25000", not "2.5E+4".
        availableText.setText(avl.stripTrailingZeros().toPlainString());
        limitText.setText(lmt.stripTrailingZeros().toPlainString());
        utilizedText.setText(utlz.stripTrailingZeros().toPlainString());

        senderNameText.setText(userName);
    }

    /**
     * A new adapter is built on each call, including every search keystroke. The empty view
     * appears whenever the given list has no rows.
     */
    public final void showBeneficiaries(ArrayList<GPBeneficiary> beneficiaries){
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, beneficiaries);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    /**
     * Inner, non-static adapter so that row clicks can read mobileNumberText and start activities
     * on the outer screen. It is also the listener for the status and verify calls made from its
     * rows.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<GPBeneficiary> implements ApiResponseListener {

        /**
         * Shared by all rows. The last button pressed decides how the next reply is parsed.
         * Enable, disable and delete all set actionDelete, so their replies share one parsing
         * branch.
         */
        public Integer actionType = ZERO;
        public final Integer actionDelete = 1;
        public final Integer actionVerify = 2;

        public Context context;
        public int layoutResId;
        public ArrayList<GPBeneficiary> items;

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row view is inflated on each call from the layout given in the constructor.
            // Every button's visibility is therefore set explicitly in both branches below.
            View v = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvName = v.findViewById(R.id.tvBeneficiaryName);
            TextView tvBankCode = v.findViewById(R.id.tvBankCode);
            TextView tvAccountNumber = v.findViewById(R.id.tvAccountNumber);
            TextView tvIfscCode = v.findViewById(R.id.tvIFSCCode);
            TextView tvBank = v.findViewById(R.id.tvBank);
            Button btnSelect = v.findViewById(R.id.btnSelect);
            Button btnDelete = v.findViewById(R.id.btnDelete);
            TextView tvStatus = v.findViewById(R.id.tvStatus);
            Button btnEnable = v.findViewById(R.id.btnEnable);
            Button btnDisable = v.findViewById(R.id.btnDisable);
            Button btnVerify = v.findViewById(R.id.btnVerify);

            // The beneficiary is captured effectively final, so each click listener below acts on
            // its own row's entry.
            GPBeneficiary beneficiary = items.get(position);

            tvName.setText(beneficiary.getBeneficiary_name());
            tvBankCode.setText(beneficiary.getBeneficiary_bank_code());
            tvAccountNumber.setText(beneficiary.getBeneficiary_account_no());
            tvIfscCode.setText(beneficiary.getBeneficiary_ifsc_code());
            tvBank.setText(beneficiary.getBeneficiary_bank_name());

            // Each flag is compared with the string "1". Any other value, including "0" or an
            // empty string, takes the hidden or inactive branch.
            if(beneficiary.getIs_active().equals("1")){
                // Only active beneficiaries can be selected for a transfer.
                tvStatus.setText(R.string.active);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
                btnSelect.setVisibility(View.VISIBLE);
            }else{
                tvStatus.setText(R.string.inactive);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                btnSelect.setVisibility(View.GONE);
            }

            if(beneficiary.getEnable_available().equals("1")){
                btnEnable.setVisibility(View.VISIBLE);
            }else{
                btnEnable.setVisibility(View.GONE);
            }

            if(beneficiary.getDisabled_available().equals("1")){
                btnDisable.setVisibility(View.VISIBLE);
            }else{
                btnDisable.setVisibility(View.GONE);
            }

            if(beneficiary.getDelete_available().equals("1")) {
                btnDelete.setVisibility(View.VISIBLE);
            }else{
                btnDelete.setVisibility(View.GONE);
            }

            if(beneficiary.getVerification_available().equals("1")) {
                btnVerify.setVisibility(View.VISIBLE);
            }else{
                btnVerify.setVisibility(View.GONE);
            }

            // Opens the transfer screen for this beneficiary, passing the object and the sender's
            // mobile number.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GPBeneficiaries.this, GPMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("MobileNumber", mobileNumberText.getText().toString().trim());
                    startActivity(intent);
                }
            });

            // Posts type "delete" to the status endpoint. The reply returns to this adapter's
            // onResult.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before send, since onResult reads it to choose the reply parser.
                    actionType = actionDelete;

                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("mobile_number", AppUtils.encode(mobileNumberText.getText().toString().trim()));
                    postData.put("type", AppUtils.encode("delete"));
                    postData.put("beneficiary_id", AppUtils.encode(beneficiary.getBeneficiary_id()));
                    ApiCall request = new ApiCall(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, postData, BeneficiaryAdapter.this, true);
                    request.send();
                }
            });

            // Same request as delete but with type "enable". It reuses actionDelete, so its reply
            // goes through the same status-reply branch.
            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionType = actionDelete;

                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("mobile_number", AppUtils.encode(mobileNumberText.getText().toString().trim()));
                    postData.put("type", AppUtils.encode("enable"));
                    postData.put("beneficiary_id", AppUtils.encode(beneficiary.getBeneficiary_id()));
                    ApiCall request = new ApiCall(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, postData, BeneficiaryAdapter.this, true);
                    request.send();
                }
            });

            // Same as enable with type "disable", and parsed the same way.
            btnDisable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionType = actionDelete;

                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("mobile_number", AppUtils.encode(mobileNumberText.getText().toString().trim()));
                    postData.put("type", AppUtils.encode("disable"));
                    postData.put("beneficiary_id", AppUtils.encode(beneficiary.getBeneficiary_id()));
                    ApiCall request = new ApiCall(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, postData, BeneficiaryAdapter.this, true);
                    request.send();
                }
            });

            // Posts to the verify endpoint, with no type field. Setting actionVerify first routes
            // the reply to the nested-response branch.
            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionType = actionVerify;

                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("mobile_number", AppUtils.encode(mobileNumberText.getText().toString().trim()));
                    postData.put("beneficiary_id", AppUtils.encode(beneficiary.getBeneficiary_id()));
                    ApiCall request = new ApiCall(context, GPBeneficiaries.this, ApiUrls.GP_VERIFY_BENEFICIARY, postData, BeneficiaryAdapter.this, true);
                    request.send();
                }
            });

            ViewUtils.applyClickEffect(btnDelete, btnSelect, btnEnable, btnDisable);
            return v;
        }

        /**
         * The given list is kept as items, and getView indexes it by position. The same layout is
         * passed to the superclass and stored for inflation.
         */
        public BeneficiaryAdapter(@NonNull Context ctx, ArrayList<GPBeneficiary> data){
            super (ctx, R.layout.gp_beneficiary_view, data);
            context = ctx;
            layoutResId = R.layout.gp_beneficiary_view;
            items = data;
        }

        /**
         * Handles replies to the row actions. Error replies are ignored here, and any parse
         * failure is printed and dropped.
         */
        @Override
        public final void onResult(String result, boolean isError) {
            if(!isError) {
                try {
                    // Status replies carry otp_status, remarks and trans_id at the top level,
                    // unlike verify replies.
                    if(actionType.compareTo(actionDelete) == 0){
                        JSONObject responseObj = new JSONObject(result);
                        String status = responseObj.getString("status");
                        String message = responseObj.getString("message");

                        // Success is tested against ResponseCode.SUCCESS as text, and failure
                        // against ResponseCode.FAILURE. Any other status shows nothing.
                        if (status.equals(ResponseCode.SUCCESS.toString())) {
                            String otpStatus = responseObj.getString("otp_status");
                            String remarksText = responseObj.getString("remarks");
                            AppUtils.showMessage(context, remarksText);

                            // When an OTP is required, the change is confirmed on a separate
                            // screen started with isDeleteView set and request code 100.
                            // onActivityResult then reloads on OK. Without an OTP, the list is
                            // reloaded right away. startActivityForResult and requestBeneficiaries
                            // here resolve to the outer activity.
                            if (otpStatus.equals("1")) {
                                String transactionID = responseObj.getString("trans_id");

                                Intent intent = new Intent(context, GPAddBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberText.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionID);
                                intent.putExtra("isDeleteView", true);
                                startActivityForResult(intent, 100);
                            } else {
                                requestBeneficiaries();
                            }
                        } else if (status.equals(ResponseCode.FAILURE.toString())) {
                            AppUtils.showMessage(context, message);
                        }
                    }else if(actionType.compareTo(actionVerify) == 0){
                        // Verify replies nest their details under a "response" object. That same
                        // object is later handed to showVerifyDialog.
                        JSONObject responseObj = new JSONObject(result);
                        String status = responseObj.getString("status");
                        String message = responseObj.getString("message");
                        // Here status is compared with the literal "1", and "2" only shows the
                        // message. Other values do nothing.
                        if(status.equals("1")){
                            JSONObject response = responseObj.getJSONObject("response");
                            // otp_status is optional in this reply. It defaults to "0", which
                            // leads straight to the details dialog.
                            String otpStatus = "0";
                            if (response.has("otp_status")) {
                                otpStatus = response.getString("otp_status");
                            }

                            // With an OTP, the code is entered on another screen under request
                            // code 300. That screen returns the final reply as a JSON string, and
                            // onActivityResult turns it into the dialog.
                            if (otpStatus.equals("1")) {
                                String remarksText = response.getString("remarks");
                                AppUtils.showMessage(context, remarksText);

                                String transactionID = response.getString("trans_id");

                                Intent intent = new Intent(context, GPVerifyBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberText.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionID);
                                startActivityForResult(intent, 300);
                            } else {

                                // Without an OTP, the account details are already in this reply,
                                // so the dialog is shown at once.
                                AppUtils.showMessage(context, message);
                                showVerifyDialog(response);
                            }
                        }else if(status.equals("2")){
                            AppUtils.showMessage(context, message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the beneficiary list reply. Error replies leave the screen unchanged.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // The list is reset before parsing. On the OTP path, on status "2", or on any parse
            // error, an empty list is shown and search finds nothing.
            beneficiaries = new ArrayList<>();
            try {
                JSONObject responseObj = new JSONObject(result);

                String status = responseObj.getString("status");
                String message = responseObj.getString("message");

                // Status "1" continues, "2" only shows the message, and other values just show the
                // empty list.
                if (status.equals("1")) {
                    String otpStatus = responseObj.getString("otp_status");

                    // The server may ask for the sender's OTP first. That screen is started with
                    // request code 200 and returns the limits and list as extras, handled in
                    // onActivityResult.
                    if (otpStatus.equals("1")) {
                        String remarksText = responseObj.getString("remarks");
                        AppUtils.showMessage(this, remarksText);

                        String transactionID = responseObj.getString("trans_id");

                        Intent intent = new Intent(this, GPBeneficiaryVerificationCode.class);
                        intent.putExtra("MobileNumber", mobileNumberText.getText().toString().trim());
                        intent.putExtra("TransactionID", transactionID);
                        startActivityForResult(intent, 200);
                    } else {

                        // Limits come first, so a later failure in the beneficiary array still
                        // leaves the figures on screen.
                        AppUtils.showMessage(this, message);

                        String userName = responseObj.getString("user_name");
                        String available = responseObj.getString("remaining_limit");
                        String utilized = responseObj.getString("consume_limit");
                        String limit = responseObj.getString("total_limit");

                        showLimits(userName, available, limit, utilized);

                        // Each element must have all fourteen fields. One missing field throws,
                        // ends the loop, and leaves only the rows parsed so far. showBeneficiaries
                        // below still shows those rows.
                        JSONArray beneficiaryArray = responseObj.getJSONArray("beneficiary");
                        for(int i = 0; i < beneficiaryArray.length(); i++){
                            JSONObject obj = beneficiaryArray.getJSONObject(i);
                            String id = obj.getString("beneficiary_id");
                            String name = obj.getString("beneficiary_name");
                            String accountNumber = obj.getString("beneficiary_account_no");
                            String type = obj.getString("beneficiary_type");
                            String ifsc = obj.getString("beneficiary_ifsc_code");
                            String bankName = obj.getString("beneficiary_bank_name");
                            String bankCode = obj.getString("beneficiary_bank_code");
                            String isActive = obj.getString("is_active");
                            String isVerified = obj.getString("is_verified");
                            String verifiedOn = obj.getString("verified_on");
                            String verificationAvailable = obj.getString("verification_available");
                            String deleteAvailable = obj.getString("delete_available");
                            String disabledAvailable = obj.getString("disabled_available");
                            String enableAvailable = obj.getString("enable_available");

                            GPBeneficiary beneficiary = new GPBeneficiary(id, name, type, accountNumber, bankName, bankCode, ifsc, isActive, isVerified, verifiedOn, verificationAvailable, deleteAvailable, disabledAvailable, enableAvailable);
                            beneficiaries.add(beneficiary);
                        }
                    }
                } else if (status.equals("2")) {
                    AppUtils.showMessage(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block in every non-error case, so the list view always reflects
            // the current contents of beneficiaries.
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Request codes pair each launch in this file with its handling. Only RESULT_OK results are
     * acted on, and anything else, including a back press, leaves the screen as it is.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 comes from the add button. A new beneficiary means the list must be fetched again.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            requestBeneficiaries();
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // 200 is the sender OTP screen. It returns the same limit extras and list that
            // onCreate accepts, and the list is stored in beneficiaries so search works on it.
            if(data != null) {
                String userName = data.getStringExtra("user_name");
                String available = data.getStringExtra("remaining_limit");
                String limit = data.getStringExtra("total_limit");
                String utilized = data.getStringExtra("consume_limit");

                showLimits(userName, available, limit, utilized);

                ArrayList<GPBeneficiary> beneficiaryList = (ArrayList<GPBeneficiary>) data.getSerializableExtra("BeneficiaryList");
                beneficiaries = beneficiaryList;
                showBeneficiaries(beneficiaryList);
            }
        }else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // 100 is the OTP screen for a status change, after which the list is reloaded.
            requestBeneficiaries();
        }else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                // 300 is the verification OTP screen. It returns the final reply as a JSON string;
                // a malformed string is printed and no dialog is shown.
                String response = data.getStringExtra("response");

                try{
                    JSONObject responseObj = new JSONObject(response);
                    showVerifyDialog(responseObj);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The layout must be set and the views found before the intent is read, because showLimits and
     * requestBeneficiaries write to those views.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameText = findViewById(R.id.tvSenderName);
        mobileNumberText = findViewById(R.id.tvMobileNumber);
        availableText = findViewById(R.id.tvAvailable);
        utilizedText = findViewById(R.id.tvUtilized);
        limitText = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countText = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it, not only on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // Without a MobileNumber extra, nothing is loaded and the screen stays empty.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberText.setText(intent.getStringExtra("MobileNumber"));

            // All four limit extras must be present to skip the network call. Then the list passed
            // in as BeneficiaryList is shown directly and kept for search.
            if(intent.hasExtra("user_name") && intent.hasExtra("remaining_limit") && intent.hasExtra("total_limit") && intent.hasExtra("consume_limit")) {
                String userName = intent.getStringExtra("user_name");
                String available = intent.getStringExtra("remaining_limit");
                String limit = intent.getStringExtra("total_limit");
                String utilized = intent.getStringExtra("consume_limit");

                showLimits(userName, available, limit, utilized);

                ArrayList<GPBeneficiary> beneficiaryList = (ArrayList<GPBeneficiary>) intent.getSerializableExtra("BeneficiaryList");
                beneficiaries = beneficiaryList;
                showBeneficiaries(beneficiaryList);
            }else{
                requestBeneficiaries();
            }
        }

        // The add screen gets the current mobile number and returns under request code 1111.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GPBeneficiaries.this, GPAddBeneficiary.class);
                intent.putExtra("MobileNumber", mobileNumberText.getText().toString().trim());
                startActivityForResult(intent, 1111);
            }
        });

        // Filtering runs on every text change. Submitting does nothing extra.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the name over the full list. For example,
                // "ra" matches both "Ravi" and "Kumar".
                ArrayList<GPBeneficiary> filteredBeneficiaries;
                if(newText.length() > 0){
                    filteredBeneficiaries = new ArrayList<>();
                    for(int i = 0; i < beneficiaries.size(); i++){
                        GPBeneficiary beneficiary = beneficiaries.get(i);
                        if(beneficiary.getBeneficiary_name().toLowerCase().contains(newText.toLowerCase())){
                            filteredBeneficiaries.add(beneficiary);
                        }
                    }
                }else{
                    // An empty query shows the full list again.
                    filteredBeneficiaries = beneficiaries;
                }
                showBeneficiaries(filteredBeneficiaries);
                // Returning false leaves the default SearchView handling in place.
                return false;
            }
        });
    }

    /**
     * The action-bar up arrow behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
