/*
 * Builds the Add Money screen from two chained server requests. onCreate sends the payment-mode
 * request, whose reply is kept in paymentModes as per-mode min and max amounts; onResult then
 * sends the options request, whose reply drives buildPaymentOptions. buildPaymentOptions reads the
 * enable flags, messages and three gateway API ids, then groups the enabled options into
 * categories shown in gridView. Tapping a category either opens FundRequest or passes that
 * category's options and the gateway ids to AddMoneyOptionsHeading. The requestStep field,
 * compared against optionsStep and modesStep, tells onResult which reply it is handling.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.PaymentOptionGroup;

import com.fennotro.data.PaymentOption;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;

public class AddMoneyOptions extends AppCompatActivity implements ApiResponseListener {

    public GridView gridView;
    /**
     * Holds modesStep while the first reply is pending and optionsStep while the second is; any
     * other value makes onResult ignore the reply.
     */
    public Integer requestStep = 0;
    /**
     * These two values are only compared with requestStep in this class, so they only need to
     * differ from each other.
     */
    public final Integer optionsStep = 6, modesStep = 1;
    /**
     * Empty until the options reply is parsed; buildPaymentOptions fills them and the category
     * click handler forwards them.
     */
    public String paytmApi = "", payuApi = "", razorpayApi = "";
    /**
     * Stays an empty array until the modes reply arrives, so any limit lookup made before then
     * returns "0.00".
     */
    public JSONArray paymentModes = new JSONArray();

    /**
     * Scans paymentModes in order and returns max_amount from the first entry whose payment_mode
     * equals mode as text and, when api is non-null, whose api_id equals api. For example, with
     * mode 9 and api "3" and entries {payment_mode "9", api_id "2"} then {payment_mode "9", api_id
     * "3", max_amount "10000"}, the first is skipped on api_id and "10000" is returned.
     */
    public final String getMaxAmount(int mode, String api) {
        String max_amt = "0.00";
        JSONObject jsonObject;

        try {
            for (int i = 0; i < paymentModes.length(); i++) {
                jsonObject = paymentModes.getJSONObject(i);
                String pay_mode = jsonObject.getString("payment_mode");
                String paid = jsonObject.getString("max_amount");

                // The match is an exact string compare, so "09" from the server would not match
                // mode 9; a null api ignores api_id entirely.
                if (String.valueOf(mode).equals(pay_mode) && (api == null || api.equals(jsonObject.getString("api_id")))) {
                    max_amt = paid;
                    break;
                }
            }
        } catch (Exception e) {
            // Any JSON failure, such as an entry lacking max_amount before the match, ends the
            // scan and leaves the "0.00" default.
            e.printStackTrace();
        }
        return max_amt;
    }

    /**
     * Same lookup as getMaxAmount but reads min_amount; returns "0.00" when no entry matches or
     * parsing fails.
     */
    public final String getMinAmount(int mode, String api) {
        String min_amt = "0.00";
        JSONObject jsonObject;

        try {
            for (int i = 0; i < paymentModes.length(); i++) {
                jsonObject = paymentModes.getJSONObject(i);
                String pay_mode = jsonObject.getString("payment_mode");
                String paid = jsonObject.getString("min_amount");

                if (String.valueOf(mode).equals(pay_mode) && (api == null || api.equals(jsonObject.getString("api_id")))) {
                    min_amt = paid;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return min_amt;
    }

    /**
     * Any missing key throws JSONException, which aborts the whole build before an adapter is set,
     * leaving the grid empty.
     */
    public final void buildPaymentOptions(String response) {
        try {
            JSONObject object = new JSONObject(response);

            // Each flag is true only when the value is exactly "1"; "true" or 1 as text other than
            // "1" count as off.
            Boolean is_upi = (object.getString("upi").equals("1"));
            Boolean is_upi_apps = (object.getString("upi_apps").equals("1"));

            object.getString("pgw_msg");
            final String upi_msg = object.getString("upi_msg");
            String upi_app_msg = object.getString("upi_app_msg");
            final Boolean is_icici_bank = (object.getString("icici_bank").equals("1"));
            final String icici_bank_msg = object.getString("icici_bank_msg");
            boolean is_collect_pay = (object.getString("collect_pay").equals("1"));
            object.getString("qr").equals("1");

            Boolean is_pgw_status = (object.getString("pgw_status").equals("1"));
            Boolean is_pgw_nb = (object.getString("pgw_netbanking").equals("1"));
            Boolean is_pgw_cc = (object.getString("pgw_card").equals("1"));
            Boolean is_pgw_upi = (object.getString("pgw_upi").equals("1"));
            Boolean is_pgw_w = (object.getString("pgw_wallet").equals("1"));
            Boolean is_pgw_cr = (object.getString("pgw_credit_card").equals("1"));
            String pgw_nb_msg = object.getString("pgw_nb_msg");
            String pgw_w_msg = object.getString("pgw_wallet_msg");
            String pgw_upi_msg = object.getString("pgw_upi_msg");
            String pgw_cc_msg = object.getString("pgw_cc_msg");
            String pgw_dc_msg = object.getString("pgw_dc_msg");

            final Boolean is_paytm = (object.getString("paytm").equals("1"));
            String paytm_msg = object.getString("paytm_message");
            final Boolean is_paytm_nb = (object.getString("paytm_nb").equals("1"));
            final Boolean is_paytm_dc = (object.getString("paytm_dc").equals("1"));
            final Boolean is_paytm_upi = (object.getString("paytm_upi").equals("1"));
            final Boolean is_paytm_w = (object.getString("paytm_wallet").equals("1"));
            final Boolean is_paytm_cr = (object.getString("paytm_cc").equals("1"));
            final String pytm_nb_msg = object.getString("pytm_nb_msg");
            String pytm_cc_msg = object.getString("pytm_cc_msg");
            String pytm_dc_msg = object.getString("pytm_dc_msg");
            final String pytm_upi_msg = object.getString("pytm_upi_msg");

            Boolean is_razor_gw = (object.getString("razor_gateway").equals("1"));
            Boolean is_razor_nb = (object.getString("razor_nb").equals("1"));
            Boolean is_razor_cc = (object.getString("razor_cc").equals("1"));
            Boolean is_razor_dc = (object.getString("razor_dc").equals("1"));
            Boolean is_razor_upi = (object.getString("razor_upi").equals("1"));
            Boolean is_razor_wallet = (object.getString("razor_wallet").equals("1"));
            Boolean is_vpa = (object.getString("vpa").equals("1"));
            String razor_nb_msg = object.getString("razor_nb_msg");
            String razor_cc_msg = object.getString("razor_cc_msg");
            String razor_dc_msg = object.getString("razor_dc_msg");
            String razor_upi_msg = object.getString("razor_upi_msg");
            String razor_wallet_msg = object.getString("razor_wallet_msg");
            String vpa_msg = object.getString("vpa_msg");
            String yes_bank_msg;
            boolean is_yes_bank_intent = object.getString("yes_bank_intent").equals("1");
            yes_bank_msg = object.getString("yes_bank_msg");

            // Read before any option is built because the gateway options below pass these ids
            // both as their api and into the limit lookups.
            paytmApi = object.getString("paytm_api");
            payuApi = object.getString("payu_api");
            razorpayApi = object.getString("razorpay_api");

            ArrayList<PaymentOptionGroup> paymentOptionGroups = new ArrayList<>();
            ArrayList<PaymentOption> paymentOptions;

            // A fresh list per category is needed because each PaymentOptionGroup keeps the list
            // it was given; clearing one shared list would empty earlier groups.
            paymentOptions = new ArrayList<>();
            if (is_upi) {
                paymentOptions.add(new PaymentOption(1, "Open UPI Payment", R.drawable.m2_upi, upi_msg, null, getMinAmount(1, null), getMaxAmount(1, null)));
            }
            if (is_upi_apps) {
                paymentOptions.add(new PaymentOption(2, "UPI App Payment", R.drawable.m2_upi, upi_app_msg, null, getMinAmount(2, null), getMaxAmount(2, null)));
            }
            if (is_icici_bank) {
                paymentOptions.add(new PaymentOption(3, "UPI 1", R.drawable.m2_upi, icici_bank_msg, null, getMinAmount(3, null), getMaxAmount(3, null)));
            }
            // A gateway option needs both that gateway's master flag and its method flag set.
            if (is_pgw_status && is_pgw_upi) {
                // The same mode 9 is added once per gateway id, and each lookup filters on api_id
                // so each gateway entry gets its own limits.
                paymentOptions.add(new PaymentOption(9, "UPI 2", R.drawable.m2_upi, pgw_upi_msg, payuApi, getMinAmount(9, payuApi), getMaxAmount(9, payuApi)));
            }
            if (is_paytm && is_paytm_upi) {
                paymentOptions.add(new PaymentOption(9, "UPI 3", R.drawable.m2_upi, pytm_upi_msg, paytmApi, getMinAmount(9, paytmApi), getMaxAmount(9, paytmApi)));
            }
            if (is_razor_gw && is_razor_upi) {
                paymentOptions.add(new PaymentOption(9, "UPI 4", R.drawable.m2_upi, razor_upi_msg, razorpayApi, getMinAmount(9, razorpayApi), getMaxAmount(9, razorpayApi)));
            }
            if (is_yes_bank_intent) {
                paymentOptions.add(new PaymentOption(14, "UPI 5", R.drawable.m2_upi, yes_bank_msg, null, getMinAmount(14, null), getMaxAmount(14, null)));
            }
            if (is_razor_gw && is_vpa) {
                paymentOptions.add(new PaymentOption(12, "VPA Payment", R.drawable.m2_upi, vpa_msg, razorpayApi, getMinAmount(12, razorpayApi), getMaxAmount(12, razorpayApi)));
            }
            if (is_collect_pay) {
                paymentOptions.add(new PaymentOption(5, "Collect Pay Request", R.drawable.m2_upi, getResources().getString(R.string.collect_pay_request_msg), null, getMinAmount(5, null), getMaxAmount(5, null)));
            }
            // A category is added only when at least one of its options is enabled, so categories
            // with every flag off never appear.
            if (paymentOptions.size() > 0) {
                paymentOptionGroups.add(new PaymentOptionGroup(9, "UPI", R.drawable.m2_upi, paymentOptions));
            }

            paymentOptions = new ArrayList<>();
            if (is_pgw_status && is_pgw_nb) {
                paymentOptions.add(new PaymentOption(7, "Netbanking 1", R.drawable.m2_netbanking, pgw_nb_msg, payuApi, getMinAmount(7, payuApi), getMaxAmount(7, payuApi)));
            }
            if (is_paytm && is_paytm_nb) {
                paymentOptions.add(new PaymentOption(7, "Netbanking 2", R.drawable.m2_netbanking, pytm_nb_msg, paytmApi, getMinAmount(7, paytmApi), getMaxAmount(7, paytmApi)));
            }
            if (is_razor_gw && is_razor_nb) {
                paymentOptions.add(new PaymentOption(7, "Netbanking 3", R.drawable.m2_netbanking, razor_nb_msg, razorpayApi, getMinAmount(7, razorpayApi), getMaxAmount(7, razorpayApi)));
            }
            if (paymentOptions.size() > 0) {
                paymentOptionGroups.add(new PaymentOptionGroup(7, "Netbanking", R.drawable.m2_netbanking, paymentOptions));
            }

            paymentOptions = new ArrayList<>();
            if (is_pgw_status && is_pgw_cr) {
                paymentOptions.add(new PaymentOption(10, "Credit Card 1", R.drawable.m2_credit_card, pgw_cc_msg, payuApi, getMinAmount(10, payuApi), getMaxAmount(10, payuApi)));
            }
            if (is_paytm && is_paytm_cr) {
                paymentOptions.add(new PaymentOption(10, "Credit Card 2", R.drawable.m2_credit_card, pytm_cc_msg, paytmApi, getMinAmount(10, paytmApi), getMaxAmount(10, paytmApi)));
            }
            if (is_razor_gw && is_razor_cc) {
                paymentOptions.add(new PaymentOption(10, "Credit Card 3", R.drawable.m2_credit_card, razor_cc_msg, razorpayApi, getMinAmount(10, razorpayApi), getMaxAmount(10, razorpayApi)));
            }
            if (paymentOptions.size() > 0) {
                paymentOptionGroups.add(new PaymentOptionGroup(10, "Credit Card", R.drawable.m2_credit_card, paymentOptions));
            }

            paymentOptions = new ArrayList<>();
            if (is_pgw_status && is_pgw_cc) {
                paymentOptions.add(new PaymentOption(11, "Debit Card 1", R.drawable.m2_debit_card, pgw_dc_msg, payuApi, getMinAmount(11, payuApi), getMaxAmount(11, payuApi)));
            }
            if (is_paytm && is_paytm_dc) {
                paymentOptions.add(new PaymentOption(11, "Debit Card 2", R.drawable.m2_debit_card, pytm_dc_msg, paytmApi, getMinAmount(11, paytmApi), getMaxAmount(11, paytmApi)));
            }
            if (is_razor_gw && is_razor_dc) {
                paymentOptions.add(new PaymentOption(11, "Debit Card 3", R.drawable.m2_debit_card, razor_dc_msg, razorpayApi, getMinAmount(11, razorpayApi), getMaxAmount(11, razorpayApi)));
            }
            if (paymentOptions.size() > 0) {
                paymentOptionGroups.add(new PaymentOptionGroup(11, "Debit Card", R.drawable.m2_debit_card, paymentOptions));
            }

            paymentOptions = new ArrayList<>();
            if (is_pgw_status && is_pgw_w) {
                paymentOptions.add(new PaymentOption(8, "Wallet 1", R.drawable.m2_wallet_payment, pgw_w_msg, payuApi, getMinAmount(8, payuApi), getMaxAmount(8, payuApi)));
            }
            if (is_paytm && is_paytm_w) {
                paymentOptions.add(new PaymentOption(8, "Wallet 2", R.drawable.m2_wallet_payment, paytm_msg, paytmApi, getMinAmount(8, paytmApi), getMaxAmount(8, paytmApi)));
            }
            if (is_razor_gw && is_razor_wallet) {
                paymentOptions.add(new PaymentOption(8, "Wallet 3", R.drawable.m2_wallet_payment, razor_wallet_msg, razorpayApi, getMinAmount(8, razorpayApi), getMaxAmount(8, razorpayApi)));
            }
            if (paymentOptions.size() > 0) {
                paymentOptionGroups.add(new PaymentOptionGroup(8, "Wallet", R.drawable.m2_wallet_payment, paymentOptions));
            }

            paymentOptions = new ArrayList<>();
            // Added unconditionally, so a successful parse always shows at least this category,
            // last in the grid.
            paymentOptions.add(new PaymentOption(6, "Bank Transfer Request", R.drawable.ic_money_transfer, getResources().getString(R.string.manually_add_fund_request), null, getMinAmount(6, null), getMaxAmount(6, null)));
            if (paymentOptions.size() > 0) {
                paymentOptionGroups.add(new PaymentOptionGroup(6, "Bank Transfer Request", R.drawable.ic_money_transfer, paymentOptions));
            }

            // Categories appear in the order they were added: UPI, Netbanking, Credit Card, Debit
            // Card, Wallet, then Bank Transfer Request.
            CategoryAdapter adapter = new CategoryAdapter(AddMoneyOptions.this, paymentOptionGroups);
            gridView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one tile per category; tapping it starts the next screen and finishes this activity,
     * so Back does not return here.
     */
    public final class CategoryAdapter extends ArrayAdapter<PaymentOptionGroup> {

        public Context context;
        public int layoutRes;
        public ArrayList<PaymentOptionGroup> items;

        public CategoryAdapter(Context context, ArrayList<PaymentOptionGroup> items) {
            super(context, R.layout.add_money_options_heading_view, items);

            this.context = context;
            this.layoutRes = R.layout.add_money_options_heading_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new tile for every call and reads the icon and label from the group at
            // that position.
            View list = LayoutInflater.from(context).inflate(layoutRes, null);
            ImageView imageView = list.findViewById(R.id.imageView);
            TextView tvTitle = list.findViewById(R.id.tvTitle);

            PaymentOptionGroup option = items.get(position);
            // The group's type field is used as a drawable resource id.
            imageView.setImageResource(option.type);
            tvTitle.setText(option.label);

            list.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent;
                    // Group 6 is the manual bank transfer request
                    if (option.optionId.compareTo(6) == 0) {
                        intent = new Intent(context, FundRequest.class);
                    } else {
                        intent = new Intent(context, AddMoneyOptionsHeading.class);
                        // The receiving screen reads this list back with getSerializableExtra and
                        // needs all four extras present to show anything.
                        intent.putExtra("ModeList", option.options);
                        intent.putExtra("paytm_api", paytmApi);
                        intent.putExtra("payu_api", payuApi);
                        intent.putExtra("razorpay_api", razorpayApi);
                    }
                    startActivity(intent);
                    finish();
                }
            });

            return list;
        }
    }

    // First loads the payment mode limits, then the enabled payment options
    @Override
    public final void onResult(String result, boolean error) {
        // Error replies are dropped without feedback and without advancing requestStep.
        if (!error) {
            if (requestStep.compareTo(optionsStep) == 0) {
                buildPaymentOptions(result);
            } else if (requestStep.compareTo(modesStep) == 0) {
                try {
                    // If the modes reply is not a JSON array the exception is caught here and the
                    // options request is never sent.
                    paymentModes = new JSONArray(result);

                    // Set before sending so the reply to this second request is routed to
                    // buildPaymentOptions.
                    requestStep = optionsStep;
                    ApiCall apiCall = new ApiCall(AddMoneyOptions.this, AddMoneyOptions.this, ApiUrls.ADD_MONEY_OPTIONS, new HashMap<>(), AddMoneyOptions.this, true);
                    apiCall.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_options);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.gvOptions);

        // Set before send so that the reply is parsed as the payment-mode list rather than as
        // options.
        requestStep = modesStep;
        HashMap<String, String> params = new HashMap<>();
        // The current user's type is encoded and sent as customer_type.
        params.put("customer_type", AppUtils.encode(AppUtils.currentUser.getType()));
        ApiCall apiCall = new ApiCall(AddMoneyOptions.this, AddMoneyOptions.this, ApiUrls.PAYMENT_MODES, params, AddMoneyOptions.this, true);
        apiCall.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes this screen via the back handling before the default up navigation runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
