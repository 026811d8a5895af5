/*
 * Shows a remitter's beneficiaries and transfer limits, and lets the user search, pick, add or
 * delete one. onCreate takes the remitter details and limits from the launching intent, draws the
 * limit gauge through updateLimits and requests the list with fetchBeneficiaries. The reply lands
 * in onResult, which parses it, filters it by bank or UPI mode and hands it to showBeneficiaries.
 * The beneficiaries field holds the last loaded list, and the search box filters that field. A
 * successful delete and an OK return from the add screen both end in another fetch, so the list is
 * rebuilt from a fresh reply.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.shreerecharge.R;

import device.ValueListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import remitter.RemitterCallback;
import app.core.ApiUrls;
import app.util.InputUtils;

public class INSTPayBeneficiaries extends AppCompatActivity implements RemitterCallback, ApiResponseListener, ValueListener {

    public static final int DEFAULT_INDEX = 0;
    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton addButton;
    public TextView senderNameView, mobileNumberView, availableView, utilizedView, limitView, countView;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;
    /**
     * Last loaded list, from the launching intent or a server reply; search results are built from
     * it and never written back into it.
     */
    public ArrayList<INSTPayBeneficiary> beneficiaries = new ArrayList<>();
    /**
     * Passed to the add screen; stays empty when the launching intent lacks the required extras.
     */
    public String remitterId = "";
    /**
     * bankTransferEnabled and upiTransferEnabled decide which beneficiaries onResult keeps, and
     * bank mode wins when both are true.
     */
    public Boolean bankTransferEnabled = false, upiTransferEnabled = false, loaded = false;

    /**
     * The list given to this callback is shown as it is, without the bank or UPI filter that
     * onResult applies.
     */
    @Override
    public void onApiResponse(String responseCode, String remitterId, String isVerified, String name, String mobile, String total, String consumed,
                              String remaining, ArrayList<INSTPayBeneficiary> beneficiaries, String imps, String neft) {
        // Only a REMITTER_FOUND response with isVerified "1" updates the screen; any other response
        // is ignored.
        if (responseCode.equals(ResponseCode.REMITTER_FOUND.toString())) {
            if (isVerified.equals("1")) {
                this.beneficiaries = beneficiaries;
                updateLimits(remaining, total, consumed);
                showBeneficiaries(this.beneficiaries);
            }
        }
    }

    @Override
    public void onValue(int beneficiaryLimit, Boolean upiEnabled, Double settlementLimit) {
        // beneficiaryLimit and settlementLimit are not used here; only the UPI flag is stored
        // before the list is reloaded.
        loaded = upiEnabled;
        fetchBeneficiaries();
    }

    /**
     * Binds beneficiary rows and also receives the delete request's reply, because
     * ConfirmDeleteListener passes this adapter as the listener.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<INSTPayBeneficiary> implements ApiResponseListener {

        /**
         * Written by ConfirmDeleteListener with the code being deleted, just before the delete
         * request is sent.
         */
        public String selectedCode = "";
        public Context context;
        public ArrayList<INSTPayBeneficiary> beneficiaries;
        public int layoutResource;
        // Enclosing activity, used by the delete dialog listeners
        final INSTPayBeneficiaries owner = INSTPayBeneficiaries.this;

        public BeneficiaryAdapter(Context context, ArrayList<INSTPayBeneficiary> beneficiaries) {
            super(context, R.layout.inst_pay_beneficiary_view, beneficiaries);
            this.context = context;
            this.layoutResource = R.layout.inst_pay_beneficiary_view;
            this.beneficiaries = beneficiaries;
        }

        /**
         * Inflates a new row on each call and wires its select and delete buttons to the
         * beneficiary at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResource, null);

            TextView nameView = view.findViewById(R.id.tvBeneficiaryName);
            TextView codeView = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
            TextView ifscView = view.findViewById(R.id.tvIFSCCode);
            TextView bankView = view.findViewById(R.id.tvBank);
            Button selectButton = view.findViewById(R.id.btnSelect);
            Button deleteButton = view.findViewById(R.id.btnDelete);
            TextView mobileView = view.findViewById(R.id.tvBeneficiaryMobile);
            LinearLayout bankLayout = view.findViewById(R.id.bankLayout), ifscLayout = view.findViewById(R.id.ifscLayout);
            TextView accountNumberLabel = view.findViewById(R.id.accountNumberLabel);
            TextView upiMsg = view.findViewById(R.id.tvUPIMsg);

            INSTPayBeneficiary b = beneficiaries.get(position);
            // The UPI message is hidden on every row.
            upiMsg.setVisibility(View.GONE);

            // A bank of "null" or empty marks a UPI beneficiary, so the bank and IFSC rows are
            // hidden and the account row is labelled UPI; onResult filters with the same test.
            if(b.getBank().equals("null") || b.getBank().equals("")) {
                bankLayout.setVisibility(View.GONE);
                ifscLayout.setVisibility(View.GONE);
                accountNumberLabel.setText(R.string.upi);
            }
            nameView.setText(b.getBene_name());
            codeView.setText(b.getBeneficiary_id());
            accountNumberView.setText(b.getAccount());
            ifscView.setText(b.getIfsc());
            bankView.setText(b.getBank());
            mobileView.setText(b.getBene_mobile());

            // Opens the transfer screen with this beneficiary and the remitter's mobile number,
            // leaving this list on the back stack.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(INSTPayBeneficiaries.this, INSTPayMoneyTransfer.class);
                    intent.putExtra("Beneficiary", b);
                    InputUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            // The code view is handed over so the confirm step reads the code from this very row.
            deleteButton.setOnClickListener(new DeleteClickListener(this, codeView));
            ViewUtils.applyClickEffect(deleteButton, selectButton);
            return view;
        }

        @Override
        public void onResult(String result, boolean isError) {
            // Failed requests are ignored. "1" means deleted and the list is reloaded,
            // "2" means failed, and any other value does nothing.
            if(!isError) {
                if (result.equals("1")) {
                    AppUtils.showToast(context, getResources().getString(R.string.beneficiary_deleted_successfully));
                    // The reply to this fetch reaches the activity's onResult, which builds a new
                    // adapter for the refreshed list.
                    fetchBeneficiaries();
                } else if (result.equals("2")) {
                    AppUtils.showToast(context, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }

    public INSTPayBeneficiaries() {
        bankTransferEnabled = false;
        upiTransferEnabled = false;
        loaded = false;
    }

    /**
     * Requests the list for the mobile number shown on screen, trimmed and encrypted, with the
     * activity passed as the listener so the reply reaches onResult. mobileNumberView must already
     * be found and filled, as onCreate does before calling this.
     */
    public void fetchBeneficiaries() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
        new ApiCall(INSTPayBeneficiaries.this, this, ApiUrls.FETCH_BENEFICIARIES, map, this, true).send();
    }

    /**
     * Fills the limit panel. An amount that cannot be parsed (null, empty or non-numeric) becomes
     * 0 instead of failing. Example: total "25000" and consumed "10000" give 1000000 / 25000 =
     * 40.00, so the gauge and label show 40 and 40%. Consumed "333" of "1000" gives 33.30, which
     * is shown as 33.
     */
    public void updateLimits(String rem, String total, String consumed) {
        BigDecimal r, c, t;

        try {
            r = new BigDecimal(rem.trim());
        } catch (Exception e) {
            r = new BigDecimal("0");
        }

        try {
            c = new BigDecimal(consumed.trim());
        } catch (Exception e) {
            c = new BigDecimal("0");
        }

        try {
            t = new BigDecimal(total.trim());
        } catch (Exception e) {
            t = new BigDecimal("0");
        }

        // Percentage of the limit already used; a zero limit counts as nothing used
        BigDecimal circleCount = t.signum() == 0 ? BigDecimal.ZERO
                : c.multiply(new BigDecimal(100)).divide(t, 2, RoundingMode.DOWN);
        progressBar.setProgress(circleCount.intValue());
        countView.setText(circleCount.intValue() + "%");
        // stripTrailingZeros with toPlainString shows "25000.00" as 25000 and never switches to
        // exponent form such as 2.5E+4.
        availableView.setText(r.stripTrailingZeros().toPlainString());
        limitView.setText(t.stripTrailingZeros().toPlainString());
        utilizedView.setText(c.stripTrailingZeros().toPlainString());
    }

    /**
     * A new adapter is built on every call, so the list shows exactly the list given; emptyView
     * appears when that list has no items.
     */
    public void showBeneficiaries(ArrayList<INSTPayBeneficiary> beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, beneficiaries);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Error replies change nothing. Otherwise the reply must be a JSON array of beneficiary
        // objects, and it is rebuilt into the field list.
        if (!isError) {
            try {
                beneficiaries = new ArrayList<>();
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Every one of these keys must be present. A missing key throws, and the catch
                    // clears the list.
                    String id = object.getString("id"), customer_id = object.getString("customer_id"), beneficiaryName = object.getString("bene_name"),
                            accountNo = object.getString("account_number"), ifscCode = object.getString("ifsc"), bankName = object.getString("bank"),
                            customer_mobile = object.getString("customer_mobile"), sender_mobile = object.getString("sender_mobile"),
                            status = object.getString("status");

                    // The bank value stored here is what both the mode filter below and the row
                    // layout in getView test.
                    INSTPayBeneficiary b = new INSTPayBeneficiary(id, beneficiaryName, customer_mobile, accountNo, bankName, status, ifscCode);

                    // Bank mode keeps beneficiaries that have a bank name and UPI mode keeps those
                    // without one. Bank mode is checked first, so with both flags true a
                    // beneficiary whose bank is "null" is dropped.
                    if(bankTransferEnabled) {
                        if(!b.getBank().equals("null") && !b.getBank().equals("")) {
                            beneficiaries.add(b);
                        }
                    } else if(upiTransferEnabled) {
                        if(b.getBank().equals("null") || b.getBank().equals("")) {
                            beneficiaries.add(b);
                        }
                    } else {
                        // No transfer mode set: every beneficiary is listed
                        beneficiaries.add(b);
                    }
                }

                // The field now holds only the beneficiaries the mode filter kept, so searching
                // stays within that mode.
                showBeneficiaries(beneficiaries);
            } catch (Exception e) {
                e.printStackTrace();
                // A reply that is not the list clears it, so the search never filters a stale list.
                beneficiaries = new ArrayList<>();
                showBeneficiaries(beneficiaries);
                AppUtils.showMessage(this, getResources().getString(R.string.something_went_wrong));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes reload the list on an OK result; 1111 is the code the add button
        // uses.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            fetchBeneficiaries();
        } else if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            fetchBeneficiaries();
        }
    }

    /**
     * Finds the views that updateLimits and fetchBeneficiaries write to and read from, so those
     * must not run before this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        availableView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // A tap anywhere on the search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();

        // All nine extras must be present. Otherwise no details are shown, no fetch is sent and
        // the list stays empty.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") &&
                intent.hasExtra("total") && intent.hasExtra("consumed") &&
                intent.hasExtra("remaining") && intent.hasExtra("beneficiaryList")
                && intent.hasExtra("imps") && intent.hasExtra("neft") && intent.hasExtra("remitter_id")) {
            String name = intent.getStringExtra("name"), mob = intent.getStringExtra("mobile"),
                    total = intent.getStringExtra("total"), consumed = intent.getStringExtra("consumed"),
                    rem = intent.getStringExtra("remaining");
            // This list is only a starting value; it is replaced once the fetch reply is parsed in
            // onResult.
            beneficiaries = (ArrayList<INSTPayBeneficiary>) intent.getSerializableExtra("beneficiaryList");
            String imps = intent.getStringExtra("imps"), neft = intent.getStringExtra("neft");
            remitterId = intent.getStringExtra("remitter_id");
            senderNameView.setText(name);
            mobileNumberView.setText(mob);
            updateLimits(rem, total, consumed);
            fetchBeneficiaries();

            // The mode flags are read only when both extras exist. They are set after the fetch is
            // sent, but onResult reads them when it handles the reply.
            if(intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankTransferEnabled = intent.getBooleanExtra("bank_mt", false);
                upiTransferEnabled = intent.getBooleanExtra("upi_mt", false);
            }
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(INSTPayBeneficiaries.this, INSTPayAddBeneficiary.class);
                intent.putExtra("RemitterID", remitterId);
                InputUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                intent.putExtra("bank_mt", bankTransferEnabled);
                intent.putExtra("upi_mt", upiTransferEnabled);
                // Request code 1111 makes onActivityResult reload the list when the add screen
                // returns OK.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ArrayList<INSTPayBeneficiary> beneficiaryList;
                // Case-insensitive substring match on the name, so "ram" matches "Ramesh" and
                // "Sriram". An empty query shows the whole field list again.
                if (s.length() > 0) {
                    beneficiaryList = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        INSTPayBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getBene_name().toLowerCase().contains(s.toLowerCase())) {
                            beneficiaryList.add(beneficiary);
                        }
                    }
                } else {
                    beneficiaryList = beneficiaries;
                }

                showBeneficiaries(beneficiaryList);
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
