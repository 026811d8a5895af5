/*
 * Lists a sender's beneficiaries together with the sender's limit usage, given the mobile number
 * and name in the launching intent. fetchBeneficiaries posts the number shown on screen, and
 * onResult turns the reply into the usage bar, the amount texts and the list. The search field
 * filters the last loaded list by name without a new request. The add button opens
 * DMTAddBeneficiary with request code 1111, and a RESULT_OK return triggers a refetch. Each row
 * can open DMTMoneyTransfer with its beneficiary or delete it, with a confirmed delete also
 * triggering a refetch.
 */
package com.fennotro.money_transfer.dmt;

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

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.Beneficiary;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class DMTBeneficiaries extends AppCompatActivity implements ApiResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public TextView senderNameView, mobileNumberView, availableView, utilizedView, limitView, countView;
    /**
     * Holds the full list from the last successful parse and is replaced as a whole, never edited;
     * search results are filtered from it.
     */
    public ArrayList<Beneficiary> beneficiaries = new ArrayList<>();
    public ProgressBar progressBar;
    public static final int DEFAULT_INDEX = 0;
    public RelativeLayout emptyView;

    /**
     * The number is read back from mobileNumberView, not kept in a field, so this must run after
     * onCreate has filled that view; the reply goes to onResult.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("mobile_number", AppUtils.encode(mobileNumberView.getText().toString().trim()));

        new ApiCall(this, this, ApiUrls.GET_BENEFICIARIES, postData, this, Boolean.TRUE).send();
    }

    /**
     * Each call builds a new adapter, so every search keystroke and every reload replaces the
     * adapter; emptyView appears when the given list is empty.
     */
    public final void showBeneficiaries(ArrayList<Beneficiary> allBeneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(DMTBeneficiaries.this, allBeneficiaries);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        availableView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it for typing.
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        Intent intent = getIntent();
        // Both extras are needed; without them no request is sent and the list stays empty.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("SenderName")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            senderNameView.setText(intent.getStringExtra("SenderName"));
            fetchBeneficiaries();
        }

        addButton.setOnClickListener(view -> {
            Intent addIntent = new Intent(DMTBeneficiaries.this,DMTAddBeneficiary.class);
            InputUtils.putTextExtra(mobileNumberView, addIntent, "MobileNumber");
            // 1111 is the request code matched in onActivityResult.
            startActivityForResult(addIntent,1111);
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<Beneficiary> tempList;
                // Matching is a case-insensitive substring test on the name, e.g. "abc" matches
                // "xABCy"; an empty query shows the full list object itself.
                if (newText.length() > 0) {
                    tempList = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        Beneficiary b = beneficiaries.get(i);
                        if (b.getBeneficiaryName().toLowerCase().contains(newText.toLowerCase())) {
                            tempList.add(b);
                        }
                    }
                } else {
                    tempList = beneficiaries;
                }
                showBeneficiaries(tempList);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // If parsing fails, the list already loaded is kept and a message is shown.
            ArrayList<Beneficiary> beneficiariesList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);

                JSONObject sender = jsonObject.getJSONObject("sender");
                String balance = sender.getString("balance");
                String limit = sender.getString("max_limit");

                BigDecimal balanceRemain, totalLimit, utilizedLimit, utilized;
                // Unparsable text falls back to zero, e.g. a balance of "abc" becomes 0.
                try {
                    balanceRemain = new BigDecimal(balance.trim());
                } catch (Exception e) {
                    balanceRemain = new BigDecimal(0);
                }
                try {
                    totalLimit = new BigDecimal(limit.trim());
                } catch (Exception e) {
                    totalLimit = new BigDecimal(0);
                }

                // Worked case: limit 25000 and balance 10000 give 15000 used, 15000/25000 = 0.6000
                // at four decimals, times 100 is 60.0000, shown as "60%". A zero limit skips the
                // division and shows 0%; a balance above the limit gives a negative value.
                utilizedLimit = totalLimit.subtract(balanceRemain);
                utilized = totalLimit.signum() == 0 ? BigDecimal.ZERO
                        : utilizedLimit.divide(totalLimit, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                // intValue drops the fraction, so 33.33 becomes 33.
                progressBar.setProgress(utilized.intValue());
                countView.setText(utilized.intValue() + "%");

                // stripTrailingZeros with toPlainString shows "1500.00" as "1500" and avoids
                // exponent notation.
                availableView.setText(balanceRemain.stripTrailingZeros().toPlainString());
                limitView.setText(totalLimit.stripTrailingZeros().toPlainString());
                utilizedView.setText(utilizedLimit.stripTrailingZeros().toPlainString());

                // The usage views are already updated by this point, so a missing key from here on
                // leaves new limit figures beside the old list.
                JSONObject beneficiaries = jsonObject.getJSONObject("beneficiary");
                JSONArray beneficiary = beneficiaries.getJSONArray("Beneficiary");
                for (int i = 0; i < beneficiary.length(); i++) {
                    JSONObject beneficiaryObject = beneficiary.getJSONObject(i);
                    String beneficiaryCode = beneficiaryObject.getString("BeneficiaryCode");
                    String beneficiaryName = beneficiaryObject.getString("BeneficiaryName");
                    String accountNumber = beneficiaryObject.getString("AccountNumber");
                    String accountType = beneficiaryObject.getString("AccountType");
                    String ifsc = beneficiaryObject.getString("IFSC");
                    // The key is "Bankname" with a lower-case n; any missing key throws and
                    // abandons the whole reload.
                    String bankName = beneficiaryObject.getString("Bankname");

                    Beneficiary b = new Beneficiary(beneficiaryCode, beneficiaryName, accountNumber, accountType, ifsc, bankName);
                    beneficiariesList.add(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, errorMessage(result, e));
                return;
            }
            beneficiaries = beneficiariesList;
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Prefers a non-empty "message" from the reply when it is valid JSON; otherwise it uses the
     * exception text, which String.valueOf turns into "null" when absent.
     */
    private String errorMessage(String result, Exception e) {
        try {
            String message = new JSONObject(result).optString("message");
            if (!message.isEmpty()) {
                return message;
            }
        } catch (Exception ignored) {
        }
        return String.valueOf(e.getMessage());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the add screen with RESULT_OK, which it sets on BENEFICIARY_ADDED,
        // reloads the list.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                fetchBeneficiaries();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An inner class, so rows can use the activity's mobileNumberView, startActivity and
     * fetchBeneficiaries; it is also the listener for delete replies.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<Beneficiary> implements ApiResponseListener {

        public Context context;
        public int layoutResId;
        /**
         * Refers to the list it was given, either the activity's full list or a filtered copy, so
         * the position maps into whichever list is shown.
         */
        public ArrayList<Beneficiary> beneficiaries;

        public BeneficiaryAdapter(Context context, ArrayList<Beneficiary> beneficiaries) {
            super(context, R.layout.beneficiary_view, beneficiaries);

            this.context = context;
            layoutResId = R.layout.beneficiary_view;
            this.beneficiaries = beneficiaries;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and convertView is ignored, so no state
            // from a recycled row carries over; the listeners capture this position's beneficiary.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView beneficiaryNameView = view.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryCodeView = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
            TextView ifscCodeView = view.findViewById(R.id.tvIFSCCode);
            TextView bankNameView = view.findViewById(R.id.tvBank);

            Button select = view.findViewById(R.id.btnSelect);
            Button delete = view.findViewById(R.id.btnDelete);

            Beneficiary beneficiary = beneficiaries.get(position);
            beneficiaryNameView.setText(beneficiary.getBeneficiaryName());
            beneficiaryCodeView.setText(beneficiary.getBeneficiaryCode());
            accountNumberView.setText(beneficiary.getAccountNumber());
            ifscCodeView.setText(beneficiary.getIFSC());
            bankNameView.setText(beneficiary.getBankname());

            select.setOnClickListener(view1 -> {
                Intent intent = new Intent(DMTBeneficiaries.this, DMTMoneyTransfer.class);
                // putExtra requires Beneficiary to be Serializable or Parcelable.
                intent.putExtra("Beneficiary", beneficiary);
                InputUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                startActivity(intent);
            });

            delete.setOnClickListener(view12 -> {
                HashMap<String, String> postData = new HashMap<>();
                InputUtils.putText(mobileNumberView, postData, "mobile_number");
                // The code is read from the row's code view text, not from the beneficiary object,
                // and is encoded alongside the mobile number.
                postData.put("code", AppUtils.encode(beneficiaryCodeView.getText().toString().trim()));

                // Passing this adapter as listener sends the reply to the adapter's onResult, not
                // the activity's.
                new ApiCall(DMTBeneficiaries.this, DMTBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, postData, this, Boolean.TRUE).send();
            });

            ViewUtils.applyClickEffect(delete, select);

            return view;
        }

        /**
         * The server message is toasted for every status; only BENEFICIARY_DELETED refetches,
         * which replaces this adapter. Parse failures are only logged.
         */
        @Override
        public final void onResult(String result, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppUtils.showToast(context, message);
                    if (status.equals(ResponseCode.BENEFICIARY_DELETED.toString())) {
                        fetchBeneficiaries();
                    } else if (status.equals(ResponseCode.BENEFICIARY_NOT_DELETED.toString())) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
