/*
 * Runs a small form that either creates a package or renames one. onCreate picks the mode from the
 * intent and sets up the fields, submit validates the form and sends one request, and onResult
 * reads the backend's reply. The mode lives in pkg, which only onCreate sets, so submit takes
 * whichever branch that choice implies. In create mode, getCustomerType turns the chosen member
 * type's text into a numeric id before it is sent.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ViewUtils;
import app.util.InputUtils;

import com.fennotro.data.Package;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Creates a commission package for one member type. Started with a "Package" extra and "isEdit"
 * true, it renames that package instead; its member type then stays as it is. Ends with RESULT_OK
 * once the backend accepted the change, so Packages reloads its list.
 */
public class CreatePackage extends AppCompatActivity implements ApiResponseListener {

    public EditText packageNameInput;
    public AutoCompleteTextView customerTypeInput;
    public Button submitButton;

    /** The package being renamed, or null when a new one is created. */
    public Package pkg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package);

        packageNameInput = findViewById(R.id.txtPackageName);
        customerTypeInput = findViewById(R.id.txtCustomerType);
        submitButton = findViewById(R.id.btnSubmit);

        Intent intent = getIntent();
        // Both the extra and isEdit true are needed. A Package sent without isEdit still opens the
        // create form.
        if (intent.hasExtra("Package") && intent.getBooleanExtra("isEdit", false)) {
            pkg = (Package) intent.getSerializableExtra("Package");
        }

        if (pkg != null) {
            getSupportActionBar().setTitle(R.string.rename_package);
            packageNameInput.setText(pkg.getPackage_name());
            // The type picker is hidden in rename mode, and submit never reads it on that branch.
            customerTypeInput.setVisibility(View.GONE);
        } else {
            getSupportActionBar().setTitle(R.string.create_package);
            // The same member types, in the same order, as member registration offers.
            ArrayList<String> customerTypes = new ArrayList<>();
            customerTypes.add(getResources().getString(R.string.customer));
            customerTypes.add(getResources().getString(R.string.retailer));
            // The distributor choice is added only when the current user's id starts with "MD".
            // With no current user, only customer and retailer are listed.
            if (AppUtils.currentUser != null && AppUtils.currentUser.getId().startsWith("MD")) {
                customerTypes.add(getResources().getString(R.string.distributor));
            }
            customerTypeInput.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, customerTypes));
            // Tapping the field opens the whole list at once rather than waiting for typed
            // letters.
            customerTypeInput.setOnClickListener(v -> customerTypeInput.showDropDown());
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton.setOnClickListener(v -> submit());
        ViewUtils.applyClickEffect(submitButton);
    }

    /** The member type id of the chosen type: customer 6, retailer 5, distributor 4, else "". */
    public String getCustomerType() {
        // The text is compared with the localized strings, so it has to match a list entry
        // exactly. Typed text that matches no entry gives "" and blocks creation in submit.
        String text = InputUtils.getTextValue(customerTypeInput);
        if (text.equals(getResources().getString(R.string.customer))) {
            return "6";
        } else if (text.equals(getResources().getString(R.string.retailer))) {
            return "5";
        } else if (text.equals(getResources().getString(R.string.distributor))) {
            return "4";
        }
        return "";
    }

    /** Checks the form, then sends the new package or the new name. */
    public void submit() {
        // An empty name stops here, before either request is sent, and focus moves to the field so
        // its error shows.
        if (InputUtils.textEquals(packageNameInput, "")) {
            packageNameInput.setError(getResources().getString(R.string.please_enter_package_name));
            packageNameInput.requestFocus();
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        InputUtils.putText(packageNameInput, data, "package_name");
        // The name is sent in both modes; only the second key differs, package_id when renaming
        // and customer_type when creating.
        if (pkg != null) {
            data.put("package_id", AppUtils.encode(pkg.getPackage_id()));
            new ApiCall(this, this, ApiUrls.RENAME_PACKAGE, data, this, true).send();
        } else {
            String customerType = getCustomerType();
            // In create mode, a missing member type stops with a toast and nothing is sent.
            if (customerType.equals("")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_select_account_type));
                return;
            }
            data.put("customer_type", AppUtils.encode(customerType));
            new ApiCall(this, this, ApiUrls.CREATE_PACKAGE, data, this, true).send();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // On an error result nothing happens here, and the form stays open for another try.
        if (isError) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            String message = json.optString("message");
            // Only a status equal to ResponseCode.SUCCESS ends the screen with RESULT_OK. Any
            // other status shows the backend's message and keeps the form open.
            if (json.getString("status").equals(ResponseCode.SUCCESS.toString())) {
                AppUtils.showToast(this, message);
                setResult(RESULT_OK);
                finish();
            } else {
                AppUtils.showMessage(this, message);
            }
        } catch (Exception e) {
            // A reply that is not JSON, or that lacks status, ends up here with a generic message.
            AppUtils.showMessage(this, getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back, so the screen closes without RESULT_OK and the caller gets no
        // success result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
