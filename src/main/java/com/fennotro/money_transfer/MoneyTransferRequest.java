/*
 * Confirmation screen shown after an activation request, which asks the server through
 * MoneyTransferCheckRequest which services are enabled. onCreate shows the DMT, AEPS and Micro ATM
 * buttons whose service status is active; onFlagsChanged, the check listener callback, stores the
 * flags, writes the submitted-services message, hides buttons for services already enabled, and
 * rebuilds the menu so onCreateOptionsMenu can show the AEPS status item. Each service button
 * finishes this screen and reopens MoneyTransferInstructions with a status extra that limits it to
 * that service. HomeActivity.serviceStatuses, the shared list every visibility check reads, is
 * saved to and restored from instance state.
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.core.MoneyTransferCheckListener;
import app.core.ViewUtils;

import app.requests.MoneyTransferCheckRequest;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.shreerecharge.R;


import java.util.ArrayList;
import java.util.HashMap;
import app.consent.ConsentRequest;

public class MoneyTransferRequest extends AppCompatActivity implements MoneyTransferCheckListener {

    public Button okButton;
    public TextView messageText;

    @Override
    public final void finish() {
        super.finish();
    }

    /**
     * Reopens the instructions screen limited to AEPS; the extra makes MoneyTransferInstructions
     * hide the DMT and Micro ATM options.
     */
    public void onAEPSClick(View view) {
        finish();
        Intent i = new Intent(this, MoneyTransferInstructions.class);
        i.putExtra("AEPSStatus", true);
        startActivity(i);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the shared status list before the visibility checks below read it.
        if (savedInstanceState != null) {
            HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        }
        setContentView(R.layout.activity_money_transfer_request);

        // Setting Toolbar
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        okButton = findViewById(R.id.btnOk);
        messageText = findViewById(R.id.text1);

        dmtButton = findViewById(R.id.btnDMT);
        aepsButton = findViewById(R.id.btnAEPS);
        matmButton = findViewById(R.id.btnMATM);
        HashMap<String, String> parms = new HashMap<>();
        // Sent before the buttons' visibility is set, with this activity passed as context and
        // listener.
        MoneyTransferCheckRequest apiRequestHandler = new MoneyTransferCheckRequest(this, this, parms, this);
        apiRequestHandler.send();

        ViewUtils.applyClickEffect(okButton);

        // Same rule as the instructions screen: a button is shown when either of its service names
        // is active.
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
            dmtButton.setVisibility(View.VISIBLE);
        } else {
            dmtButton.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) {
            aepsButton.setVisibility(View.VISIBLE);
        } else {
            aepsButton.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
            matmButton.setVisibility(View.VISIBLE);
        } else {
            matmButton.setVisibility(View.GONE);
        }
    }

    public AppCompatButton dmtButton, aepsButton, matmButton;
    /**
     * Flags from the last onFlagsChanged; false until it runs, which onCreateOptionsMenu relies
     * on.
     */
    public Boolean dmtEnabled = false, aepsEnabled = false, matmEnabled = false;

    /**
     * Builds the message from the enabled names joined by '/', e.g. dmt and matm true give the DMT
     * name, a slash, then the Micro ATM name; with none true the placeholder gets an empty string.
     * invalidateOptionsMenu makes the menu rebuild with the new aepsEnabled.
     */
    @Override
    public final void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        dmtEnabled = dmt;
        aepsEnabled = aeps;
        matmEnabled = matm;
        invalidateOptionsMenu();
        String requestedServices = "";

        if (dmtEnabled) {
            String dmtServiceName = getResources().getString(R.string.domestic_money_transfer);
            requestedServices += dmtServiceName;
        }
        if (aepsEnabled) {
            if (!requestedServices.equals("")) {
                requestedServices += "/";
            }
            requestedServices += getResources().getString(R.string.aadhaar_enabled_payment_system);
        }
        if (matmEnabled) {
            if (!requestedServices.equals("")) {
                requestedServices += "/";
            }
            requestedServices += getResources().getString(R.string.micro_atm);
        }
        messageText.setText(getResources().getString(R.string.activation_request_submitted_successfully, requestedServices));

        // Buttons are only hidden here, never shown: an enabled service, or an active status under
        // the other service names, removes its button.
        if (dmtEnabled) {
            dmtButton.setVisibility(View.GONE);
        } else {
            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                dmtButton.setVisibility(View.GONE);
            }
        }

        if (aepsEnabled) {
            aepsButton.setVisibility(View.GONE);
        } else {
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                aepsButton.setVisibility(View.GONE);
            }
        }

        if (matmEnabled) {
            matmButton.setVisibility(View.GONE);
        } else {
            if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                matmButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reopens the instructions screen limited to DMT; the extra makes MoneyTransferInstructions
     * hide the AEPS and Micro ATM options.
     */
    public void onDMTClick(View view) {
        finish();
        Intent i = new Intent(this, MoneyTransferInstructions.class);
        i.putExtra("DMTStatus", true);
        startActivity(i);
    }

    /**
     * The AEPS status item is hidden when the 'AePS' status is active; otherwise it is shown only
     * when aepsEnabled; in every other case it keeps the visibility from the menu resource.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);
        MenuItem item = menu.findItem(R.id.miCheckAEPSStatus);
        if (aepsEnabled || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                item.setVisible(false);
            } else {
                if (aepsEnabled) {
                    item.setVisible(true);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reopens the instructions screen limited to Micro ATM; the extra makes
     * MoneyTransferInstructions hide the DMT and AEPS options.
     */
    public void onMATMClick(View view) {
        finish();
        Intent i = new Intent(this, MoneyTransferInstructions.class);
        i.putExtra("MATMStatus", true);
        startActivity(i);
    }

    public void onOkClick(View view) {
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Starts a consent request from this screen when the AEPS status item is picked.
        if (id == R.id.miCheckAEPSStatus) {
            ConsentRequest consentRequest = new ConsentRequest(this, this, Boolean.TRUE, 5);
            consentRequest.send();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the shared list with the saved copy, the same key that onCreate reads.
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    /**
     * Saves the shared status list under SERVICE_STATUS, the key read back in onCreate and
     * onRestoreInstanceState.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    /**
     * Treats the toolbar up arrow like back before the default handling runs.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
