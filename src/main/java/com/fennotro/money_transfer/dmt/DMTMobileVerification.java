/*
 * Checks a sender's mobile number and routes the user to beneficiaries or to sender registration.
 * The number is typed through an in-app keyboard wired to the field in onCreate; that keyboard's
 * submit calls onComplete, which validates the number and sends it to the verify-sender endpoint
 * with this activity as the listener. onResult then shows a non-cancelable dialog whose button
 * opens the next screen for a known sender or for a missing one, passing the number along and
 * closing this screen.
 */
package com.fennotro.money_transfer.dmt;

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

import app.core.ResponseCode;
import app.core.SimpleListener;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.util.InputUtils;
import app.ui.KeyboardSuppressTouchListener;

public class DMTMobileVerification extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public TextInputEditText txtMobileNumber;
    public InAppKeyboard keyboard;

    /**
     * Runs on keyboard submit; an empty field gets the "enter number" message, a field that is not
     * 10 characters or fails the mobile check gets the "valid number" message, and only a number
     * passing both checks sends a request.
     */
    @Override
    public final void onComplete() {
        boolean isValid = true;
        if (InputUtils.textEquals(txtMobileNumber, "")){
            isValid = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(DMTMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
        }else if (InputUtils.getTextLength(txtMobileNumber) != 10 || !InputUtils.isValidMobile(txtMobileNumber)){
            isValid = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(DMTMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
        }

        if (isValid){
            HashMap<String, String> data = new HashMap<>();
            // The request carries the trimmed, encoded text, while the same trimmed text is later
            // passed to the next screen.
            data.put("mobile_number", AppUtils.encode(txtMobileNumber.getText().toString().trim()));

            new ApiCall(DMTMobileVerification.this, DMTMobileVerification.this, ApiUrls.DMT_VERIFY_SENDER, data, DMTMobileVerification.this, Boolean.TRUE).send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_mobile_verification);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // The field keeps plain text input and is driven by the in-app keyboard; the touch
        // listener is attached so touches go through it.
        txtMobileNumber.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtMobileNumber.setTextIsSelectable(true);
        txtMobileNumber.setOnTouchListener(new KeyboardSuppressTouchListener());
        txtMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so a partial number such as five digits shows the error
                // and keeps focus until the input passes the mobile check.
                if (!InputUtils.isValidMobile(txtMobileNumber)) {
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtMobileNumber.requestFocus();
                }
            }
        });
        // The field's input connection lets the in-app keyboard write into the field through it;
        // it must exist before the keyboard is used.
        InputConnection ic = txtMobileNumber.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        // Links keyboard submit to onComplete, the only path that starts verification.
        keyboard.setSubmitListener(DMTMobileVerification.this);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean error) {
        if (!error){
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                String message = obj.getString("message");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Non-cancelable, so the dialog's button is the only way out, and it always moves
                // to another screen.
                builder.setCancelable(false);

                View sendInvoiceLayout = LayoutInflater.from(this).inflate(R.layout.verify_dialog, null);
                TextView tvTitle = sendInvoiceLayout.findViewById(R.id.tvTitle);
                ImageView ivImage = sendInvoiceLayout.findViewById(R.id.ivImage);
                LinearLayout sender_exists_layout = sendInvoiceLayout.findViewById(R.id.sender_exists_layout);
                TextView tvMobileNumber = sendInvoiceLayout.findViewById(R.id.tvMobileNumber);
                TextView tvSenderName = sendInvoiceLayout.findViewById(R.id.tvSenderName);
                Button btnSubmit = sendInvoiceLayout.findViewById(R.id.btnContinue);

                // Only SUCCESS and FAILED build a dialog; any other status leaves the screen
                // unchanged with no message.
                if (status.equals(ResponseCode.SUCCESS.toString())){
                    // A success response without a name throws here and the catch below drops the
                    // dialog.
                    String sender_name = obj.getString("name");

                    tvTitle.setText(message);
                    tvTitle.setTextColor(this.getResources().getColor(R.color.green));
                    ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);

                    tvMobileNumber.setText(txtMobileNumber.getText().toString().trim());
                    tvSenderName.setText(sender_name);

                    builder.setView(sendInvoiceLayout);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // The listener is set after show and uses the dialog captured above, so it
                    // dismisses this exact dialog.
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(DMTMobileVerification.this, DMTBeneficiaries.class);
                            intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                            // The sender name travels from the dialog's text view, so the next
                            // screen gets exactly what was shown.
                            InputUtils.putTextExtra(tvSenderName, intent, "SenderName");
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so back from the
                            // next screen does not return here.
                            finish();
                        }
                    });

                    ViewUtils.applyClickEffect(btnSubmit);
                }else if (status.equals(ResponseCode.FAILED.toString())){
                    // A sender not found hides the sender details block, leaving only the message
                    // and icon.
                    sender_exists_layout.setVisibility(View.GONE);
                    tvTitle.setText(message);
                    tvTitle.setTextColor(this.getResources().getColor(android.R.color.holo_red_dark));
                    ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);

                    builder.setView(sendInvoiceLayout);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // An unknown number goes to registration with the number prefilled as
                            // MobileNumber, but no sender name.
                            Intent intent = new Intent(DMTMobileVerification.this, DMTSenderRegistration.class);
                            intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        }
                    });

                    ViewUtils.applyClickEffect(btnSubmit);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
