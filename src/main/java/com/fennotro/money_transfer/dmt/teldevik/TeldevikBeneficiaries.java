/*
 * Shows the remitter's saved beneficiaries, fetched by mobile number, and lets the user search,
 * add, verify, delete or pick one for a transfer. onCreate fills the sender header from the intent
 * extras and then calls loadBeneficiaries, whose reply the activity handles in onResult by
 * rebuilding the beneficiaries list and a new BeneficiaryAdapter. The search box filters that list
 * by name without another request. Add and verify screens start with request code 1111, and a
 * RESULT_OK from either reloads the list; delete replies go to the adapter, which reloads on
 * success.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import app.request.RequestConfig;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.util.InputUtils;


public class TeldevikBeneficiaries extends AppCompatActivity implements ApiResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public TextView senderNameView, mobileNumberView, limitView;
    public RelativeLayout emptyView;
    /**
     * Full list from the last successful reply; search filters a copy and never changes it.
     */
    public ArrayList<TeldevikBeneficiary> beneficiaries = new ArrayList<>();

    public static final int DEFAULT = 0;

    /**
     * Posts the mobile number shown in the header, so the header must be filled before calling;
     * the reply goes to this activity's onResult.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encode(mobileNumberView.getText().toString().trim()));

        ApiCall apiRequest = new ApiCall(TeldevikBeneficiaries.this, TeldevikBeneficiaries.this, ApiUrls.BENEFICIARY_LIST, params, TeldevikBeneficiaries.this, true);
        apiRequest.send();
    }

    /**
     * Installs a new adapter on every call instead of updating the old one; the empty view appears
     * when the given list has no items.
     */
    public final void showBeneficiaries(ArrayList<TeldevikBeneficiary> beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(TeldevikBeneficiaries.this, beneficiaries);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Only a false isError is handled; a true isError is ignored.
        if (!isError) {
            try {
                // Expects status and message, and on status 1 a data array whose objects each
                // carry bene_id, bankid, bankname, name, accno, ifsc and verified; a missing key
                // throws into the catch below.
                JSONObject jsonObject = new JSONObject(result);
                String msgStatus = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (msgStatus.equals("1")) {
                    JSONArray beneficiaryArray = jsonObject.getJSONArray("data");

                    // A new list is started only after status 1, so a failure status leaves the
                    // previous list in place.
                    beneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaryArray.length(); i++) {
                        JSONObject object = beneficiaryArray.getJSONObject(i);

                        String beneId = object.getString("bene_id");
                        String bankId = object.getString("bankid");
                        String bankName = object.getString("bankname");
                        String name = object.getString("name");
                        String accountNumber = object.getString("accno");
                        String ifscCode = object.getString("ifsc");
                        String verified = object.getString("verified");

                        TeldevikBeneficiary beneficiary = new TeldevikBeneficiary(beneId, bankId, bankName, name, accountNumber, ifscCode, verified);
                        beneficiaries.add(beneficiary);
                    }
                    showBeneficiaries(beneficiaries);
                } else {
                    Integer status_code = ResultCodes.ERROR;
                    AppUtils.showMessage(TeldevikBeneficiaries.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(TeldevikBeneficiaries.this, "Could not load beneficiaries. Please try again.");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the request code of both the add and verify screens; any other result code
        // leaves the list unchanged.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                loadBeneficiaries();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        limitView = findViewById(R.id.tvLimit);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it for typing.
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        Intent intent = getIntent();
        if (intent.hasExtra("fname")) {
            String fName = intent.getStringExtra("fname");
            String lName = intent.getStringExtra("lname");
            String mobileNumber = intent.getStringExtra("mobile");
            String limit = intent.getStringExtra("limit");

            senderNameView.setText(fName + " " + lName);
            mobileNumberView.setText(mobileNumber);
            limitView.setText(limit);
        }

        addButton.setOnClickListener(view -> {
            Intent addBeneficiary = new Intent(TeldevikBeneficiaries.this, TeldevikAddBeneficiary.class);
            // Passes the header's mobile number on as the MobileNumber extra that
            // TeldevikAddBeneficiary reads.
            InputUtils.putTextExtra(mobileNumberView, addBeneficiary, "MobileNumber");
            startActivityForResult(addBeneficiary, 1111);
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<TeldevikBeneficiary> searchBeneficiaries;
                if (newText.length() > 0) {
                    searchBeneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        TeldevikBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(newText.toLowerCase())) {
                            searchBeneficiaries.add(beneficiary);
                        }
                    }
                } else {
                    searchBeneficiaries = beneficiaries;
                }
                showBeneficiaries(searchBeneficiaries);
                return false;
            }
        });

        loadBeneficiaries();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders one beneficiary row with select, delete and verify buttons, and also receives the
     * delete request's reply through its own onResult.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<TeldevikBeneficiary> implements ApiResponseListener {
        public Context context;
        public int layoutResID;
        /**
         * The same list object given to the ArrayAdapter superclass; getView reads rows from it by
         * position.
         */
        public ArrayList<TeldevikBeneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<TeldevikBeneficiary> objects) {
            super(context, R.layout.teldevik_beneficiary_view, objects);
            this.context = context;
            this.layoutResID = R.layout.teldevik_beneficiary_view;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new row is inflated on every call; the passed convertView is not reused.
            convertView = layoutInflater.inflate(layoutResID, null);

            TextView benNameView = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView benIdView = convertView.findViewById(R.id.tvBeneficiaryID);
            TextView accountNumberView = convertView.findViewById(R.id.tvAccountNumber);
            TextView ifscView = convertView.findViewById(R.id.tvIFSCCode);
            TextView bankView = convertView.findViewById(R.id.tvBank);

            Button selectButton = convertView.findViewById(R.id.btnSelect);
            Button deleteButton = convertView.findViewById(R.id.btnDelete);
            Button verifyButton = convertView.findViewById(R.id.btnVerify);

            TeldevikBeneficiary beneficiary = items.get(position);

            benNameView.setText(beneficiary.getName());
            benIdView.setText(beneficiary.getBene_id());
            accountNumberView.setText(beneficiary.getAccno());
            ifscView.setText(beneficiary.getIfsc());
            bankView.setText(beneficiary.getBankname());
            // Verify is hidden only when verified is exactly "1".
            if (beneficiary.getVerified().equals("1")) {
                verifyButton.setVisibility(View.GONE);
            } else {
                verifyButton.setVisibility(View.VISIBLE);
            }

            // Select opens the transfer screen with this beneficiary and the remitter mobile; it
            // is a plain start, so no result comes back here.
            selectButton.setOnClickListener(view -> {
                Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikMoneyTransfer.class);
                // The beneficiary object goes into the intent extra, so TeldevikBeneficiary must
                // be Serializable or Parcelable.
                intent.putExtra("Beneficiary", beneficiary);
                InputUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                startActivity(intent);
            });

            deleteButton.setOnClickListener(view -> {
                AppCompatActivity activity = TeldevikBeneficiaries.this;
                String title = getResources().getString(R.string.confirmation);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);

                String buttonText = getResources().getString(R.string.delete);
                // Runs only when the user taps Delete in the dialog; it closes the dialog first,
                // then sends this row's id from benIdView with the header mobile number.
                ConfirmDialog.DialogActionListener deleteAction = dialog -> {
                    ((ConfirmDialog) dialog).dismiss();

                    HashMap<String, String> params = new HashMap<>();
                    InputUtils.putText(benIdView, params, "bene_id");
                    params.put("mobile_number", AppUtils.encode(mobileNumberView.getText().toString().trim()));

                    // The adapter, not the activity, is the listener, so the reply goes to
                    // BeneficiaryAdapter.onResult.
                    ApiCall apiRequest = new ApiCall(TeldevikBeneficiaries.this, TeldevikBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                    apiRequest.send();
                };
                RequestConfig deleteConfig = new RequestConfig(buttonText, R.drawable.ic_baseline_delete_24, deleteAction);

                // buttonText is reused for the cancel label after deleteConfig has been built with
                // the delete label.
                buttonText = getResources().getString(R.string.cancel);
                RequestConfig cancelConfig = new RequestConfig(buttonText, R.drawable.ic_baseline_close_24, new DismissDialogListener());

                new ConfirmDialog(activity, title, message, false, deleteConfig, cancelConfig).show();
            });

            // Verify uses request code 1111, so a RESULT_OK from the verify screen reloads the
            // list.
            verifyButton.setOnClickListener(view -> {
                Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikVerifyBeneficiary.class);
                intent.putExtra("Beneficiary", beneficiary);
                InputUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                startActivityForResult(intent, 1111);
            });

            ViewUtils.applyClickEffect(selectButton, deleteButton, verifyButton);
            return convertView;
        }

        @Override
        public void onResult(String result, boolean isError) {
            if (!isError) {
                try {
                    JSONObject object = new JSONObject(result);
                    String msgStatus = object.getString("status");
                    String message = object.getString("message");

                    if (msgStatus.equals("1")) {
                        Integer status_code = ResultCodes.SUCCESS;
                        AppUtils.showMessage(context, message);
                        loadBeneficiaries();
                    } else {
                        Integer status_code = ResultCodes.ERROR;
                        AppUtils.showMessage(context, message);
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON, or lacks status or message, shows a fixed
                    // message and leaves the list as it is.
                    e.printStackTrace();
                    AppUtils.showMessage(context, "Could not confirm the deletion. Please refresh the list.");
                }
            }
        }
    }
}
