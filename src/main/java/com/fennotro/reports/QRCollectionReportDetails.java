/*
 * Shows the fields of one QR collection record passed in the starting intent as the serializable
 * extra "QRCollection", formatting the amount and timestamp before display. Without that extra,
 * the views keep whatever text the layout gives them.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.QRCollection;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class QRCollectionReportDetails extends AppCompatActivity {

    public TextView amountView, dateView, transactionIdView, upiReferenceView, customerNameView, businessNameView, displayIdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report_details);

        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvTransactionDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        upiReferenceView = findViewById(R.id.tvUPIReferenceNumber);
        customerNameView = findViewById(R.id.tvCustomerName);
        businessNameView = findViewById(R.id.tvBusinessName);
        displayIdView = findViewById(R.id.tvDisplayID);

        Intent intent = getIntent();
        if (intent.hasExtra("QRCollection")) {
            QRCollection qrCollection = (QRCollection) intent.getSerializableExtra("QRCollection");
            // A null or non-numeric amount shows as 0. Other amounts lose trailing zeros and are
            // printed without an exponent, so 150.50 shows as 150.5 and 200.00 as 200.
            BigDecimal amount;
            try {
                amount = new BigDecimal(qrCollection.getAmount());
            } catch (Exception ignored) {
                amount = BigDecimal.ZERO;
            }
            amountView.setText(amount.stripTrailingZeros().toPlainString());

            String date;
            // Converts the 24-hour timestamp to day-month-year with a 12-hour clock and an AM/PM
            // marker; a timestamp that fails to parse shows as an empty string.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
            try {
                date = outputFormat.format(inputFormat.parse(qrCollection.getTransactionDate()));
            } catch (ParseException e) {
                date = "";
                e.printStackTrace();
            }
            dateView.setText(date);

            // The remaining fields are shown exactly as the record holds them, with no formatting.
            transactionIdView.setText(qrCollection.getTransactionID());
            upiReferenceView.setText(qrCollection.getUpiReferenceNumber());
            customerNameView.setText(qrCollection.getCustomerName());
            businessNameView.setText(qrCollection.getBusinessName());
            displayIdView.setText(qrCollection.getDisplayID());
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
