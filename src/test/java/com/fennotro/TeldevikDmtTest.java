package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikBeneficiaries;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikRemitterRegistration;
import com.fennotro.shreerecharge.R;

/**
 * J55: the second bank's money transfer (Teldevik) from the money-transfer menu's tile: a new
 * remitter registers with the OTP the check sent, adds a beneficiary; a known remitter sends money
 * to a verified beneficiary with its PIN, within its limit.
 */
@RunWith(RobolectricTestRunner.class)
public class TeldevikDmtTest extends BackendTestBase {

    /** The Teldevik mobile verification, from the money-transfer menu of a retailer with the second bank on. */
    TeldevikMobileVerification open() throws Exception {
        backend.retailers.get(0).profile.put("teldevik_dmt", "1");
        backend.home.getJSONArray("services").put(new JSONObject().put("service", "Money Transfer 2").put("status", "1").put("image", "dmt.png"));
        Intent tapped = MoneyTransferEntryTest.tapMoneyTransfer();
        // the menu reads the onboarding flag of the profile the home screen loads
        waitFor(() -> app.core.AppUtils.currentUser.getPaysrpint_onboard() != null);
        MoneyTransferAEPSNew menu = AllServicesTest.open(MoneyTransferAEPSNew.class, tapped);
        String title = menu.getString(R.string.bank_money_transfer_2);
        View[] tile = new View[1];
        waitFor(() -> (tile[0] = find(menu.dmtGrid, title)) != null);
        tile[0].performClick();
        return AllServicesTest.open(TeldevikMobileVerification.class, nextStarted());
    }

    static View find(GridLayout grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void newRemitterRegistersWithItsOtpAndAddsABeneficiary() throws Exception {
        TeldevikMobileVerification verify = open();
        verify.mobileNumberInput.setText("9844455566");
        verify.termsCheckBox.setChecked(true);
        verify.onComplete();
        ShadowActivityResult registrationStart = new ShadowActivityResult(verify, TeldevikRemitterRegistration.class);
        TeldevikRemitterRegistration registration = Robolectric.buildActivity(TeldevikRemitterRegistration.class, registrationStart.intent).setup().get();
        registration.firstNameInput.setText("Kiran");
        registration.lastNameInput.setText("More");
        registration.addressInput.setText("4 Market Road");
        registration.pincodeInput.setText("411005");
        registration.birthDateInput.setText("01/01/1990");
        String sent = backend.dmt.sms.get("9844455566");
        registration.otpInput.setText(sent.equals("000000") ? "111111" : "000000");
        registration.onRegisterClick(registration.registerButton);
        PasswordTest.toastShows("Invalid OTP");
        registration.otpInput.setText(sent);
        registration.onRegisterClick(registration.registerButton);
        waitFor(registration::isFinishing);
        shadowOf(verify).receiveResult(registrationStart.intent, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());

        TeldevikBeneficiaries list = AllServicesTest.open(TeldevikBeneficiaries.class, nextStarted());
        assertEquals("Kiran More", list.senderNameView.getText().toString());
        assertEquals("25000.00", list.limitView.getText().toString());
        list.addButton.performClick();
        ShadowActivityResult addStart = new ShadowActivityResult(list, TeldevikAddBeneficiary.class);
        TeldevikAddBeneficiary add = Robolectric.buildActivity(TeldevikAddBeneficiary.class, addStart.intent).setup().get();
        waitFor(() -> add.banks.size() == 3);
        add.bankInput.setText("ICICI BANK");
        add.bankIdView.setText("3");
        add.beneficiaryName.setText("Vijay Jadhav");
        add.accountNumber.setText("60222333444");
        add.ifscCode.setText("ICIC0000001");
        add.birthDate.setText("01/01/1990");
        add.address.setText("4 Market Road");
        add.pincode.setText("411005");
        add.onAddClick(add.addButton);
        waitFor(add::isFinishing);
        assertEquals(1, backend.dmt.senders.get("9844455566").beneficiaries.size());
    }

    @Test
    public void knownRemitterSendsMoneyWithinItsLimit() throws Exception {
        Backend.Retailer r = backend.retailers.get(0);
        TeldevikMobileVerification verify = open();
        verify.mobileNumberInput.setText("9811122233");
        verify.termsCheckBox.setChecked(true);
        verify.onComplete();
        TeldevikBeneficiaries list = AllServicesTest.open(TeldevikBeneficiaries.class, nextStarted());
        assertEquals("5000.00", list.limitView.getText().toString());
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 2);
        DmtTest.row(list.beneficiaryList, 0).findViewById(R.id.btnSelect).performClick();
        TeldevikMoneyTransfer form = AllServicesTest.open(TeldevikMoneyTransfer.class, nextStarted());
        form.modeInput.setText(form.getString(R.string.imps));
        form.birthDateInput.setText("01/01/1990");
        form.addressInput.setText("12 Station Road");
        form.pincodeInput.setText("411005");
        form.remarkInput.setText("rent");

        form.amountInput.setText("6000");
        form.onViewChargesClick(form.viewChargesButton);
        waitFor(() -> "60.00".contentEquals(form.chargesText.getText()));
        confirm(form);
        PasswordTest.toastShows("Amount exceeds the sender's remaining monthly limit of 5000.00.");

        form.amountInput.setText("2000");
        form.onViewChargesClick(form.viewChargesButton);
        waitFor(() -> "25.00".contentEquals(form.chargesText.getText()));
        confirm(form);
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals(2975.0, r.balance, 0.001);
    }

    static void confirm(TeldevikMoneyTransfer form) {
        form.onTransferClick(form.transferButton);
        DmtTest.press(form.getString(R.string.yes));
        Intent pin = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(EnterPIN.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(form).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
    }

    /** The screen an activity started for a result (and took off the started list). */
    static final class ShadowActivityResult {
        final Intent intent;

        ShadowActivityResult(Activity from, Class<? extends Activity> type) {
            Intent[] found = new Intent[1];
            waitFor(() -> {
                for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                    if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                        found[0] = next.intent;
                        return true;
                    }
                }
                return false;
            });
            intent = found[0];
            Intent started;
            do {
                // what was started before it is passed over
                started = nextStarted();
            } while (started.getComponent() == null || !type.getName().equals(started.getComponent().getClassName()));
        }
    }
}
