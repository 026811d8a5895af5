/*
 * Lists the customer's saved bank accounts and opens AddBank to add or edit one. loadBanks
 * requests the customer-banks endpoint. onResult parses the JSON array into CustomerBank objects
 * and binds them through CustomerBankAdapter, whose edit button hands its record to AddBank. Add
 * and edit both launch with request code 1111, and onActivityResult reloads the list, this time
 * with a loader, when AddBank returns RESULT_OK.
 */
package com.fennotro.other_services;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.TransactionTypeCodes;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.CustomerBank;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;

public class CustomerBanks extends AppCompatActivity implements ApiResponseListener {

    public ListView bankListView;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_banks);

        getSupportActionBar().setTitle(R.string.banks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankListView = findViewById(R.id.lvBanks);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        addButton.setOnClickListener(v->{
            // Launches AddBank with no extras, so it opens in add mode; 1111 is the code that
            // onActivityResult waits for.
            Intent intent1 = new Intent(CustomerBanks.this, AddBank.class);
            startActivityForResult(intent1,1111);
        });

        // The shimmer stands in for the list until the first reply arrives.
        bankListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        loadBanks(false);

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * showLoader is false on the first load, where the shimmer already covers the wait, and true
     * for reloads after AddBank.
     */
    public final void loadBanks(Boolean showLoader){
        new ApiCall(this, this, ApiUrls.CUSTOMER_BANKS,
                new HashMap<>(), this,showLoader).send();
    }

    public final class CustomerBankAdapter extends ArrayAdapter<CustomerBank> {

        public Context context;
        public int layoutId;
        public ArrayList<CustomerBank> items;

        public CustomerBankAdapter(Context context, ArrayList<CustomerBank> items) {
            super(context, R.layout.bank_view, items);
            this.context = context;
            this.layoutId = R.layout.bank_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on each call; convertView is not reused.
            convertView = LayoutInflater.from(this.context).inflate(layoutId, null);

            TextView accountHolderName = (TextView) convertView.findViewById(R.id.tvAccountHolderName);
            TextView bank = (TextView) convertView.findViewById(R.id.tvBank);
            TextView accountType = (TextView) convertView.findViewById(R.id.tvAccountType);
            TextView accountNo = (TextView) convertView.findViewById(R.id.tvAccountNumber);
            TextView ifsc = (TextView) convertView.findViewById(R.id.tvIFSCCode);
            TextView branch = (TextView) convertView.findViewById(R.id.tvBranch);
            TextView mobileNumber = (TextView) convertView.findViewById(R.id.tvMobileNumber);
            Button btnEdit = (Button) convertView.findViewById(R.id.btnEdit);

            CustomerBank adp = items.get(position);
            accountHolderName.setText(adp.getAc_holder_name());
            bank.setText(adp.getBank_name());

            if (adp.getAc_type().equals(TransactionTypeCodes.CREDIT.toString())) {
                accountType.setText(R.string.saving);
            }else if (adp.getAc_type().equals(TransactionTypeCodes.DEBIT.toString())) {
                accountType.setText(R.string.current);
            }else {
                // Unknown codes clear the field explicitly rather than keep the layout's text.
                accountType.setText("");
            }

            accountNo.setText(adp.getAc_number());
            ifsc.setText(adp.getIfsc());
            branch.setText(adp.getBranch());
            mobileNumber.setText(adp.getMobile_number());

            btnEdit.setOnClickListener(v->{
                Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                // AddBank enters edit mode only when both the Bank and isEdit extras are present,
                // so both are put here; the record travels as a Serializable.
                intent.putExtra("Bank", adp);
                intent.putExtra("isEdit", true);
                startActivityForResult(intent, 1111);
            });
            ViewUtils.applyClickEffect(btnEdit);
            return convertView;
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        bankListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError){
            ArrayList<CustomerBank> bankList =new ArrayList<>();
            // A parse failure is caught after the earlier rows were added, so the rows parsed up
            // to that point are still bound and shown.
            try {
                JSONArray jsonarray = new JSONArray(result);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    String id = jsonobject.getString("id");
                    String account_number = jsonobject.getString("ac_holder_name");
                    String bank_id = jsonobject.getString("bank_id");
                    String bank_name = jsonobject.getString("name");
                    String account_type = jsonobject.getString("ac_type");
                    String bank_account = jsonobject.getString("account_number");
                    String ifsc_code = jsonobject.getString("ifsc");
                    String branch_name = jsonobject.getString("branch");
                    String mobile_number = jsonobject.getString("mobile_number");

                    // Values reach the CustomerBank constructor by position: account_number
                    // carries ac_holder_name and bank_account carries account_number.
                    bankList.add(new CustomerBank(id, account_number,bank_id,bank_name,account_type,bank_account, ifsc_code, branch_name,mobile_number));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            CustomerBankAdapter customerBankAdapter = new CustomerBankAdapter(this, bankList);
            bankListView.setAdapter(customerBankAdapter);
        }
        // Set on every reply. After an error no new adapter is bound, so a first-load error shows
        // the empty view while a failed reload keeps the previous list.
        bankListView.setEmptyView(emptyView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled AddBank returns without RESULT_OK and leaves the list as it is.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBanks(true);
        }
    }
}
