/*
 * Shows the billing address and order total before payment, then forwards the order to
 * PaymentActivity. When started with the cart list and cart total, it displays the cart total and
 * requests delivery charges for that amount. onResult adds the charges to the cart total and
 * updates the total text and the home delivery label. The edit view opens DeliveryAddressList to
 * pick an address, which showAddress displays on return. The pay view passes the cart, charges,
 * total and address on, and a successful payment result is relayed to the caller before this
 * screen closes.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.CheckoutResponseHandler;
import app.core.ResultCodes;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.shreerecharge.R;

import app.shop.ui.AddressReceiver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import app.util.InputUtils;

public class BillingInformation extends AppCompatActivity implements AddressReceiver, ApiResponseListener {

    public TextView nameText, mobileText, addressText, totalText;

    public RoundRectView editView, payView;

    public RadioButton homeDeliveryRadio;

    /**
     * Cart total as received in the intent, kept as a string and parsed when the delivery charges
     * arrive.
     */
    public String cartTotal = "0";
    /**
     * Plain-string delivery charge sent on to payment. It stays "0" until a charge response is
     * parsed.
     */
    public String deliveryCharges = "0";
    public ArrayList<Cart> cartItems = new ArrayList<>();
    /**
     * Address last passed to showAddress, or null until one is shown.
     */
    public Address billingAddress;

    @Override
    public void onResult(String result, boolean isError) {
        if(!isError) {
            // "2" is treated as the failure reply, so the total and delivery label keep their
            // previous values.
            if (result.equals("2")) {
                Integer failureCode = ResultCodes.ERROR;
                AppUtils.showToast(BillingInformation.this, getResources().getString(R.string.failed_to_get_delivery_charges));
            } else {
                BigDecimal deliveryChargesAmount, cartTotalAmount, orderTotal;
                // Unparsable amounts fall back to zero. For example, result "40.00" with cart
                // total "250.50" gives an order total of 290.50, shown as "290.5", and a delivery
                // charge shown as "40". toPlainString keeps stripTrailingZeros from printing
                // "4E+1".
                try {
                    deliveryChargesAmount = new BigDecimal(result);
                } catch (Exception e) {
                    deliveryChargesAmount = new BigDecimal("0");
                }

                try {
                    cartTotalAmount = new BigDecimal(cartTotal);
                } catch (Exception e) {
                    cartTotalAmount = new BigDecimal("0");
                }
                orderTotal = deliveryChargesAmount.add(cartTotalAmount);
                deliveryCharges = deliveryChargesAmount.stripTrailingZeros().toPlainString();
                homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + deliveryCharges + ")");
                totalText.setText(orderTotal.stripTrailingZeros().toPlainString());
            }
        }
    }

    /**
     * Stores the address for the payment step and shows it as address, city, district - pincode.
     * The state is not part of that line.
     */
    public void showAddress(Address address) {
        billingAddress = address;
        nameText.setText(address.getName());
        mobileText.setText(address.getMobileNumber());
        addressText.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2222 is the payment request, whose RESULT_OK is relayed to this screen's caller before
        // finishing. 1234 is the address picker, whose chosen Address comes back in the "address"
        // extra.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent(BillingInformation.this, CartActivity.class));
            finish();
        } else if(requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            showAddress((Address) data.getSerializableExtra("address"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_information);

        getSupportActionBar().setTitle(R.string.billing_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        nameText = (TextView) findViewById(R.id.tvName);
        mobileText = (TextView) findViewById(R.id.tvMobileNumber);
        addressText = (TextView) findViewById(R.id.tvShippingAddress);
        editView = (RoundRectView) findViewById(R.id.editView);

        RadioButton storePickupRadio = (RadioButton) findViewById(R.id.rbStorePickup);
        homeDeliveryRadio = (RadioButton) findViewById(R.id.rbHomeDelivery);

        payView = (RoundRectView) findViewById(R.id.payView);
        totalText = (TextView) findViewById(R.id.tvTotalAmount);

        Intent intent = getIntent();

        // Without both extras, no delivery charge request is made and the total keeps its layout
        // text.
        if(intent.hasExtra("CartList") && intent.hasExtra("CartTotal")) {
            cartItems = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            cartTotal = intent.getStringExtra("CartTotal");
            totalText.setText(cartTotal);

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("amount", AppUtils.encode(cartTotal));

            ApiCall apiCall = new ApiCall(BillingInformation.this, BillingInformation.this, ApiUrls.DELIVERY_CHARGES_URL, nameValuePairs, BillingInformation.this, true);
            apiCall.send();
        }

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, DeliveryAddressList.class);
                // Marks the list as opened for billing. Request code 1234 routes its result to
                // showAddress.
                intent.putExtra("isBillingView", true);
                startActivityForResult(intent, 1234);
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, PaymentActivity.class);
                intent.putExtra("CartList", cartItems);
                intent.putExtra("DeliveryCharges", deliveryCharges);
                // The order total is read from the displayed text, so it includes delivery charges
                // only after their response has updated totalText.
                InputUtils.putTextExtra(totalText, intent, "OrderTotal");
                intent.putExtra("Address", billingAddress);
                startActivityForResult(intent, 2222);
            }
        });

        // The label starts at zero charges until the delivery charge response replaces it.
        homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + "0)");

        new CheckoutResponseHandler(this, this, ApiUrls.CART_TOTAL_URL, new HashMap<>(), this, true, 1).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
