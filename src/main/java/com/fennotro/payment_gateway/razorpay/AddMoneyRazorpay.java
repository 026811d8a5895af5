/*
 * Runs a wallet top-up screen that takes an amount, lets the user pick one of the payment modes
 * the server enables, and pays through Razorpay Checkout. On start it fetches the minimum amount
 * and then the enabled modes, which fill a selectable list. The step field records which request
 * is outstanding so onResult can tell the replies apart. A valid amount and a chosen mode lead to
 * an order request, and onOrderCreated opens a CheckoutSession with flags for that mode. A
 * successful payment is sent back to the server for verification before the screen closes.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import checkout.CheckoutSession;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.EcommerceResponseHandler;
import app.core.ViewUtils;
import app.qrcode2.OrderCreatedCallback;

import com.fennotro.shreerecharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;

public class AddMoneyRazorpay extends AppCompatActivity implements ApiResponseListener, OrderCreatedCallback, PaymentResultWithDataListener {

	public Button payButton;
	public TextView statusText;
	public EditText amountInput;
	/**
	 * Minimum top-up amount as plain text, set from the lock reply; if that reply cannot be parsed
	 * it stays empty, and then any positive amount passes the minimum check.
	 */
	public String minAmount = "";
	public ListView paymentModeList;

	/**
	 * Holds the id of the request whose reply onResult expects next. It moves from stepFetchLock
	 * to stepFetchModes inside onResult, and to stepVerifyPayment in verifyPayment; the three ids
	 * only need to differ, since they are compared by value.
	 */
	public Integer step = 0;
	public final Integer stepFetchLock = 7;
	public final Integer stepVerifyPayment = 1;
	public final Integer stepFetchModes = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_money_razorpay);

		getSupportActionBar().setTitle(R.string.add_money);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Loads Razorpay Checkout ahead of time so it is ready when the user pays.
		Checkout.preload(getApplicationContext());

		amountInput = findViewById(R.id.txtUPIAmount);
		payButton = findViewById(R.id.btnPayAmount);
		statusText = findViewById(R.id.text1);
		paymentModeList = findViewById(R.id.lvPaymentModes);

		// The lock request goes first, and its reply in onResult sends the payment-mode request,
		// so the two run one after the other rather than in parallel.
		step = stepFetchLock;
		HashMap<String, String> params = new HashMap<>();
		new ApiCall(this, this, ApiUrls.FUND_REQUEST_LOCK, params,this, true).send();

		ViewUtils.applyClickEffect(payButton);

		Intent intent = getIntent();
		if (intent.hasExtra("isDMT")) {
			intent.getBooleanExtra("isDMT", false);
		}
	}

	/**
	 * Validates the entry and, if it passes, asks the server to create an order. Amounts with more
	 * than two decimals after dropping trailing zeros count as zero, so "10.005" (scale 3) is
	 * rejected as missing while "10.50" (scale 1 after stripping) passes.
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

		int selectedPaymentMode;
		// The adapter exists only once the mode list has arrived, so before that no mode counts as
		// selected; selectedPosition itself stays -1 until a row is tapped.
		PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
		if (paymentModeAdapter != null) {
			selectedPaymentMode = paymentModeAdapter.selectedPosition;
		} else {
			selectedPaymentMode = -1;
		}

		// Three outcomes: a non-positive amount; an amount below the minimum (with minimum "500",
		// entering 499 shows inst_1 with 500); or an amount at or above it, which still needs a
		// selected mode.
		if (enteredAmount.compareTo(0.0) <= 0) {
			isProceed = false;
			amountInput.setError(getResources().getString(R.string.please_enter_amount));
			amountInput.requestFocus();
		} else if (enteredAmount.compareTo(enteredMinAmount) >=0) {
			if (selectedPaymentMode < 0) {
				isProceed = false;
				AppUtils.showMessage(this, getResources().getString(R.string.please_select_payment_mode));
			}
		} else {
			isProceed = false;
			amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
			amountInput.requestFocus();
		}

		if (isProceed) {
			HashMap<String, String> params = new HashMap<>();
			params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
			// The order request is handed this activity as listener and callback; step is left
			// unchanged here.
			new EcommerceResponseHandler(this, this, ApiUrls.CREATE_ORDER, params,this, true, 5).execute();
		}
	}

	@Override
	public void onOrderCreated(String options) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(amountInput.getText().toString().trim());
		} catch (Exception e) {
			amount = BigDecimal.ZERO;
		}

		amount = amount.multiply(new BigDecimal(100));
		amount = amount.stripTrailingZeros();
		String amt = amount.toPlainString();

		PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
		// Relies on a mode being selected, which onPayAmountClick checked before sending the order
		// request.
		PaymentMode selectedPaymentMode = (PaymentMode) paymentModeAdapter.getItem(paymentModeAdapter.selectedPosition);

		CheckoutSession checkoutSession = null;

		// Flags passed to the checkout: net banking, card, UPI, wallet
		switch (selectedPaymentMode.modeId) {
			case 7: // net banking
				checkoutSession = new CheckoutSession(this, this, amt, options, true, false, false, false);
				break;
			case 8: // wallet
				checkoutSession = new CheckoutSession(this, this, amt, options, false, false, false, true);
				break;
			case 9: // UPI
				checkoutSession = new CheckoutSession(this, this, amt, options, false, false, true, false);
				break;
			case 10: // credit card
				checkoutSession = new CheckoutSession(this, this, amt, options, false, true, false, false);
				break;
			case 11: // debit card
				checkoutSession = new CheckoutSession(this, this, amt, options, false, true, false, false);
				break;
		}

		// An id outside 7 to 11 leaves the session null, so no checkout opens. Credit and debit
		// card both open with the same single card flag.
		if (checkoutSession != null) {
			checkoutSession.open();
		}
	}

	/**
	 * Sends the three values Checkout returned, plus the amount read again from the input field.
	 * Setting step first makes onResult treat the next reply as the verification result.
	 */
	public final void verifyPayment(String rzp_order_id, String rzp_payment_id, String rzp_signature) {
		step = stepVerifyPayment;
		HashMap<String, String> params = new HashMap<>();
		params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
		params.put("razorpay_order_id", AppUtils.encode(rzp_order_id));
		params.put("razorpay_payment_id", AppUtils.encode(rzp_payment_id));
		params.put("razorpay_signature", AppUtils.encode(rzp_signature));
		new ApiCall(this, this, ApiUrls.VERIFY_PAYMENT, params,this, true).send();
	}

	@Override
	public void onResult(String result, boolean isError) {
		// Replies are routed by step alone; isError is not consulted.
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
				// For a lock of "500.00", stripTrailingZeros gives 5E+2 and toPlainString gives
				// "500"; a missing or non-numeric value gives "0".
				minAmount = lock.toPlainString();

			} catch (Exception e) {
				e.printStackTrace();
			}

			statusText.setText(getResources().getString(R.string.inst_1, minAmount));

			// Switching to stepFetchModes before sending routes the mode reply to the
			// list-building branch.
			step = stepFetchModes;
			HashMap<String, String> params = new HashMap<>();
			new ApiCall(this, this, ApiUrls.PAYMENT_MODES, params,this, true).send();
		} else if (step.compareTo(stepVerifyPayment) == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only status "1" counts as success and closes the screen; any other status shows
				// the server message and leaves the screen open for another try.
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
		} else if (step.compareTo(stepFetchModes) == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				// Every key is read with getString, so one missing key throws JSONException and no
				// adapter is set. The list then stays empty and paying stops at the mode check.
				Boolean isNBEnabled = jsonObject.getString("pgw_netbanking").equals("1");
				Boolean isCardEnabled = jsonObject.getString("pgw_card").equals("1");
				Boolean isUPIEnabled = jsonObject.getString("pgw_upi").equals("1");
				Boolean isWalletEnabled = jsonObject.getString("pgw_wallet").equals("1");
                Boolean isCreditCardEnabled = jsonObject.getString("pgw_credit_card").equals("1");
				String nbMessage = jsonObject.getString("pgw_nb_msg");
                String ccMessage = jsonObject.getString("pgw_cc_msg");
                String dcMessage = jsonObject.getString("pgw_dc_msg");
				String upiMessage = jsonObject.getString("pgw_upi_msg");
				String walletMessage = jsonObject.getString("pgw_wallet_msg");

				ArrayList<PaymentMode> paymentModes = new ArrayList<>();
				// Rows appear in the order UPI, net banking, credit card, debit card, wallet.
				// pgw_card controls the debit-card row and pgw_credit_card the credit-card row,
				// and the first number in each PaymentMode is the id onOrderCreated switches on.
				if (isUPIEnabled) {
					paymentModes.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, upiMessage));
				}
                if (isNBEnabled) {
					paymentModes.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nbMessage));
				}
                if (isCreditCardEnabled) {
                    paymentModes.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, ccMessage));
                }
				if (isCardEnabled) {
					paymentModes.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, dcMessage));
				}
				if (isWalletEnabled) {
					paymentModes.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMessage));
				}
				PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(this, paymentModes);
				paymentModeList.setAdapter(paymentModeAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One selectable row: the id onOrderCreated uses to choose checkout flags, drawable and string
	 * resources for display, and the message supplied by the server.
	 */
	public final class PaymentMode {

		public int modeId;
		public int iconRes;
		public int nameRes;

		public String message;

		public PaymentMode(int modeId, int iconRes, int nameRes, String message) {
			this.modeId = modeId;
			this.iconRes = iconRes;
			this.nameRes = nameRes;
			this.message = message;
		}

	}

	public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

		public Context context;
		public int itemLayout;
		public ArrayList<PaymentMode> modes;

        /**
         * Index of the tapped row, -1 while nothing is chosen; onPayAmountClick and onOrderCreated
         * read it directly.
         */
        public int selectedPosition = -1;

		public PaymentModeAdapter(Context context, ArrayList<PaymentMode> modes) {
			super(context, R.layout.payment_mode_view, modes);

			this.context = context;
			this.itemLayout = R.layout.payment_mode_view;
			this.modes = modes;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row instead of reusing convertView, so every row gets its
			// own listener bound to its position.
			View view = LayoutInflater.from(context).inflate(itemLayout, null);

			ImageView imgMode = view.findViewById(R.id.ivImage);
			TextView tvMode = view.findViewById(R.id.tvPaymentMode);
			RelativeLayout layout = view.findViewById(R.id.background_layout);
			LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);
			TextView tvMessage = view.findViewById(R.id.tvMessage);

			PaymentMode mode = this.modes.get(position);
			imgMode.setImageResource(mode.iconRes);
			tvMode.setText(mode.nameRes);
			tvMessage.setText(mode.message);

			// Only the row at selectedPosition gets the primary border and the visible triangle,
			// and the others get the gray border, so redrawing after a tap moves the highlight.
			if (selectedPosition == position) {
				layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
				triangleLayout.setVisibility(View.VISIBLE);
			} else {
				layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
				triangleLayout.setVisibility(View.GONE);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					selectedPosition = position;
					// Redraws all rows so the earlier selection loses its highlight.
					notifyDataSetChanged();
				}
			});

			ViewUtils.applyClickEffect(view);
			return view;
		}
	}

	@Override
	public void onPaymentError(int i, String s, PaymentData paymentData) {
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
			// paymentId holds the order id and paymentId2 the payment id, matching the parameter
			// order of verifyPayment.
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
