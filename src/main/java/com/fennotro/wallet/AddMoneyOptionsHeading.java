/*
 * Lists the payment options of one category chosen in AddMoneyOptions, each with its message and
 * its minimum and maximum amount. The option list and the three gateway API ids arrive as intent
 * extras; tapping an option forwards it with the same ids to AddMoneyNew and finishes this screen.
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

import com.fennotro.data.PaymentOption;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

public class AddMoneyOptionsHeading extends AppCompatActivity {

    /**
     * Stay empty if any of the four expected extras is missing.
     */
    public String paytmApi = "", payuApi = "", razorpayApi = "";
    public GridView gridView;

    public final class PaymentOptionAdapter extends ArrayAdapter<PaymentOption> {

        public Context context;
        public int layoutRes;
        public ArrayList<PaymentOption> items;

        public PaymentOptionAdapter(Context context, ArrayList<PaymentOption> items) {
            super(context, R.layout.add_money_options_view, items);

            this.context = context;
            this.layoutRes = R.layout.add_money_options_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            View list = LayoutInflater.from(context).inflate(layoutRes, null);
            ImageView imageView = list.findViewById(R.id.imageView);
            TextView tvTitle = list.findViewById(R.id.tvTitle);
            TextView tvMessage = list.findViewById(R.id.tvMessage);
            TextView minText = list.findViewById(R.id.tvMinimumAmount);
            TextView maxText = list.findViewById(R.id.tvMaximumAmount);

            PaymentOption option = items.get(position);
            imageView.setImageResource(option.getIcon());
            tvTitle.setText(option.getTitle());
            tvMessage.setText(option.getMessage());
            String msg= "Min. Amt. ";
            // With a limit of "500.00" this shows "Min. Amt. ₹ 500.00"; the max line is built the
            // same way.
            minText.setText(msg + '₹' + " " + option.getMin_amt());
            msg= "Max. Amt. ";
            maxText.setText(msg + '₹' + " " + option.getMax_amt());

            list.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The ids are passed on unchanged from the extras this screen received.
                    Intent intent = new Intent(context, AddMoneyNew.class);
                    intent.putExtra("PaymentOption", option);
                    intent.putExtra("paytm_api", paytmApi);
                    intent.putExtra("payu_api", payuApi);
                    intent.putExtra("razorpay_api", razorpayApi);
                    startActivity(intent);
                    finish();
                }
            });

            return list;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_options_heading);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.gvOptions);

        Intent intent = getIntent();

        // All four extras are required; if any is missing no adapter is set and the grid stays
        // empty.
        if (intent.hasExtra("ModeList") && intent.hasExtra("paytm_api") && intent.hasExtra("payu_api") && intent.hasExtra("razorpay_api")) {
            // The list is the category's options put by AddMoneyOptions; the cast is unchecked.
            ArrayList<PaymentOption> options = (ArrayList<PaymentOption>) intent.getSerializableExtra("ModeList");

            paytmApi = intent.getStringExtra("paytm_api");
            payuApi = intent.getStringExtra("payu_api");
            razorpayApi = intent.getStringExtra("razorpay_api");

            PaymentOptionAdapter adapter = new PaymentOptionAdapter(AddMoneyOptionsHeading.this, options);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
