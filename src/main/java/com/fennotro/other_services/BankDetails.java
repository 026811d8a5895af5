/*
 * Shows the user's bank accounts as cards, each with a share button. onCreate hides the list
 * behind a shimmer and requests the bank-details endpoint. onResult removes the shimmer, parses
 * the reply's JSON array into BankInfo rows and binds them through BankListAdapter. Each row turns
 * the numeric account type into a saving or current label, builds a plain-text summary for
 * sharing, and sets a logo only for one bank name.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.TransactionTypeCodes;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;

public class BankDetails extends AppCompatActivity implements ApiResponseListener {

    public ListView bankListView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);

        getSupportActionBar().setTitle(R.string.bank_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankListView = findViewById(R.id.lvBankDetails);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        bankListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        new ApiCall(this, this, ApiUrls.BANK_DETAILS,
                new HashMap<>(), this,false).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    /**
     * One parsed account, held entirely as strings; accountType keeps the raw numeric code from
     * the reply.
     */
    public final class BankInfo {

        public String name,accountNumber,accountHolderName,accountType,branch,ifscCode;

        public BankInfo(String name, String accountNumber, String accountHolderName, String accountType, String branch, String ifscCode) {
            this.name = name;
            this.accountNumber = accountNumber;
            this.accountHolderName = accountHolderName;
            this.accountType = accountType;
            this.branch = branch;
            this.ifscCode = ifscCode;
        }
    }

    /**
     * Renders BankInfo rows from items, the same list handed to the superclass.
     */
    public final class BankListAdapter extends ArrayAdapter<BankInfo> {

        public Context context;
        public int layoutId;
        public ArrayList<BankInfo> items;

        public BankListAdapter(Context context, ArrayList<BankInfo> items) {
            super(context, R.layout.list_item_bank_details, items);
            this.context = context;
            this.layoutId = R.layout.list_item_bank_details;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is never reused, so
            // visibility changes made for one bank cannot leak into another row.
            convertView = LayoutInflater.from(this.context).inflate(layoutId, null);

            TextView bankName = convertView.findViewById(R.id.tvBankName);
            TextView accNo = convertView.findViewById(R.id.tvAccNo);
            TextView accHolder = convertView.findViewById(R.id.tvAccHolder);
            TextView accTypeLable = convertView.findViewById(R.id.tvAccTypeLabel);
            TextView accType = convertView.findViewById(R.id.tvAccType);
            TextView branchLable = convertView.findViewById(R.id.tvBranchLabel);
            TextView branch = convertView.findViewById(R.id.tvBranch);
            TextView ifscCode = convertView.findViewById(R.id.tvIFSCCode);
            ImageButton imgBtnShare = convertView.findViewById(R.id.imgBtnShare);
            ImageView bankIcon = convertView.findViewById(R.id.ivLogo);

            // Labels are rebuilt from resources with a trailing colon for every row.
            accTypeLable.setText(getResources().getString(R.string.account_type) + ":");
            branchLable.setText(getResources().getString(R.string.branch) + ":");

            BankInfo info = items.get(position);

            bankName.setText(info.name);
            accNo.setText(info.accountNumber);
            accHolder.setText(info.accountHolderName);

            // CREDIT maps to saving and DEBIT to current; any other code leaves whatever text the
            // layout gives accType.
            if (info.accountType.equals(TransactionTypeCodes.CREDIT.toString())) {
                accType.setText(R.string.saving);
            }else if (info.accountType.equals(TransactionTypeCodes.DEBIT.toString())) {
                accType.setText(R.string.current);
            }

            branch.setText(info.branch);
            ifscCode.setText(info.ifscCode);
            imgBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The account type is read from the displayed accType text, so the shared
                    // summary matches the card. Fields are joined one per line, with the bank name
                    // first.
                    String content = info.name + "\n" +
                            getResources().getString(R.string.account_holder) + ": " + info.accountHolderName + "\n" +
                            getResources().getString(R.string.account_number) + ": " + info.accountNumber + "\n" +
                            getResources().getString(R.string.ifsc_code) + ": " + info.ifscCode + "\n" +
                            getResources().getString(R.string.account_type) + ": " + accType.getText().toString().trim() + "\n" +
                            getResources().getString(R.string.branch) + ": " + info.branch;

                    // A plain-text ACTION_SEND, wrapped in a chooser titled with share_to.
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, content);
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
                }
            });
            ViewUtils.applyClickEffect(imgBtnShare);

            // Matches the name case-insensitively after trimming, and only then sets the logo,
            // keeping the layout's own visibility. Every other bank hides the logo and shows the
            // name.
            if (info.name.trim().equalsIgnoreCase("ICICI Bank")){
                bankIcon.setImageResource(R.drawable.ic_icici);
            }else {
                bankName.setVisibility(View.VISIBLE);
                bankIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // The list is swapped in on every reply; it is filled only when isError is false.
        bankListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError){
            ArrayList<BankInfo> infoList = new ArrayList<>();
            // A parse error leaves the list with no adapter, so the empty view is shown instead.
            try {
                // getString throws if any of the six keys is missing, so one bad row discards
                // every row already parsed.
                JSONArray jsonarr = new JSONArray(result);
                for (int i = 0; i < jsonarr.length(); i++) {
                    JSONObject object = jsonarr.getJSONObject(i);
                    String bankName = object.getString("name");
                    String accNo = object.getString("account_number");
                    String accHolder = object.getString("ac_holder_name");
                    String accType = object.getString("ac_type");
                    String branch = object.getString("branch");
                    String ifscCode = object.getString("ifsc");

                    infoList.add(new BankInfo(bankName, accNo, accHolder, accType,branch, ifscCode));
                }
                BankListAdapter adapter = new BankListAdapter(this, infoList);
                bankListView.setAdapter(adapter);
                // With an empty array the adapter holds nothing, and the empty view appears in
                // place of the list.
                bankListView.setEmptyView(emptyView);
            } catch (JSONException e) {
                e.printStackTrace();
                bankListView.setEmptyView(emptyView);
            }
        } else {
            bankListView.setEmptyView(emptyView);
        }
    }
}
