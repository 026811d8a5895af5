/*
 * Drives the Eko money-transfer flow against the test backend through its chain of screens. The
 * verify and register helpers go from the banking screen's tile to the mobile check, then into the
 * customer registration it opens for an unknown number. Each later screen is opened for a result,
 * finished, and its result handed back to the screen that started it, which carries the flow
 * forward. The first test covers registration with OTP, a penny-drop-verified recipient and an
 * IMPS transfer, tracking the wallet balance. The second resumes a registration that stopped at
 * the OTP step.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.eko.EkoAddRecipient;
import com.fennotro.money_transfer.dmt.eko.EkoCustomerRegistration;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoRecipients;
import com.fennotro.money_transfer.dmt.eko.EkoVerifyOTP;
import com.fennotro.shreerecharge.R;

/**
 * Eko money transfer from the money-transfer tile of the second banking screen: a new customer
 * registers with the OTP sent to it, adds a recipient verified by a penny drop and sends money with
 * its PIN. Then Eko's own branch: a registration left before its OTP is taken up again by the
 * mobile check, which sends a new OTP.
 */
@RunWith(RobolectricTestRunner.class)
public class EkoDmtTest extends BackendTestBase {

    /** Eko's mobile verification with this number submitted, from the banking screen's tile. */
    static EkoMobileVerification verify(String mobile) {
        // The home screen is opened first, before the banking screen is built directly.
        AllServicesTest.home();
        MoneyTransferAEPS2 banking = Robolectric.buildActivity(MoneyTransferAEPS2.class).setup().get();
        // The DMT wallet balance loads asynchronously, so the wait makes sure the screen is ready
        // before its tile is tapped.
        waitFor(() -> banking.dmtWalletBalanceText.getText().length() > 0);
        banking.dmtMoneyTransferLayout.performClick();
        EkoMobileVerification screen = AllServicesTest.open(EkoMobileVerification.class, nextStarted());
        screen.mobileNumberField.setText(mobile);
        // DmtTest.enter submits the typed number, and the mobile check then decides what opens
        // next.
        DmtTest.enter(screen);
        return screen;
    }

    /** The registration the mobile check opened for a new number, filled in and sent. */
    static EkoCustomerRegistration register(EkoMobileVerification verify, String mobile) {
        // For an unregistered number the mobile check starts registration for a result, with the
        // number carried over.
        EkoCustomerRegistration registration = DmtTest.openForResult(verify, EkoCustomerRegistration.class);
        assertEquals(mobile, registration.mobileNumberField.getText().toString());
        registration.nameField.setText("Kiran More");
        registration.birthDateField.setText("01/01/1990");
        registration.addressField.setText("4 Market Road");
        registration.registerButton.performClick();
        // Registering sends an OTP to the number, and its toast confirms that before the OTP
        // screen is opened.
        PasswordTest.toastShows("OTP sent to " + mobile);
        return registration;
    }

