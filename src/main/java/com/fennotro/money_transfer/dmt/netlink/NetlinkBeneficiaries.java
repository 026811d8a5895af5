/*
 * Shows a verified sender's saved beneficiaries together with the sender's transfer limits.
 * onCreate reads the sender's details from the launching intent, fills in the limit figures, and
 * then asks the server for the beneficiary list. onResult parses the reply into the beneficiaries
 * field, and showBeneficiaries binds it through a new BeneficiaryAdapter. The search box filters
 * that field by name without changing it, so clearing the query brings back the full list. Each
 * row can open the transfer screen or send a delete request; the delete reply goes to the adapter
 * and triggers a reload, and a RESULT_OK return from the add screen also reloads.
 */
package com.fennotro.money_transfer.dmt.netlink;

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
import app.core.AppUtils;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;
import com.fennotro.shreerecharge.R;

import app.request.RequestConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.InputUtils;



public class NetlinkBeneficiaries extends AppCompatActivity implements ApiResponseListener {

    public static final int DEFAULT_INDEX = 0;

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public TextView senderNameView, mobileNumberView, availableView, utilizedView, limitView, countView;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    /**
     * Set from the intent in onCreate; it is sent encoded with every fetch and passed to the add
     * screen as "SenderID".
     */
    public String senderId;

    /**
     * Holds the last full list. onResult assigns a new list rather than editing this one, and the
     * search filter always reads from this field.
     */
    public ArrayList<NetlinkBeneficiary> beneficiaries = new ArrayList<>();

    /**
     * Asks for the current sender's beneficiaries, with this activity as the response listener.
     * The mobile number comes from mobileNumberView, so the call depends on onCreate having filled
     * that view from the intent. If onCreate skipped its intent branch, senderId is still null
     * here.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        InputUtils.putText(mobileNumberView, params, "mobile_number");
        params.put("sender_id", AppUtils.encode(senderId));

        ApiCall sendOTPApiCall = new ApiCall(NetlinkBeneficiaries.this, NetlinkBeneficiaries.this, ApiUrls.GET_BENEFICIARIES, params, this, true);
        sendOTPApiCall.send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        // All of the code below, including the first fetch, runs only when all five extras are
        // present; otherwise the header keeps its layout defaults and no request is sent.
        Intent intent = getIntent();
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("sender_id") && intent.hasExtra("remaining_limit") && intent.hasExtra("consumed")) {
            String senderName = intent.getStringExtra("name");
            String senderMobile = intent.getStringExtra("mobile");
            senderId = intent.getStringExtra("sender_id");
            String remainingLimit = intent.getStringExtra("remaining_limit");
            String consumed = intent.getStringExtra("consumed");

            senderNameView.setText(senderName);
            mobileNumberView.setText(senderMobile);

            // Limit math: total = remaining + consumed, and used% = consumed / total to four
            // decimals, times 100, truncated by intValue. Example: remaining 3000 and consumed
            // 2000 give a total of 5000, then 0.4000 and 40.0000, shown as 40%. Consumed 1 of a
            // total of 3 gives 0.3333, then 33.3300, shown as 33%.
            try {

                BigDecimal availableLimit;
                // A null or non-numeric extra counts as zero instead of aborting; trim removes
                // surrounding spaces, which the BigDecimal constructor would reject.
                try {
                    availableLimit = new BigDecimal(remainingLimit.trim());
                } catch (Exception e) {
                    availableLimit = BigDecimal.ZERO;
                }

                BigDecimal consumedLimit;
                try {
                    consumedLimit = new BigDecimal(consumed.trim());
                } catch (Exception e) {
                    consumedLimit = BigDecimal.ZERO;
                }

                BigDecimal totalLimit = availableLimit.add(consumedLimit);
                // When both values are zero the total is zero, so divide throws
                // ArithmeticException and the outer catch skips every view update below.
                BigDecimal usedPercentage = consumedLimit.divide(totalLimit, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));

                progressBar.setProgress(usedPercentage.intValue());
                String count = usedPercentage.intValue() + "%";
                countView.setText(count);
                // stripTrailingZeros with toPlainString prints 1500.00 as 1500 and avoids exponent
                // forms such as 1.5E+3.
                availableView.setText(availableLimit.stripTrailingZeros().toPlainString());
                limitView.setText(totalLimit.stripTrailingZeros().toPlainString());
                utilizedView.setText(consumedLimit.stripTrailingZeros().toPlainString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Binding the still-empty list first lets emptyView show while the fetch is pending.
            showBeneficiaries(beneficiaries);
            fetchBeneficiaries();
        }

        // Request code 1111 links the add screen's result to onActivityResult, which reloads the
        // list on RESULT_OK.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkAddBeneficiary.class);
                InputUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                intent.putExtra("SenderID", senderId);
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                // Case-insensitive substring match on the name. Matches go into a temporary list,
                // so the beneficiaries field stays whole, and an empty query shows that field
                // directly.
                ArrayList<NetlinkBeneficiary> filteredBeneficiaries;
                if (searchText.length() > 0) {
                    filteredBeneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        NetlinkBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(searchText.toLowerCase())) {
                            filteredBeneficiaries.add(beneficiary);
                        }
                    }
                } else {
                    filteredBeneficiaries = beneficiaries;
                }
                showBeneficiaries(filteredBeneficiaries);
                return false;
            }
        });
    }

    /**
     * Each call replaces the list's adapter instead of updating the existing one. It also
     * reattaches emptyView, so a list with no items shows that layout.
     */
    public final void showBeneficiaries(ArrayList<NetlinkBeneficiary> beneficiaries) {
        BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(NetlinkBeneficiaries.this, beneficiaries);
        beneficiaryList.setAdapter(beneficiaryAdapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Replies flagged as errors are ignored, and the current list stays on screen.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Status "1" carries the list, and each item needs all seven keys. getString
                // throws JSONException when a key is missing; the catch then skips
                // showBeneficiaries, so the screen keeps the previous adapter even though the
                // field may already hold a partial list.
                if (status.equals("1")) {
                    JSONArray list = jsonObject.getJSONArray("list");

                    beneficiaries = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject beneficiaryObject = list.getJSONObject(i);
                        String name = beneficiaryObject.getString("name");
                        String mobile = beneficiaryObject.getString("mobile");
                        String bankName = beneficiaryObject.getString("bankName");
                        String accountNo = beneficiaryObject.getString("accountNo");
                        String ifsc = beneficiaryObject.getString("ifsc");
                        String beneId = beneficiaryObject.getString("beneficiaryID");
                        String senderID = beneficiaryObject.getString("senderID");
                        NetlinkBeneficiary beneficiary = new NetlinkBeneficiary(name, mobile, bankName, accountNo, ifsc, beneId, senderID);
                        beneficiaries.add(beneficiary);
                    }

                    showBeneficiaries(beneficiaries);

                } else {
                    String message = jsonObject.getString("message");
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(NetlinkBeneficiaries.this, message);
                    beneficiaries = new ArrayList<>();
                    showBeneficiaries(beneficiaries);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the add-beneficiary request, and only when that screen returned
        // RESULT_OK.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            fetchBeneficiaries();
        }
    }

