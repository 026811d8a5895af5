/*
 * Shows the current user's AEPS beneficiaries and routes each row to a transfer, edit or delete
 * action. loadBeneficiaries posts the user's mobile number. onResult rebuilds the beneficiaries
 * field from the reply and binds it through BeneficiaryAdapter, and the search box filters that
 * field by name without fetching again. The list is fetched again after onCreate, after onValue,
 * after the add or edit screen returns RESULT_OK for request 1111, and after a delete succeeds.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResultCodes;
import app.core.ViewUtils;

import app.request.RequestConfig;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.shreerecharge.R;

import device.ValueListener;



import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;

public class AEPSBeneficiaries extends AppCompatActivity implements ApiResponseListener, ValueListener {

    public static final int DEFAULT_VALUE;

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;
    /**
     * Holds the full list from the last reply. Search results are built as separate lists, so
     * clearing the search can show this full list again.
     */
    public ArrayList<AEPSBeneficiary> beneficiaries = new ArrayList<>();

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public void onValue(int value, Boolean input, Double payoutCharge) {
        loadBeneficiaries();
    }

    public final void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        String url = ApiUrls.AEPS_BENEFICIARIES;
        // The user's mobile number is the only parameter sent. The reply goes to this activity's
        // onResult because the activity itself is the listener.
        params.put("mobile_number", AppUtils.encode(AppUtils.currentUser.getMobile()));

        ApiCall apiCall = new ApiCall(this, this, url, params, this, true);
        apiCall.send();
    }

    public final void showBeneficiaries(ArrayList<AEPSBeneficiary> beneficiaries) {
        // A new adapter is built for every list or filtered result, and the empty view is shown
        // when the list has no rows.
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, beneficiaries);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_beneficiaries);

        // Display AppBar
        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                // Request code 1111 is also used by the row edit button, and onActivityResult
                // reloads the list only for this code with RESULT_OK.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String search) {
                // Filtering is a case-insensitive substring match on the beneficiary name over the
                // full list; for example, "ra" matches "Ravi" and "Kiran". An empty query shows
                // the full list again.
                if(search.length() > 0) {
                    ArrayList<AEPSBeneficiary> items = new ArrayList<>();

                    for (int i = 0; i < beneficiaries.size(); i++) {
                        AEPSBeneficiary item = beneficiaries.get(i);
                        if (item.getBeneficiary_name().toLowerCase().contains(search.toLowerCase())) {
                            items.add(item);
                        }
                    }
                    showBeneficiaries(items);
                } else {
                    showBeneficiaries(beneficiaries);
                }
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add and edit screens return RESULT_OK only after a successful save, so a cancelled
        // screen causes no reload.
        if(requestCode == 1111 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            // The field is replaced before parsing. If parsing fails partway, the rows parsed so
            // far are still shown and become the list that search filters.
            beneficiaries = new ArrayList<>();

            try {
                JSONObject object = new JSONObject(result);

                // The rows are read from the "message" key, not from a "data" key.
                JSONArray jsonArray = object.getJSONArray("message");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String beneficiaryID = jsonObject.getString("BeneficiaryCode");
                    String beneficiaryName = jsonObject.getString("BeneficiaryName");
                    String accountNumber = jsonObject.getString("AccountNumber");
                    String ifscCode = jsonObject.getString("IFSC");
                    String bankName = jsonObject.getString("Bankname");

                    // Status is read from each row, so every row keeps its own value. "1" is used
                    // when the key is absent.
                    String status = "1";
                    if(jsonObject.has("status")) {
                        status = jsonObject.getString("status");
                    }

                    // The fixed "0" is passed in the sixth position for every row. The status
                    // decides in getView whether the row shows as pending.
                    AEPSBeneficiary beneficiary = new AEPSBeneficiary(beneficiaryID, beneficiaryName, accountNumber, ifscCode, bankName, "0", status);
                    beneficiaries.add(beneficiary);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Binds each beneficiary to a row view. It is also the listener for delete replies, so a
     * delete result goes to its own onResult rather than to the activity's.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<AEPSBeneficiary> implements ApiResponseListener {

        public Context context;
        public ArrayList<AEPSBeneficiary> items;
        public int layoutId;

        public BeneficiaryAdapter(Context context, ArrayList<AEPSBeneficiary> items) {
            super(context, R.layout.aeps_beneficiary_view, items);
            this.context = context;
            this.layoutId = R.layout.aeps_beneficiary_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflate the custom layout
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            // Bind View
            TextView nameView = view.findViewById(R.id.tvBeneficiaryName);
            TextView bankView = view.findViewById(R.id.tvBank);
            TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
            TextView ifscView = view.findViewById(R.id.tvIFSCCode);
            Button transferButton = view.findViewById(R.id.btnTransfer);
            ImageView editButton = view.findViewById(R.id.btnEdit);
            ImageView deleteButton = view.findViewById(R.id.btnDelete);
            LinearLayout bankLayout = view.findViewById(R.id.bankLayout);
            TextView contactSupportView = view.findViewById(R.id.tvContactSupport);

            // Set Visibility
            contactSupportView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            // Get Beneficiary
            AEPSBeneficiary beneficiary = items.get(position);

            // Display Data
            nameView.setText(beneficiary.getBeneficiary_name());
            bankView.setText(beneficiary.getBank_name());
            accountNumberView.setText(beneficiary.getAccount_number());
            ifscView.setText(beneficiary.getIfsc_code());

            // Status "3" marks the beneficiary as pending: the transfer button is disabled and
            // turned yellow with a clock icon, and the contact-support text is shown. Any other
            // status, including the default "1", shows an enabled transfer button.
            if(beneficiary.getStatus().equals("3")) {
                transferButton.setEnabled(false);
                transferButton.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                transferButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24,0,0,0);
                transferButton.setText(R.string.pending);
                contactSupportView.setVisibility(View.VISIBLE);
            } else {
                transferButton.setEnabled(true);
                transferButton.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1));
                transferButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_forward_24,0,0,0);
                transferButton.setText(R.string.transfer);
            }

            // The listener is attached for every row, but a disabled button does not deliver
            // clicks, so pending rows cannot open the transfer screen.
            transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSFundTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("isUpdate", true);
                    startActivityForResult(intent, 1111);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = getResources().getString(R.string.confirmation);
                    String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);

                    String action = getResources().getString(R.string.delete);
                    // Confirming closes the dialog first, then posts the beneficiary's encoded id
                    // to the delete endpoint, with this adapter as the reply listener.
                    ConfirmDialog.DialogActionListener onClick = new ConfirmDialog.DialogActionListener() {
                        @Override
                        public void onAction(DialogHost fragment) {
                            ConfirmDialog dialog = (ConfirmDialog) fragment;
                            dialog.dismiss();
                            HashMap<String, String> params = new HashMap<>();
                            params.put("id", AppUtils.encode(beneficiary.getBeneficiary_id()));

                            ApiCall call = new ApiCall(context, AEPSBeneficiaries.this, ApiUrls.DELETE_AEPS_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                            call.send();
                        }
                    };
                    RequestConfig deleteConfig = new RequestConfig(action, R.drawable.ic_baseline_delete_24, onClick);
                    String action1 = getResources().getString(R.string.cancel);
                    // Cancel uses DismissAction, which only closes the dialog.
                    ConfirmDialog.DialogActionListener onClick1 = new DismissAction();
                    RequestConfig cancelConfig = new RequestConfig(action1, R.drawable.ic_baseline_close_24, onClick1);
                    new ConfirmDialog(AEPSBeneficiaries.this, title, message, false, deleteConfig, cancelConfig).show();
                }
            });

            ViewUtils.applyClickEffect(transferButton, editButton, deleteButton);

            // returns the view for the current row
            return view;
        }

        @Override
        public void onResult(String result, boolean isError) {
            if (!isError) {
                // A "1" reply shows the success message and fetches the list again. A "2" reply
                // shows a failure message, and any other reply is ignored.
                if (result.equals("1")) {
                    // Success
                    Integer messageType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(context, getResources().getString(R.string.beneficiary_deleted_successfully));
                    int value = AEPSBeneficiaries.DEFAULT_VALUE;
                    loadBeneficiaries();
                } else if(result.equals("2")) {
                    // Failed
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(context, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }
}
