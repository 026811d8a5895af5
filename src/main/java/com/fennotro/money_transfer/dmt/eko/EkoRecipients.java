/*
 * Lists the bank recipients saved for a sender and lets the user filter them by name, add a new
 * one, or pick one to send money to. onCreate reads the sender's name, mobile number and three
 * limits from the launching Intent, shows them with a usage percentage, then requests the
 * recipients from the server. onResult parses the reply into the recipients field and redraws the
 * list. The search listener filters that stored list without changing it, and each row's Select
 * button opens EkoMoneyTransfer with the chosen recipient. Coming back from EkoAddRecipient with
 * RESULT_OK triggers a fresh fetch.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.annotation.SuppressLint;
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
import androidx.appcompat.app.AppCompatActivity;

import app.core.ResultCodes;
import app.core.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class EkoRecipients extends AppCompatActivity implements ApiResponseListener {

    public SearchView searchView;
    public ListView recipientList;
    public FloatingActionButton addButton;
    public TextView senderNameText, mobileNumberText, availableText, utilizedText, limitText, countText;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    /**
     * Unfiltered recipients from the last successful reply. It starts empty and onResult replaces
     * it as a whole. Search results are built as new lists from it, so filtering never shrinks it.
     */
    public ArrayList<EkoRecipient> recipients = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_recipients);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        recipientList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameText = findViewById(R.id.tvSenderName);
        mobileNumberText = findViewById(R.id.tvMobileNumber);
        availableText = findViewById(R.id.tvAvailable);
        utilizedText = findViewById(R.id.tvUtilized);
        limitText = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countText = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // Expands the SearchView when it is tapped anywhere, so the query field opens without
        // hitting the icon exactly.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All five extras must be present. Without them the header stays blank, no adapter is set
        // and no fetch is sent.
        if (intent.hasExtra("mobile") && intent.hasExtra("used_limit") && intent.hasExtra("total_limit") && intent.hasExtra("available_limit") && intent.hasExtra("name")) {
            String mobile = intent.getStringExtra("mobile");
            String usedLimitText =  intent.getStringExtra("used_limit");
            String totalLimitText =  intent.getStringExtra("total_limit");
            String availableLimitText =  intent.getStringExtra("available_limit");
            String name =  intent.getStringExtra("name");

            senderNameText.setText(name);
            mobileNumberText.setText(mobile);
            BigDecimal available_limit, total_limit, used_limit;
            // Each limit is parsed on its own. Non-numeric text, or a null extra whose trim()
            // throws, falls back to zero, so one bad value does not stop the others from showing.
            try {
                available_limit = new BigDecimal(availableLimitText.trim());
            } catch (Exception e) {
                available_limit = BigDecimal.ZERO;
            }
            try {
                used_limit = new BigDecimal(usedLimitText.trim());
            } catch (Exception e) {
                used_limit = BigDecimal.ZERO;
            }
            try {
                total_limit = new BigDecimal(totalLimitText.trim());
            } catch (Exception e) {
                total_limit = BigDecimal.ZERO;
            }
            // Used share of the limit in percent; a missing total limit counts as 0%
            BigDecimal per = total_limit.signum() == 0
                    ? BigDecimal.ZERO
                    : used_limit.divide(total_limit, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            // Worked example: used 12500 of 50000 divides to 0.2500, times 100 is 25.0000, and
            // intValue gives 25 for both the bar and the "25%" label. Fractions are dropped, so 1
            // of 3 (0.3333) shows 33.
            progressBar.setProgress(per.intValue());
            countText.setText(per.intValue() + "%");
            // stripTrailingZeros drops padding, so "5000.00" shows as 5000. toPlainString keeps it
            // from appearing as 5E+3, which stripTrailingZeros alone would produce.
            availableText.setText(available_limit.stripTrailingZeros().toPlainString());
            limitText.setText(total_limit.stripTrailingZeros().toPlainString());
            utilizedText.setText(used_limit.stripTrailingZeros().toPlainString());
            // Binds the still-empty list first, so the empty view shows until the fetch reply
            // arrives.
            showRecipients(recipients);
            fetchRecipients();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the mobile number shown on screen. Request code 1111 is matched in
                // onActivityResult to refresh the list after an add.
                Intent intent = new Intent(EkoRecipients.this, EkoAddRecipient.class);
                InputUtils.putTextExtra(mobileNumberText, intent, "MobileNumber");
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
                ArrayList<EkoRecipient> recipients;

                // Case-insensitive substring match on the recipient name: "ram" matches both
                // "Ramesh" and "Shriram". Each keystroke builds a new adapter.
                if (s.length() > 0) {
                    recipients = new ArrayList<>();
                    for (int i = 0; i < EkoRecipients.this.recipients.size(); i++) {
                        EkoRecipient beneficiary = EkoRecipients.this.recipients.get(i);
                        if (beneficiary.getRecipient_name().toLowerCase().contains(s.toLowerCase())) {
                            recipients.add(beneficiary);
                        }
                    }
                } else {
                    // Clearing the query rebinds the stored full list itself, without copying it.
                    recipients = EkoRecipients.this.recipients;
                }
                showRecipients(recipients);
                return false;
            }

        });
    }

    /**
     * Sends the trimmed, encoded mobile number currently displayed, not the raw Intent extra. This
     * activity is passed as the ApiResponseListener, so the reply is handled in onResult.
     */
    public final void fetchRecipients() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encode(mobileNumberText.getText().toString().trim()));

        ApiCall request = new ApiCall(this, this, ApiUrls.EKO_RECIPIENTS, data, this, true);
        request.send();
    }

    /**
     * Builds a new adapter over the given list on every call, whether it is the full list or a
     * filtered one. The empty view is reattached each time, so an empty result shows the
     * placeholder.
     */
    public final void showRecipients(ArrayList<EkoRecipient> recipientList) {
        RecipientAdapter recipientAdapter = new RecipientAdapter(this, recipientList);
        this.recipientList.setAdapter(recipientAdapter);
        this.recipientList.setEmptyView(emptyView);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                String message = obj.getString("message");

                if (status.equals("2")) {
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray array = data.getJSONArray("recipient_list");

                    ArrayList<EkoRecipient> recipients = new ArrayList<>();
                    // Every entry must have all six keys. One missing key throws and discards the
                    // whole batch, because the stored list is only replaced after the loop ends.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject recObj = array.getJSONObject(i);
                        String id = recObj.getString("recipient_id");
                        String bank = recObj.getString("bank");
                        String mobile = recObj.getString("recipient_mobile");
                        String name = recObj.getString("recipient_name");
                        String ifsc = recObj.getString("ifsc");
                        String account = recObj.getString("account");

                        EkoRecipient recipient = new EkoRecipient(id, bank, mobile, name, ifsc, account);
                        recipients.add(recipient);
                    }
                    // Stored before it is shown, so later search filters work on the fresh data.
                    // It is shown unfiltered whatever query is typed.
                    this.recipients = recipients;
                    showRecipients(recipients);
                } else if (status.equals("1")) {

                } else if (status.equals("3")) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(EkoRecipients.this, message);
                    // Closes this screen right after showing the server's message.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-recipient screen refreshes the list. A cancelled
        // add keeps the current rows.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            fetchRecipients();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Row adapter for the recipient list. It inflates a new row view on every getView call instead
     * of reusing convertView, and wires each row's Select button to its own recipient.
     */
    public final class RecipientAdapter extends ArrayAdapter<EkoRecipient> {

        public Context context;
        public int layoutId;
        /**
         * The same list that is passed to super, so positions in getView line up with the rows the
         * ListView counts.
         */
        public ArrayList<EkoRecipient> recipients;

        public RecipientAdapter(@NonNull Context context, ArrayList<EkoRecipient> recipients) {
            super(context, R.layout.eko_beneficiary_view, recipients);
            this.context = context;
            this.layoutId = R.layout.eko_beneficiary_view;
            this.recipients = recipients;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            TextView recipientName = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView recipientId = convertView.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView ifsc = convertView.findViewById(R.id.tvIFSCCode);
            TextView bankName = convertView.findViewById(R.id.tvBank);
            Button selectButton = convertView.findViewById(R.id.btnSelect);
            TextView mobileNumber = convertView.findViewById(R.id.tvBeneficiaryMobile);

            // position indexes whichever list this adapter was built over, so in a filtered view
            // it selects from the filtered rows.
            final EkoRecipient recipient = recipients.get(position);
            recipientName.setText(recipient.getRecipient_name());
            recipientId.setText(recipient.getRecipient_id());
            accountNumber.setText(recipient.getAccount());
            ifsc.setText(recipient.getIfsc());
            bankName.setText(recipient.getBank());
            mobileNumber.setText(recipient.getRecipient_mobile());

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the transfer screen with the chosen recipient under "Beneficiary" and
                    // the sender's displayed mobile under "MobileNumber".
                    Intent intent = new Intent(EkoRecipients.this, EkoMoneyTransfer.class);
                    intent.putExtra("Beneficiary", recipient);
                    InputUtils.putTextExtra(mobileNumberText, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(selectButton);
            return convertView;
        }

    }
}
