/*
 * Lists AEPS settlement beneficiaries and lets the user filter them by name, add a new one, upload
 * documents for one, or pick one to settle to. onCreate wires the search box and add button, then
 * loadBeneficiaries asks the server for the list; onResult parses the reply into the beneficiaries
 * field and showBeneficiaries binds a fresh adapter. The search filter always reads that field, so
 * it searches the last successfully loaded list. Returning from the add or upload screen with
 * RESULT_OK triggers a reload.
 */
package com.fennotro.money_transfer.aeps.teldevik;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;

public class TeldevikAEPSBeneficiaries extends AppCompatActivity implements ApiResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addFab;
    public RelativeLayout emptyView;
    /**
     * The unfiltered list from the last successful load; filtering builds new lists from it and
     * leaves it unchanged.
     */
    public ArrayList<TeldevikAEPSBeneficiary> beneficiaries = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsbeneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addFab = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the collapsed search view expands it so the user can type at
                // once.
                searchView.onActionViewExpanded();
            }
        });

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSAddBeneficiary.class);
                // Request code 1234 is also used for the upload-documents screen; onActivityResult
                // reloads the list for either one when it returns RESULT_OK.
                startActivityForResult(intent, 1234);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; the list
                // already updates on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Matches are case-insensitive substrings of the name: a query of "ram" keeps "Ram
                // Kumar" and "Sriram"; clearing the query shows the full list again.
                if (s.length() > 0) {
                    ArrayList<TeldevikAEPSBeneficiary> filterList = new ArrayList<TeldevikAEPSBeneficiary>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        TeldevikAEPSBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(s.toLowerCase())) {
                            filterList.add(beneficiary);
                        }
                    }
                    showBeneficiaries(filterList);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });

        loadBeneficiaries();
    }

    /**
     * Sends an empty parameter map; the reply arrives in onResult.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> beneficiaryParams = new HashMap<>();

        new ApiCall(this, this, ApiUrls.TELDEVIK_AEPS_BENEFICIARIES, beneficiaryParams,
                this, true).send();
    }

    /**
     * Builds a new adapter over the given list on each call, which may be the full list or a
     * filtered copy; the empty view shows whenever that list has no items, so a search with no
     * matches shows it too.
     */
    public final void showBeneficiaries(ArrayList<TeldevikAEPSBeneficiary> beneficiaries) {
        TeldevikAEPSBeneficiaries.BeneficiaryAdapter beneficiaryAdapter = new TeldevikAEPSBeneficiaries.BeneficiaryAdapter(TeldevikAEPSBeneficiaries.this, beneficiaries);
        beneficiaryList.setAdapter(beneficiaryAdapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Replies are handled only when isError is false.
        if(!isError) {
            try {
                // A non-JSON reply, a missing data array or a missing field in any row lands in
                // the catch and shows the fallback message.
                JSONObject jsonObject = new JSONObject(result);
                String Status = jsonObject.getString("status");
                String Message = jsonObject.getString("message");
                if(Status.equals("1")) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // The list is replaced only on status "1". If a row fails to parse, the
                    // previously loaded list is kept for filtering and display.
                    ArrayList<TeldevikAEPSBeneficiary> loaded = new ArrayList<>();
                    for( int i = 0; i < data.length(); i++) {
                        JSONObject beneficiaryObject = data.getJSONObject(i);
                        String beneid = beneficiaryObject.getString("beneid");
                        String bankname = beneficiaryObject.getString("bankname");
                        String account = beneficiaryObject.getString("account");
                        String ifsc = beneficiaryObject.getString("ifsc");
                        String name = beneficiaryObject.getString("name");
                        String account_type = beneficiaryObject.getString("account_type");
                        String verified = beneficiaryObject.getString("verified");
                        String beneStatus = beneficiaryObject.getString("status");
                        String merchantcode = beneficiaryObject.getString("merchantcode");

                        TeldevikAEPSBeneficiary beneficiary = new TeldevikAEPSBeneficiary(beneid, bankname, account, ifsc, name, account_type, verified, beneStatus, merchantcode);

                        loaded.add(beneficiary);
                    }
                    beneficiaries = loaded;
                    showBeneficiaries(beneficiaries);

                } else {
                    Integer messageType = ResultCodes.ERROR;
                    // Any status other than "1" shows the server's message and leaves the current
                    // list in place.
                    AppUtils.showMessage(this, Message);
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(this, "Unable to load beneficiaries. Please try again.");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads; backing out of the add or upload screen leaves the list
        // as it is.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                loadBeneficiaries();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Adapter over one list of beneficiaries; items is the same list handed to the superclass, so
     * positions line up with its count.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<TeldevikAEPSBeneficiary> {

        public Context context;
        public int layoutResId;
        public ArrayList<TeldevikAEPSBeneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<TeldevikAEPSBeneficiary> items) {
            super(context, R.layout.teldevik_aeps_beneficiary_view, items);
            this.context = context;
            this.layoutResId = R.layout.teldevik_aeps_beneficiary_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call instead of reusing convertView, so the listeners
            // below are always attached to this row's own buttons.
            convertView = inflater.inflate(layoutResId, null);

            TextView beneficiaryName = (TextView) convertView.findViewById(R.id.tvBeneficiaryName);
            TextView bankAccountNo = (TextView) convertView.findViewById(R.id.tvAccountNumber);
            TextView ifscNo = (TextView) convertView.findViewById(R.id.tvIFSCCode);
            TextView bankName = (TextView) convertView.findViewById(R.id.tvBank);
            Button selectButton = (Button) convertView.findViewById(R.id.btnSelect);
            Button uploadDocument = (Button) convertView.findViewById(R.id.btnUploadDocuments);

            TeldevikAEPSBeneficiary beneficiary = items.get(position);

            beneficiaryName.setText(beneficiary.getName());
            bankAccountNo.setText(beneficiary.getAccount());
            ifscNo.setText(beneficiary.getIfsc());
            bankName.setText(beneficiary.getBankname());

            // Status "1" hides the upload button; any other status value shows it.
            if(beneficiary.getStatus().equals("1")) {
                uploadDocument.setVisibility(View.GONE);
            } else {
                uploadDocument.setVisibility(View.VISIBLE);
            }


            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSSettlement.class);
                    // The whole beneficiary travels as a serializable extra, which
                    // TeldevikAEPSSettlement reads back with getSerializableExtra under the same
                    // "Beneficiary" key.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            uploadDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TeldevikAEPSUploadDocuments.class);
                    // Only the beneficiary id is passed; the result comes back under request code
                    // 1234, so a RESULT_OK return reloads the list.
                    intent.putExtra("bene_id", beneficiary.getBene_id());
                    startActivityForResult(intent, 1234);
                }
            });

            ViewUtils.applyClickEffect(selectButton, uploadDocument);

            return convertView;
        }
    }

}