    /**
     * Row adapter for the list. It is also the listener for delete replies, so deletions are
     * handled by its onResult rather than by the activity's.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<NetlinkBeneficiary> implements ApiResponseListener {

        public Context context;
        public int layoutResId;
        public ArrayList<NetlinkBeneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<NetlinkBeneficiary> items) {
            super(context, R.layout.netlink_beneficiary_view, items);
            this.context = context;
            this.layoutResId = R.layout.netlink_beneficiary_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is built afresh, and both button listeners capture this row's beneficiary
            // from items, the list passed to the constructor.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView nameView = view.findViewById(R.id.tvBeneficiaryName);
            TextView codeView = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountView = view.findViewById(R.id.tvAccountNumber);
            TextView ifscView = view.findViewById(R.id.tvIFSCCode);
            TextView bankView = view.findViewById(R.id.tvBank);
            Button btnSelect = view.findViewById(R.id.btnSelect);
            TextView mobileView = view.findViewById(R.id.tvBeneficiaryMobile);
            Button deleteButton = view.findViewById(R.id.btnDelete);

            NetlinkBeneficiary beneficiary = items.get(position);

            nameView.setText(beneficiary.getName());
            codeView.setText(beneficiary.getBeneficiary_id());
            accountView.setText(beneficiary.getAccount_no());
            ifscView.setText(beneficiary.getIfsc());
            bankView.setText(beneficiary.getBank_name());
            mobileView.setText(beneficiary.getMobile());

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen beneficiary object goes to the transfer screen as an extra,
                    // together with the sender's mobile number.
                    Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    InputUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppCompatActivity activity = NetlinkBeneficiaries.this;
                    String title = activity.getResources().getString(R.string.confirmation);
                    String content = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String delete = getResources().getString(R.string.delete);

                    // On confirm, the dialog closes first and then a delete request goes out with
                    // the beneficiary id and the sender's mobile. Because BeneficiaryAdapter.this
                    // is the listener, the reply reaches the adapter's onResult.
                    ConfirmDialog.DialogActionListener positiveActionListener = new ConfirmDialog.DialogActionListener() {
                        @Override
                        public void onAction(DialogHost dialogHost) {
                            ((ConfirmDialog) dialogHost).dismiss();

                            HashMap<String, String> params = new HashMap<>();
                            params.put("bene_id", AppUtils.encode(beneficiary.getBeneficiary_id()));
                            params.put("mobile_number", AppUtils.encode(mobileNumberView.getText().toString().trim()));

                            ApiCall getDeleteBeneficiaryApiCall = new ApiCall(NetlinkBeneficiaries.this, NetlinkBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                            getDeleteBeneficiaryApiCall.send();
                        }
                    };

                    RequestConfig buttonAPositive = new RequestConfig(delete, R.drawable.ic_baseline_delete_24, positiveActionListener);
                    // Cancel only closes the dialog, through the shared DismissDialogListener.
                    RequestConfig buttonB = new RequestConfig(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DismissDialogListener());
                    // The false argument is passed through to ConfirmDialog unchanged.
                    new ConfirmDialog(activity, title, content, false, buttonAPositive, buttonB).show();
                }
            });

            ViewUtils.applyClickEffect(btnSelect, deleteButton);

            return view;
        }

        @Override
        public void onResult(String result, boolean isError) {
            // On status "1" the message is shown and the list is fetched again, which replaces
            // this adapter with a new one; any other status only shows the message. A reply
            // missing status or message is logged and dropped.
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(context, message);
                        fetchBeneficiaries();
                    } else {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(context, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
