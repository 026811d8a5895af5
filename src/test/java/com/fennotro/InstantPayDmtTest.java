/*
 * Drives InstantPay money transfer and its UPI variant from the money-transfer menu against the
 * test backend. open() grants location, goes through the menu tile and returns the mobile
 * verification screen. Each later screen comes from the next started intent or is opened for a
 * result, with results handed back by hand. Location fixes are delivered to each screen's callback
 * before the actions that need them. Balance checks trace the fees: a penny drop or UPI check
 * costs 3, and a transfer costs its amount plus a 25 charge.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayBeneficiaries;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterRegistration;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterVerificationCode;
import com.fennotro.shreerecharge.R;

/**
 * The first bank's money transfer (InstantPay) from the money-transfer menu's tile: a new
 * remitter registers with the OTP sent to it, adds a beneficiary whose account a penny drop
 * verifies, sends money with its PIN once the phone's location is known, and deletes the
 * beneficiary. Its UPI money transfer tile does the same for a known remitter with a beneficiary's
 * UPI ID (VPA), verified for a fee.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantPayDmtTest extends BackendTestBase {

    /** The InstantPay mobile verification, from the money-transfer menu's tile of a retailer whose phone allows location. */
    static INSTPayMobileVerification open(int tileTitle) {
        // Fine location is granted first, so the screens that need it ask for a fix rather than
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent tapped = MoneyTransferEntryTest.tapMoneyTransfer();
        // the menu reads the onboarding flag of the profile the home screen loads
        waitFor(() -> app.core.AppUtils.currentUser.getPaysrpint_onboard() != null);
        MoneyTransferAEPSNew menu = AllServicesTest.open(MoneyTransferAEPSNew.class, tapped);
        String title = menu.getString(tileTitle);
        // A one-element array lets the lambda store the tile it finds, since a lambda can only
        // read effectively final locals.
        View[] tile = new View[1];
        waitFor(() -> (tile[0] = TeldevikDmtTest.find(menu.dmtGrid, title)) != null);
        tile[0].performClick();
        return AllServicesTest.open(INSTPayMobileVerification.class, nextStarted());
    }

    @Test
    public void newRemitterRegistersAddsABeneficiarySendsMoneyAndDeletesIt() {
        Backend.Retailer r = backend.retailers.get(0);
        INSTPayMobileVerification verify = open(R.string.bank_money_transfer_1);
        verify.mobileInput.setText("9866677788");
        // The terms box has to be ticked before the number is accepted.
        verify.termsCheckBox.performClick();
        DmtTest.enter(verify);

        INSTPayRemitterRegistration registration = DmtTest.openForResult(verify, INSTPayRemitterRegistration.class);
        assertEquals("9866677788", registration.mobileNumberInput.getText().toString());
        registration.firstNameInput.setText("Kiran");
        registration.lastNameInput.setText("More");
        registration.pincodeInput.setText("411005");
        registration.registerButton.performClick();
        INSTPayRemitterVerificationCode code = DmtTest.openForResult(registration, INSTPayRemitterVerificationCode.class);
        DmtTest.wrongThenSentOtp(backend, code.otpView, "9866677788");
        waitFor(code::isFinishing);
        // Results go back child to parent: code to registration, then registration to
        // verification; registration has to be finishing before its own result is passed on.
        MobileRechargeTest.returnResult(registration, code, 0);
        assertTrue(registration.isFinishing());
        MobileRechargeTest.returnResult(verify, registration, 0);

        INSTPayBeneficiaries list = AllServicesTest.open(INSTPayBeneficiaries.class, nextStarted());
        assertEquals("Kiran More", list.senderNameView.getText().toString());
        assertEquals("25000", list.availableView.getText().toString());
        list.addButton.performClick();
        INSTPayAddBeneficiary add = DmtTest.openForResult(list, INSTPayAddBeneficiary.class);
        waitFor(() -> add.bankList != null && add.bankList.size() == 3);
        // The add screen gets its location fix before the penny drop, which is the step that needs
        // it.
        deliverFix(add.locationCallback);
        pick(add.bankNameInput, "STATE BANK OF INDIA");
        // Picking a bank fills in its IFSC, SBIN0000001 for this one.
        assertEquals("SBIN0000001", add.ifscInput.getText().toString());
        add.accountNumberInput.setText("30087654321");
        add.verifyButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOK)).performClick();
        assertEquals("ANITA DESAI", add.beneficiaryNameInput.getText().toString());
        // The first retailer starts at 5000, and the penny drop costs 3, leaving 4997.
        assertEquals(4997.0, r.balance, 0.001);
        add.mobileInput.setText("9822000111");
        add.addButton.performClick();
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 0);
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);

        DmtTest.row(list.listView, 0).findViewById(R.id.btnSelect).performClick();
        INSTPayMoneyTransfer form = AllServicesTest.open(INSTPayMoneyTransfer.class, nextStarted());
        pick(form.modeText, form.getString(R.string.imps));
        form.amount.setText("1500");
        form.viewChargesButton.performClick();
        waitFor(() -> "25.00".contentEquals(form.chargesView.getText()));
        form.remark.setText("rent");
        // no location yet: the transfer waits for it
        form.transferButton.performClick();
        assertTrue(DmtTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.enable_location)));
        // Once the fix arrives, the second press goes on to the confirm and PIN steps.
        deliverFix(form.locationCallback);
        form.transferButton.performClick();
        DmtTest.yesAndPin(form);
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("1500", receipt.getStringExtra("SuccessAmount"));
        assertTrue(receipt.getStringExtra("ReferenceNumber").startsWith("IMPS"));
        // 4997 less the 1500 sent and its 25 charge gives 3472.
        assertEquals(3472.0, r.balance, 0.001);
        // The receipt intent is also used to build the receipt screen, so its extras are checked
        // to be enough for setup.
        Robolectric.buildActivity(DMTReceipt.class, receipt).setup();

        DmtTest.row(list.listView, 0).findViewById(R.id.btnDelete).performClick();
        // Delete asks for confirmation first, and only the confirmed press removes the beneficiary
        // from the list and the backend.
        DmtTest.press(list.getString(R.string.delete));
        PasswordTest.toastShows(list.getString(R.string.beneficiary_deleted_successfully));
        waitFor(() -> list.listView.getAdapter().getCount() == 0);
        assertEquals(0, backend.dmt.senders.get("9866677788").beneficiaries.size());
    }

    @Test
    public void bankTypedAfterTheBankListFailedIsRefused() {
        // Every bank-list request now throws, so the add screen opens with no banks to pick from.
        backend.handlers.put("inst_pay_bank_list", request -> {
            throw new IllegalStateException("bank list down");
        });
        INSTPayMobileVerification verify = open(R.string.bank_money_transfer_1);
        verify.mobileInput.setText("9811122233");
        verify.termsCheckBox.performClick();
        DmtTest.enter(verify);
        INSTPayBeneficiaries list = AllServicesTest.open(INSTPayBeneficiaries.class, nextStarted());
        list.addButton.performClick();
        INSTPayAddBeneficiary add = DmtTest.openForResult(list, INSTPayAddBeneficiary.class);
        PasswordTest.toastShows(add.getString(R.string.something_went_wrong));
        deliverFix(add.locationCallback);
        // A bank name typed by hand cannot be matched to a list entry and must be refused on
        // verify.
        add.bankNameInput.setText("STATE BANK OF INDIA");
        add.verifyButton.performClick();
        // String.valueOf turns a missing error into "null", so a failure is reported as a mismatch
        // rather than a NullPointerException.
        assertEquals(add.getString(R.string.please_enter_valid_beneficiary_bank), String.valueOf(add.bankNameInput.getError()));
    }

    @Test
    public void upiTileAddsAVerifiedVpaBeneficiaryAndSendsMoneyToIt() {
        Backend.Retailer r = backend.retailers.get(0);
        INSTPayMobileVerification verify = open(R.string.upi_money_transfer);
        verify.mobileInput.setText("9811122233");
        verify.termsCheckBox.performClick();
        DmtTest.enter(verify);

        // the UPI list leaves out the remitter's bank beneficiaries
        INSTPayBeneficiaries list = AllServicesTest.open(INSTPayBeneficiaries.class, nextStarted());
        assertEquals("5000", list.availableView.getText().toString());
        waitFor(() -> list.listView.getAdapter() != null);
        assertEquals(0, list.listView.getAdapter().getCount());
        list.addButton.performClick();
        INSTPayAddBeneficiary add = DmtTest.openForResult(list, INSTPayAddBeneficiary.class);
        // The UPI tile opens the add screen with UPI and PhonePe preselected, so only the handle
        // before the suffix needs typing.
        assertTrue(add.upiRadio.isChecked() && add.phonePeRadio.isChecked());
        deliverFix(add.locationCallback);
        // a UPI ID no bank holds is refused, its fee charged as the penny drop's
        add.phonePeUpiInput.setText("9822000999");
        add.upiSuffixInput.setText("@ybl");
        add.upiVerifyButton.performClick();
        PasswordTest.toastShows("No bank holds the UPI ID 9822000999@ybl.");
        // Even the refused check costs 3, taking 5000 to 4997.
        assertEquals(4997.0, r.balance, 0.001);
        add.phonePeUpiInput.setText("9822000111");
        add.upiVerifyButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOK)).performClick();
        assertEquals("ANITA DESAI", add.accountNameInput.getText().toString());
        // The accepted check costs another 3, leaving 4994.
        assertEquals(4994.0, r.balance, 0.001);
        add.mobileNumberInput.setText("9822000111");
        add.addButton.performClick();
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 0);
        waitFor(() -> list.listView.getAdapter().getCount() == 1);

        DmtTest.row(list.listView, 0).findViewById(R.id.btnSelect).performClick();
        INSTPayMoneyTransfer form = AllServicesTest.open(INSTPayMoneyTransfer.class, nextStarted());
        // The form takes the UPI mode and the joined number-and-suffix ID from the selected
        // beneficiary.
        assertEquals(form.getString(R.string.upi), form.modeText.getText().toString());
        assertEquals("9822000111@ybl", form.upiId.getText().toString());
        form.amount.setText("1500");
        form.viewChargesButton.performClick();
        waitFor(() -> "25.00".contentEquals(form.chargesView.getText()));
        form.remark.setText("rent");
        deliverFix(form.locationCallback);
        form.transferButton.performClick();
        DmtTest.yesAndPin(form);
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("9822000111@ybl", receipt.getStringExtra("AccountNumber"));
        assertTrue(receipt.getStringExtra("ReferenceNumber").startsWith("UPI"));
        // 4994 less the 1500 sent and its 25 charge gives 3469.
        assertEquals(3469.0, r.balance, 0.001);
        // The sender's used total in the backend grows by the 1500 sent and reaches 21500.
        assertEquals(21500.0, backend.dmt.senders.get("9811122233").used, 0.001);
        Robolectric.buildActivity(DMTReceipt.class, receipt).setup();
    }
}
