/*
 * Runs a wallet top-up screen that checks an amount against a server minimum and pays through
 * Razorpay Checkout. The enabled payment methods come from gateway settings rather than from a
 * user choice. onCreate fetches the minimum, and pressing pay sends an order request.
 * onOrderCreated then requests gateway settings with the order options, and onFlagsChanged opens a
 * CheckoutSession with the returned flags. A successful payment is sent for verification, and the
 * step field tells onResult whether a reply carries the minimum or the verification result.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import checkout.CheckoutSession;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.EcommerceResponseHandler;
import app.core.ViewUtils;
import app.qrcode2.Defaults;
import app.qrcode2.OrderCreatedCallback;
import app.qrcode2.PaymentModesCallback;

import app.requests.PaymentModesRequest;
import com.fennotro.shreerecharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;

public class RazorpayAddMoney extends AppCompatActivity implements ApiResponseListener, OrderCreatedCallback, PaymentModesCallback, PaymentResultWithDataListener {

	public Button payButton;
	public TextView statusText;
	public EditText amountInput;
	public String minAmount = "";

	/**
	 * Starts at 0 and is set to stepFetchLock in onCreate and to stepVerifyPayment in
	 * verifyPayment; the lock reply does not change it.
	 */
	public Integer step = 0;
	public final Integer stepFetchLock = 7;
	public final Integer stepVerifyPayment = 1;

	/**
	 * Read from the isDMT extra; when true, verification also sends fund_request_type "2".
	 */
	public Boolean isDmt = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_razorpay_add_money);

		getSupportActionBar().setTitle(R.string.add_money);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		Checkout.preload(getApplicationContext());

		amountInput = findViewById(R.id.txtUPIAmount);
		payButton = findViewById(R.id.btnPayAmount);
		statusText = findViewById(R.id.text1);

		step = stepFetchLock;
		HashMap<String, String> params = new HashMap<>();
		new ApiCall(this, this, ApiUrls.FUND_REQUEST_LOCK, params,this, true).send();

		ViewUtils.applyClickEffect(payButton);

		Intent intent = getIntent();
		if (intent.hasExtra("isDMT")) {
			isDmt = intent.getBooleanExtra("isDMT", false);
		}
	}

	/**
	 * Only the amount is checked, since no payment mode is chosen on this screen. More than two
	 * decimals after stripping trailing zeros counts as zero, so "5.125" shows
	 * please_enter_amount, and an empty minimum parses as 0.0 so any positive amount passes.
	 */
	public void onPayAmountClick(View view) {
		Double enteredAmount, enteredMinAmount;
		Boolean isProceed = true;
		String amountStr = amountInput.getText().toString().trim();
		try {
			enteredAmount = Double.parseDouble(amountStr);
			if (new BigDecimal(amountStr).stripTrailingZeros().scale() > 2) {
				enteredAmount = 0.0;
			}
		} catch (Exception e) {
			enteredAmount = 0.0;
		}
		try {
			enteredMinAmount = Double.parseDouble(minAmount);
		} catch (Exception e) {
			enteredMinAmount = 0.0;
		}

		if (enteredAmount.compareTo(0.0) <= 0) {
			isProceed = false;
			amountInput.setError(getResources().getString(R.string.please_enter_amount));
			amountInput.requestFocus();
		} else if (enteredAmount.compareTo(enteredMinAmount) < 0) {
			isProceed = false;
			amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
			amountInput.requestFocus();
		}

		if (isProceed) {
			HashMap<String, String> params = new HashMap<>();
			params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
			// txn_type carries the string form of Defaults.ONE alongside the amount.
			params.put("txn_type", AppUtils.encode(Defaults.ONE.toString()));
			new EcommerceResponseHandler(this, this, ApiUrls.CREATE_ORDER, params,this, true, 5).execute();
		}
	}

	@Override
	public void onFlagsChanged(Boolean netBanking, Boolean debitCard, Boolean upi, Boolean wallet, String orderId, Boolean creditCard) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(amountInput.getText().toString().trim());
		} catch (Exception e) {
			amount = BigDecimal.ZERO;
		}

		amount = amount.multiply(new BigDecimal(100));
		amount = amount.stripTrailingZeros();
		String amt = amount.toPlainString();
		CheckoutSession checkoutSession = new CheckoutSession(this, this, amt, orderId, netBanking, debitCard, upi, wallet);
		checkoutSession.open();
	}

	@Override
	public void onOrderCreated(String options) {
		HashMap<String, String> params = new HashMap<>();
		// Passes this activity as listener and callback, together with the order options and the
		// value 2, to the gateway-settings request.
		PaymentModesRequest razorpayOptionsCallAsync = new PaymentModesRequest(this, this, ApiUrls.GATEWAY_SETTINGS, params, this, true, options, 2);
		razorpayOptionsCallAsync.send();
	}

	public final void verifyPayment(String rzp_order_id, String rzp_payment_id, String rzp_signature){
		step = stepVerifyPayment;
		HashMap<String, String> params = new HashMap<>();
		params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
		params.put("razorpay_order_id", AppUtils.encode(rzp_order_id));
		params.put("razorpay_payment_id", AppUtils.encode(rzp_payment_id));
		params.put("razorpay_signature", AppUtils.encode(rzp_signature));
		// Only DMT top-ups carry fund_request_type; other top-ups leave the key out.
		if (isDmt) {
			params.put("fund_request_type", AppUtils.encode("2"));
		}
		new ApiCall(this, this, ApiUrls.VERIFY_PAYMENT, params,this, true).send();
	}

	@Override
	public void onResult(String result, boolean isError) {
		// The lock branch only sets minAmount and the status text. A reply that arrives while step
		// holds any other value is ignored.
		if (step.compareTo(stepFetchLock) == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);

		  		BigDecimal lock;
				try {
					lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
				} catch (Exception e) {
					lock = BigDecimal.ZERO;
				}
				lock = lock.stripTrailingZeros();
				// For "1000.0" this gives "1000" (1E+3 written out in plain form). A missing or
				// non-numeric lock gives "0", while a reply that is not JSON leaves minAmount
				// empty.
				minAmount = lock.toPlainString();

			} catch (Exception e) {
				e.printStackTrace();
			}

			statusText.setText(getResources().getString(R.string.inst_1, minAmount));
		} else if (step.compareTo(stepVerifyPayment) == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Status "1" shows success and closes the screen; other statuses show the server
				// message, and a parse failure shows the generic error.
				if (jsonObject.getString("status").equals("1")) {
					AppUtils.showMessage(this, getResources().getString(R.string.amount_added_successfully));
					finish();
				} else {
					AppUtils.showMessage(this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showMessage(this, getResources().getString(R.string.error));
			}
		}
	}

	@Override
	public void onPaymentError(int i, String s, PaymentData paymentData) {
		// Adds a reason for the four known Checkout error codes; other codes show only the prefix.
		String message = getResources().getString(R.string.error) + ": ";
		if (i == Checkout.NETWORK_ERROR) {
			message += getResources().getString(R.string.network_error);
		} else if (i == Checkout.INVALID_OPTIONS) {
			message += getResources().getString(R.string.invalid_options);
		}
		else if (i == Checkout.PAYMENT_CANCELED) {
			message += getResources().getString(R.string.payment_cancelled);
		}
		else if (i == Checkout.TLS_ERROR) {
			message += getResources().getString(R.string.tls_error);
		}
		AppUtils.showMessage(this, message);
	}

	@Override
	public void onPaymentSuccess(String s, PaymentData paymentData) {
		try {
			// paymentId holds the order id and paymentId2 the payment id, in the order
			// verifyPayment expects.
			String paymentId = paymentData.getOrderId();
			String paymentId2 = paymentData.getPaymentId();
			String signature = paymentData.getSignature();
			verifyPayment(paymentId, paymentId2, signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation behaves like the back button.
		onBackPressed();
		return super.onSupportNavigateUp();
	}
}
