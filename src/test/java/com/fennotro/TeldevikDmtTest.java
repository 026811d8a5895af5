/*
 * Drives the Teldevik money-transfer flow end to end on Robolectric against the test backend. Each
 * test starts through verify, which taps the money-transfer entry, waits for the profile, finds
 * the second bank's tile in the menu grid by its title, and sends the mobile number from the
 * verification screen. After that, an unknown number leads to registration and then the
 * beneficiary list, while a known number goes straight to the list. The assertions check both the
 * screens' texts and the backend's records: the sender's beneficiaries and the retailer's balance.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
 * The second bank's money transfer (Teldevik) from the money-transfer menu's tile: a new
 * remitter registers with the OTP the check sent, adds a beneficiary; a known remitter sends money
 * to a verified beneficiary with its PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class TeldevikDmtTest extends BackendTestBase {

    /** The Teldevik mobile verification with this number sent, from the money-transfer menu's tile (the seed's retailer has the second bank on). */
    static TeldevikMobileVerification verify(String mobile) {
        // Each screen is reached the way a user reaches it, starting from the home screen's
        // money-transfer entry.
        Intent tapped = MoneyTransferEntryTest.tapMoneyTransfer();
        // the menu reads the onboarding flag of the profile the home screen loads
        waitFor(() -> app.core.AppUtils.currentUser.getPaysrpint_onboard() != null);
        MoneyTransferAEPSNew menu = AllServicesTest.open(MoneyTransferAEPSNew.class, tapped);
        String title = menu.getString(R.string.bank_money_transfer_2);
        // A one-slot array lets the lambda below keep the view it found, because a captured local
        // would have to be effectively final.
        View[] tile = new View[1];
        // Tiles can be added after the menu opens, so this polls until find returns a tile rather
        // than failing on the first empty look.
        waitFor(() -> (tile[0] = find(menu.dmtGrid, title)) != null);
        tile[0].performClick();
        // The tile starts the verification screen, and the intent it started is taken from the
        // list of started activities to build that screen.
        TeldevikMobileVerification verify = AllServicesTest.open(TeldevikMobileVerification.class, nextStarted());
        verify.mobileNumberInput.setText(mobile);
        // The terms box is ticked before sending, so the screen gets past its terms check.
        verify.termsCheckBox.performClick();
        DmtTest.enter(verify);
        return verify;
    }

    /** The tile of a menu grid whose title is this text, or null while the grid lacks it. */
    static View find(GridLayout grid, String title) {
        // The grid is walked in child order and the first tile whose label matches is returned, so
        // a duplicate title would resolve to the earlier tile.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // contentEquals compares the label's CharSequence by content, so a styled or
            // non-String text still matches the plain title.
            if (title.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText())) {
                return grid.getChildAt(i);
            }
        }
        // Returning null rather than throwing lets the waitFor in verify keep polling until the
        // tile appears.
        return null;
    }

    @Test
    public void newRemitterRegistersWithItsOtpAndAddsABeneficiary() {
        // A number the backend doesn't know makes verification open registration for a result, not
        // the beneficiary list.
        TeldevikMobileVerification verify = verify("9844455566");
        TeldevikRemitterRegistration registration = DmtTest.openForResult(verify, TeldevikRemitterRegistration.class);
        registration.firstNameInput.setText("Kiran");
        registration.lastNameInput.setText("More");
        registration.addressInput.setText("4 Market Road");
        registration.pincodeInput.setText("411005");
        registration.birthDateInput.setText("01/01/1990");
        // The helper first tries a wrong OTP and then the one the backend sent for this number, so
        // registration must reject the first and accept the second.
        DmtTest.wrongThenSentOtp(backend, registration.otpInput, "9844455566", registration.registerButton::performClick);
        waitFor(registration::isFinishing);
        // Handing registration's result back to the verification screen is what moves the flow on
        // to the beneficiary list.
        MobileRechargeTest.returnResult(verify, registration, 0);

        TeldevikBeneficiaries list = AllServicesTest.open(TeldevikBeneficiaries.class, nextStarted());
        assertEquals("Kiran More", list.senderNameView.getText().toString());
        // A newly registered remitter is expected to show a limit of 25000.00, five times the
        // 5000.00 a known remitter shows below.
        assertEquals("25000.00", list.limitView.getText().toString());
        list.addButton.performClick();
        TeldevikAddBeneficiary add = DmtTest.openForResult(list, TeldevikAddBeneficiary.class);
        // The bank picker is used only once all three banks have loaded, otherwise pick could miss
        // the wanted entry.
        waitFor(() -> add.banks.size() == 3);
        pick(add.bankInput, "ICICI BANK");
        add.beneficiaryName.setText("Vijay Jadhav");
        add.accountNumber.setText("60222333444");
        add.ifscCode.setText("ICIC0000001");
        add.birthDate.setText("01/01/1990");
        add.address.setText("4 Market Road");
        add.pincode.setText("411005");
        add.addButton.performClick();
        waitFor(add::isFinishing);
        // Success is checked in the backend: the sender record under this mobile gains exactly one
        // beneficiary.
        assertEquals(1, backend.dmt.senders.get("9844455566").beneficiaries.size());
    }

    @Test
    public void knownRemitterSendsMoneyWithItsPin() {
        Backend.Retailer r = backend.retailers.get(0);
        // This number is already known to the backend, so verification goes straight to its
        // beneficiary list.
        verify("9811122233");
        TeldevikBeneficiaries list = AllServicesTest.open(TeldevikBeneficiaries.class, nextStarted());
        assertEquals("5000.00", list.limitView.getText().toString());
        // The beneficiary list loads asynchronously, so the test waits for an adapter with both
        // saved beneficiaries before picking a row.
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 2);
        DmtTest.row(list.beneficiaryList, 0).findViewById(R.id.btnSelect).performClick();
        TeldevikMoneyTransfer form = AllServicesTest.open(TeldevikMoneyTransfer.class, nextStarted());
        pick(form.modeInput, form.getString(R.string.imps));
        form.birthDateInput.setText("01/01/1990");
        form.addressInput.setText("12 Station Road");
        form.pincodeInput.setText("411005");
        form.remarkInput.setText("rent");
        form.amountInput.setText("2000");
        // Charges have to be fetched before transfer, and for a 2000 transfer the backend answers
        // 25.00.
        form.viewChargesButton.performClick();
        waitFor(() -> "25.00".contentEquals(form.chargesText.getText()));
        form.transferButton.performClick();
        // The transfer must be confirmed with yes and then the remitter's PIN before the backend
        // debits anything.
        DmtTest.yesAndPin(form);
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        // The first seeded retailer is debited the amount plus the charge: 2000 + 25 taken from
        // 5000 leaves 2975.
        assertEquals(2975.0, r.balance, 0.001);
    }
}
