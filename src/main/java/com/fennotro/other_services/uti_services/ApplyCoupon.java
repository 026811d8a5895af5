/*
 * Lets the user buy coupons. It fetches a unit price and the allowed quantities, fills in the
 * price as quantity times unit price when a quantity is picked, and posts the purchase. Both
 * server calls answer through the single onResult, and requestState, set just before each send,
 * tells it which reply it is reading. A successful purchase returns RESULT_OK to the caller and
 * closes the screen; a failed one only shows the server's message.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import app.core.ResponseCode;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class ApplyCoupon extends androidx.appcompat.app.AppCompatActivity implements ApiResponseListener {

    public TextInputEditText psaIdInput, priceInput;
    public AutoCompleteTextView couponQuantityInput;
    public Button purchaseButton;
    public TextView unitPriceView;
    /**
     * requestState holds fetchRequest (1) or purchaseRequest (2). While it is 0, onResult matches
     * neither branch and ignores the reply.
     */
    public Integer requestState = 0, fetchRequest = 1, purchaseRequest = 2;
    /**
     * Stays zero until the fetch reply parses. While it is zero, every picked quantity gives a
     * price of 0, which onPurchaseClick rejects.
     */
    public BigDecimal unitPrice = BigDecimal.ZERO;

    @Override
    public void onResult(String result, boolean isError) {
        // Error replies are dropped for both request kinds, leaving the form as it is.
        if (!isError) {
            if (requestState.compareTo(fetchRequest) == 0) {
                try {
                    JSONObject json = new JSONObject(result);

                    String charges = json.getString("charges");
                    // The raw string is shown even when it does not parse as a number.
                    unitPriceView.setText(charges);
                    try {
                        unitPrice = new BigDecimal(charges);
                    } catch (Exception e) {
                        unitPrice = BigDecimal.ZERO;
                    }

                    JSONArray arr = json.getJSONArray("quantity");
                    ArrayList<CharSequence> items = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        // Each entry, numeric or text, is converted with toString, so the dropdown
                        // lists it as the server sent it.
                        items.add(arr.get(i).toString());
                    }
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                            this,
                            R.layout.list_item,
                            R.id.txt,
                            items
                    );
                    couponQuantityInput.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(purchaseRequest) == 0) {
                try {
                    JSONObject json = new JSONObject(result);

                    String status = json.getString("status");
                    String message = json.getString("message");

                    // Success sends RESULT_OK back and closes the screen. Any other status keeps
                    // the form open for another try, with the server's message shown.
                    if (status.equals(ResponseCode.SUCCESS.toString())) {
                        AppUtils.showMessage(this, message);
                        setResult(RESULT_OK, new Intent(this, UTIServices.class));
                        finish();
                    } else {
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onPurchaseClick(View view) {
        BigDecimal price;
        try {
            // Empty or non-numeric input becomes zero, so it fails the charges check below instead
            // of throwing.
            price = new BigDecimal(priceInput.getText().toString().trim());
        } catch (Exception e) {
            price = BigDecimal.ZERO;
        }

        // Quantity is checked before price, so only one message appears at a time. compareTo
        // treats 0.00 as zero, where equals would not.
        if (InputUtils.textEquals(couponQuantityInput, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_coupon_quantity));
        } else if (price.compareTo(BigDecimal.ZERO) == 0) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_charges));
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The quantity is passed through AppUtils.encode; the charges go in under "charges"
            // through InputUtils.putText.
            params.put("quantity", AppUtils.encode(couponQuantityInput.getText().toString().trim()));
            InputUtils.putText(priceInput, params, "charges");

            // Set before send so that the reply is read as a purchase result.
            requestState = purchaseRequest;
            new ApiCall(this, this, ApiUrls.APPLY_COUPON, params, this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);

        getSupportActionBar().setTitle(R.string.apply_coupon);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        psaIdInput = findViewById(R.id.txtPSAId);
        couponQuantityInput = findViewById(R.id.txtCouponQuantity);
        priceInput = findViewById(R.id.txtPrice);
        purchaseButton = findViewById(R.id.btnPurchase);
        unitPriceView = findViewById(R.id.tvUnitPrice);

        Intent intent = getIntent();
        if (intent.hasExtra("psa_id")) {
            psaIdInput.setText(intent.getStringExtra("psa_id"));
        }

        ViewUtils.applyClickEffect(purchaseButton);

        // Fetches the unit price and the quantity list as soon as the screen opens.
        requestState = fetchRequest;
        new ApiCall(this, this, ApiUrls.FETCH_UNIT_PRICE, new HashMap<>(), this, Boolean.TRUE).send();

        couponQuantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the list on a tap as well as while typing.
                couponQuantityInput.showDropDown();
            }
        });

        couponQuantityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String val = couponQuantityInput.getAdapter().getItem(i).toString();

                BigDecimal quantity = BigDecimal.ZERO;
                try {
                    quantity = new BigDecimal(val);
                } catch (Exception e) {
                    quantity = BigDecimal.ZERO;
                }

                // Example: quantity 5 at unit price 10.50 gives 52.50, shown as 52.5. Quantity 10
                // at unit price 10 gives 100, which stripTrailingZeros turns into 1E+2 and
                // toPlainString prints as 100. A quantity that does not parse counts as zero.
                BigDecimal result = quantity.multiply(unitPrice);
                priceInput.setText(result.stripTrailingZeros().toPlainString());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