    @Test
    public void newCustomerRegistersAddsVerifiedRecipientAndSendsMoney() {
        // This retailer's wallet is checked after the penny drop and again after the transfer.
        Backend.Retailer r = backend.retailers.get(0);
        EkoMobileVerification verify = verify("9833344455");
        PasswordTest.toastShows("Customer not registered. Please register the customer.");
        EkoCustomerRegistration registration = register(verify, "9833344455");
        EkoVerifyOTP otp = DmtTest.openForResult(registration, EkoVerifyOTP.class);
        // Entering a wrong code first and then the texted one checks that only the right code is
        // accepted.
        DmtTest.wrongThenSentOtp(backend, otp.otpView, "9833344455");
        waitFor(otp::isFinishing);
        // each screen hands RESULT_OK back to the one that started it; the mobile check then runs again
        MobileRechargeTest.returnResult(registration, otp, 0);
        waitFor(registration::isFinishing);
        MobileRechargeTest.returnResult(verify, registration, 0);

        EkoRecipients list = AllServicesTest.open(EkoRecipients.class, nextStarted());
        assertEquals("Kiran More", list.senderNameText.getText().toString());
        // A newly registered sender gets 25000 available and no recipients.
        assertEquals("25000", list.availableText.getText().toString());
        waitFor(() -> list.recipientList.getAdapter() != null && list.recipientList.getAdapter().getCount() == 0);

        list.addButton.performClick();
        EkoAddRecipient add = DmtTest.openForResult(list, EkoAddRecipient.class);
        // The bank list loads asynchronously. Picking a bank fills in its IFSC, for example
        // SBIN0000001 for STATE BANK OF INDIA.
        waitFor(() -> add.banks != null && add.banks.size() == 3);
        pick(add.bankField, "STATE BANK OF INDIA");
        assertEquals("SBIN0000001", add.ifscField.getText().toString());
        add.beneficiaryNameField.setText("Anita");
        add.accountNumberField.setText("30087654321");
        add.beneficiaryMobileField.setText("9822000111");
        // Verifying the account charges the wallet and brings up a dialog with the bank's account
        // holder name.
        add.verifyButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Confirming the dialog replaces the typed name Anita with the name the bank returned.
        assertEquals("ANITA DESAI", add.beneficiaryNameField.getText().toString());
        // The penny drop cost the wallet 3, which leaves 4997.
        assertEquals(4997.0, r.balance, 0.001);
        add.addButton.performClick();
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 0);
        // Handing the add screen's result back makes the list reload, now with one recipient.
        waitFor(() -> list.recipientList.getAdapter().getCount() == 1);

        DmtTest.row(list.recipientList, 0).findViewById(R.id.btnSelect).performClick();
        // Location permission is granted before the transfer screen opens so it can request a fix,
        // which deliverFix then supplies.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EkoMoneyTransfer form = AllServicesTest.open(EkoMoneyTransfer.class, nextStarted());
        assertEquals("ANITA DESAI", form.txtBeneficiaryName.getText().toString());
        deliverFix(form.locationCallback);
        pick(form.txtMode, form.getString(R.string.imps));
        form.txtAmount.setText("1500");
        // The charges are fetched from the backend: 25.00 on 1500 by IMPS.
        form.btnViewCharges.performClick();
        waitFor(() -> "25.00".contentEquals(form.tvCCF.getText()));

        form.btnTransfer.performClick();
        // Confirms the transfer and enters the PIN, after which a receipt screen is started with
        // the transfer's details as extras.
        DmtTest.yesAndPin(form);
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("1500", receipt.getStringExtra("SuccessAmount"));
        assertEquals("25.00", receipt.getStringExtra("CCF"));
        assertTrue(receipt.getStringExtra("ReferenceNumber").startsWith("IMPS"));
        // 4997 less the 1500 sent and the 25.00 charge gives 3472.
        assertEquals(3472.0, r.balance, 0.001);
        // Building the receipt from the intent checks that it can display these extras.
        Robolectric.buildActivity(DMTReceipt.class, receipt).setup();
    }

    @Test
    public void registrationLeftBeforeItsOtpIsTakenUpByTheMobileCheck() {
        EkoMobileVerification verify = verify("9844455566");
        PasswordTest.toastShows("Customer not registered. Please register the customer.");
        EkoCustomerRegistration registration = register(verify, "9844455566");
        // The OTP screen is opened and then left without a code.
        DmtTest.openForResult(registration, EkoVerifyOTP.class);

        // the customer leaves the OTP entry and sends the number again: a new OTP, and the OTP entry
        DmtTest.enter(verify);
        // The number is now registered but not verified, so the mobile check sends a new OTP
        // itself.
        PasswordTest.toastShows("Customer not verified. OTP sent to 9844455566");
        EkoVerifyOTP otp = DmtTest.openForResult(verify, EkoVerifyOTP.class);
        // The extra tells the OTP screen it was started by the mobile check and not by
        // registration.
        assertTrue(otp.getIntent().getBooleanExtra("isMobileVerification", false));
        otp.otpView.setText(backend.textedCode("9844455566"));
        waitFor(otp::isFinishing);
        // After the OTP result the mobile check goes straight to the recipient list for the
        // number.
        MobileRechargeTest.returnResult(verify, otp, 0);
        EkoRecipients list = AllServicesTest.open(EkoRecipients.class, nextStarted());
        assertEquals("9844455566", list.mobileNumberText.getText().toString());
    }
}
