/*
 * Lets the user enter a delivery address and submit it as a new address or as an update to one
 * passed in. onCreate wires up the inputs. When the screen is launched with both "address" and
 * "isEdit" extras, it fills them from that Address. Tapping the save view runs validation, builds
 * a map of encoded field values and sends it through ApiCall to the add or update URL, with this
 * activity as the listener. onResult then shows a toast with the outcome and, on success, returns
 * RESULT_OK to the caller and finishes.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ResultCodes;


import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.util.InputUtils;

public class AddNewAddress extends AppCompatActivity implements ApiResponseListener {

    public EditText nameInput, mobileInput, addressInput, stateInput, districtInput, pincodeInput, talukaInput;
    public TextView saveAddressText;

    public RoundRectView saveView;

    /**
     * Address being edited. It is set only in onCreate from the "address" extra, and its id is
     * read when saving in edit mode.
     */
    public Address address;
    /**
     * Chooses update versus add in both the save handler and onResult. It stays false unless the
     * launching intent carries isEdit true.
     */
    public Boolean isEdit = false;

    @Override
    public void onResult(String result, boolean isError) {
        // Results that arrive with isError set to true are ignored by this screen.
        if(!isError) {
            // Only the exact SUCCESS or FAILURE strings produce feedback. Any other non-error
            // result leaves the screen as it is, with no toast.
            if (!isEdit) {
                if (result.equals(ResponseCode.SUCCESS.toString())) {
                    Integer successCode = ResultCodes.SUCCESS;
                    AppUtils.showToast(AddNewAddress.this, getResources().getString(R.string.address_saved_successfully));

                    // The caller receives RESULT_OK with an intent that carries no extras. finish
                    // closes the form only after a confirmed save, so a failed save keeps the
                    // entered values for another try.
                    Intent intent = new Intent(AddNewAddress.this, DeliveryAddressList.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (result.equals(ResponseCode.FAILURE.toString())) {
                    Integer failureCode = ResultCodes.ERROR;
                    AppUtils.showToast(AddNewAddress.this, getResources().getString(R.string.address_saved_failed));
                }
            } else {
                // Same handling as the add branch, but the toasts use update wording.
                if (result.equals(ResponseCode.SUCCESS.toString())) {
                    Integer successCode = ResultCodes.SUCCESS;
                    AppUtils.showToast(AddNewAddress.this, getResources().getString(R.string.address_updated_successfully));

                    Intent intent = new Intent(AddNewAddress.this, DeliveryAddressList.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (result.equals(ResponseCode.FAILURE.toString())) {
                    Integer failureCode = ResultCodes.ERROR;
                    AppUtils.showToast(AddNewAddress.this, getResources().getString(R.string.failed_to_update_address));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);

        getSupportActionBar().setTitle(R.string.add_new_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        nameInput = (EditText)findViewById(R.id.txtName);
        mobileInput = (EditText)findViewById(R.id.txtMobileNumber);
        saveView = (RoundRectView) findViewById(R.id.saveView);

        addressInput = (EditText)findViewById(R.id.txtAddress);
        stateInput = (EditText)findViewById(R.id.txtState);
        districtInput = (EditText)findViewById(R.id.txtDistrict);
        pincodeInput = (EditText)findViewById(R.id.txtPincode);
        talukaInput = (EditText)findViewById(R.id.txtTaluka);

        saveAddressText = (TextView) findViewById(R.id.saveAddress);

        Intent intent = getIntent();
        // Both extras must be present to prefill the form. The title and button switch to update
        // wording here, while the URL chosen on save still follows the isEdit value read below.
        if(intent.hasExtra("address") && intent.hasExtra("isEdit")) {

            address = (Address) intent.getSerializableExtra("address");
            isEdit = intent.getBooleanExtra("isEdit", false);

            getSupportActionBar().setTitle(R.string.update_address);
            saveAddressText.setText(R.string.update_address);

            nameInput.setText(address.getName());
            mobileInput.setText(address.getMobileNumber());
            addressInput.setText(address.getAddress());
            pincodeInput.setText(address.getPincode());
            // The taluka field is filled from the address city and sent back under the "city" key,
            // so both names refer to one value.
            talukaInput.setText(address.getCity());
            districtInput.setText(address.getDistrict());
            stateInput.setText(address.getState());
        }

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes validation. On failure, validation has
                // already marked and focused the offending input.
                Boolean f = validation();
                if (f) {
                    HashMap<String, String> nameValuePairs = new HashMap<>();
                    String url;
                    if (isEdit) {
                        // Only updates send the address id, trimmed and encoded. isEdit can only
                        // be true after this same intent block has read the address extra.
                        nameValuePairs.put("address_id", AppUtils.encode(address.getAddressId().trim()));
                        url = ApiUrls.UPDATE_ADDRESS_URL;
                    } else {
                        url = ApiUrls.ADD_ADDRESS_URL;
                    }
                    InputUtils.putText(nameInput, nameValuePairs, "name");
                    InputUtils.putText(mobileInput, nameValuePairs, "mobile_number");
                    InputUtils.putText(addressInput, nameValuePairs, "address");
                    InputUtils.putText(pincodeInput, nameValuePairs, "pincode");
                    InputUtils.putText(talukaInput, nameValuePairs, "city");
                    InputUtils.putText(districtInput, nameValuePairs, "district");
                    // State is trimmed and encoded directly rather than through
                    // InputUtils.putText, but it lands under its own key in the same map.
                    nameValuePairs.put("state", AppUtils.encode(stateInput.getText().toString().trim()));

                    new ApiCall(getApplicationContext(), AddNewAddress.this, url, nameValuePairs, AddNewAddress.this, false).send();
                }
            }
        });

    }

    /**
     * Checks fields top to bottom in form order and stops at the first problem, so at most one
     * error is shown per tap. Mobile must be exactly 10 characters and pincode exactly 6, as
     * measured by InputUtils.getTextLength. For example, mobile "98765" has length 5, so it fails
     * the third check and receives the valid-mobile error and focus.
     */
    public Boolean validation() {
        Boolean valid = true;
        View focusView = null;

        if (InputUtils.textEquals(nameInput, "")) {
            valid = false;
            nameInput.setError(getResources().getString(R.string.please_enter_name));
            focusView = nameInput;

        } else if (InputUtils.textEquals(mobileInput, "")) {
            valid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileInput;

        } else if (!InputUtils.textEquals(mobileInput, "") && InputUtils.getTextLength(mobileInput) != 10) {
            valid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileInput;

        } else if (InputUtils.textEquals(addressInput, "")) {
            valid = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            focusView = addressInput;

        } else if (InputUtils.textEquals(pincodeInput, "")) {
            valid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = pincodeInput;

        } else if (!InputUtils.textEquals(pincodeInput, "") && InputUtils.getTextLength(pincodeInput) != 6) {
            valid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = pincodeInput;

        } else if (InputUtils.textEquals(talukaInput, "")) {
            valid = false;
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka_or_city));
            focusView = talukaInput;

        } else if (InputUtils.textEquals(districtInput, "")) {
            valid = false;
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            focusView = districtInput;

        } else if (InputUtils.textEquals(stateInput, "")) {
            valid = false;
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            focusView = stateInput;
        }

        // Every branch that clears valid also sets focusView, so focusView is non-null whenever
        // focus is requested here.
        if (!valid)
            focusView.requestFocus();

        return valid;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button and leaves without saving.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
