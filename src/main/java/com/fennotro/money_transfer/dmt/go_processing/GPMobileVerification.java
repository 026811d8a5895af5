/*
 * Collects a sender's mobile number through an in-app keyboard, checks it locally, and posts it to
 * the CHECK_MOBILE endpoint. The reply's status picks one of three looks for a non-cancelable
 * dialog and decides what its Continue button does. For a registered number it opens the code
 * screen or the beneficiaries screen, and for an unregistered number it opens sender registration.
 * Each screen it opens receives the trimmed number as the "MobileNumber" extra, and this activity
 * then finishes.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ResultCodes;
import app.core.ResponseCode;
import app.core.SimpleListener;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import app.ui.KeyboardSuppressTouchListener;
import app.profile.listeners.DismissDialogClickListener;

public class GPMobileVerification extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // The field takes its input through the in-app keyboard's input connection built below.
        // The touch listener keeps the system keyboard from handling touches on it.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);

        mobileInput.setOnTouchListener(new KeyboardSuppressTouchListener());

        // The check runs after every edit, so the error is set while the user is still typing
        // rather than only on submit.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!InputUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        InputConnection inputConnection = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
    }

    @Override
    public final void onComplete() {
        Boolean valid = true;

        if (InputUtils.textEquals(mobileInput, "")) {
            valid = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_mobile_number));
        } else {
            // The empty branch is the success path; only the else branch marks the input invalid.
            if (InputUtils.getTextLength(mobileInput) == 10 && InputUtils.isValidMobile(mobileInput)) {
            } else {
                valid = false;
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_mobile_number));
            }
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed number is sent, and the same trimmed text is passed on to the next
            // screen.
            params.put("mobile_number", AppUtils.encode(mobileInput.getText().toString().trim()));
            new ApiCall(this, this, ApiUrls.CHECK_MOBILE, params, this, Boolean.TRUE).send();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only a false isError is handled; with true, nothing happens.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String responseCode = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so the Continue button is the only way out of
                // it.
                builder.setCancelable(false);

                final LayoutInflater inflater = LayoutInflater.from(this);
                // A fresh view is inflated for every response, so each dialog gets its own views
                // and listeners. The sender-details section is hidden in every branch below.
                final View verifyDialogView = inflater.inflate(R.layout.verify_dialog, null);

                TextView tvTitle = verifyDialogView.findViewById(R.id.tvTitle);
                ImageView image = verifyDialogView.findViewById(R.id.ivImage);
                LinearLayout senderExistsLayout = verifyDialogView.findViewById(R.id.sender_exists_layout);
                TextView tvMobileNumber = verifyDialogView.findViewById(R.id.tvMobileNumber);
                TextView tvSenderName = verifyDialogView.findViewById(R.id.tvSenderName);
                Button btnContinue = verifyDialogView.findViewById(R.id.btnContinue);

                // If the status matches none of the three known codes, no dialog is shown and
                // nothing happens.
                if (responseCode.equals(ResponseCode.MOBILE_REGISTERED.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);
                    // The "otp" flag is read before the dialog is built. If the key is missing,
                    // the catch below shows the retry message instead of the dialog.
                    String otpRequired = jsonObject.getString("otp");
                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.green));
                    image.setImageResource(R.drawable.ic_baseline_check_circle_green_24);

                    builder.setView(verifyDialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The value "1" routes to GPVerificationCode with the "MobileNumber"
                            // and "TransactionID" extras, the same names
                            // GPBeneficiaryVerificationCode reads. If "trans_id" is missing, an
                            // empty id is passed.
                            if (otpRequired.equals("1")) {
                                String transactionId = "";
                                try {
                                    transactionId = jsonObject.getString("trans_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent verificationCodeIntent = new Intent(GPMobileVerification.this, GPVerificationCode.class);
                                verificationCodeIntent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                verificationCodeIntent.putExtra("TransactionID", transactionId);
                                startActivity(verificationCodeIntent);
                            } else {
                                // Any other flag value skips code entry and goes straight to
                                // GPBeneficiaries with only the number.
                                Intent beneficiaryIntent = new Intent(GPMobileVerification.this, GPBeneficiaries.class);
                                beneficiaryIntent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                startActivity(beneficiaryIntent);
                            }
                            // Finishing removes this screen from the back stack, so going back
                            // does not return to the number entry.
                            finish();
                        }
                    });
                    ViewUtils.applyClickEffect(btnContinue);
                } else if (responseCode.equals(ResponseCode.MOBILE_NOT_REGISTERED.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);
                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    image.setImageResource(R.drawable.ic_baseline_error_red_24);

                    builder.setView(verifyDialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            // An unregistered number is sent to sender registration with the
                            // number already filled in as an extra.
                            Intent senderRegistrationIntent = new Intent(GPMobileVerification.this, GPSenderRegistration.class);
                            senderRegistrationIntent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                            startActivity(senderRegistrationIntent);
                            finish();
                        }
                    });
                    ViewUtils.applyClickEffect(btnContinue);
                } else if (responseCode.equals(ResponseCode.MOBILE_CHECK_INFO.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);
                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.yellow));
                    image.setImageResource(R.drawable.ic_baseline_info_24);

                    builder.setView(verifyDialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    // No screen is opened in this branch, so the user stays here and can change
                    // the number.
                    btnContinue.setOnClickListener(new DismissDialogClickListener(dialog));
                    ViewUtils.applyClickEffect(btnContinue);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(this, "Unable to verify the mobile number. Please try again.");
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button; the superclass result is still
        // returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
