/*
 * Drives GoProcessing money transfer against the test backend, which is seeded before each test to
 * answer the shared number check as GoProcessing. check() opens the mobile verification and
 * continues its reply dialog. Each later screen is taken from the next started intent or opened
 * for a result, and results are handed back by hand from child to parent. Each test checks screen
 * values and the backend's retailer balance and sender records. The balances show the fee
 * arithmetic: a transfer costs its amount plus its charge, and a penny drop costs 3.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.shreerecharge.R;

/**
 * GoProcessing money transfer. No menu, tile or opener of the first commit starts its mobile
 * verification (it takes no extras), so each test starts there with a logged-in retailer. A new
 * sender registers, proves the number with the OTP sent at registration and adds a beneficiary
 * with the code sent to the sender, then sends money with the PIN; a known sender's beneficiary is
 * verified by a penny drop and another is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class GoProcessingDmtTest extends BackendTestBase {

    /** The mobile verification with this number submitted, its reply's dialog continued. */
    static void check(String mobile) {
        // The activity is built without an intent, which matches how it runs in the app, since it
        // reads no extras.
        GPMobileVerification verify = Robolectric.buildActivity(GPMobileVerification.class).setup().get();
        verify.mobileInput.setText(mobile);
        DmtTest.enter(verify);
        // The reply arrives after the request, so the test waits until the latest dialog is
        // showing and holds a Continue button before it clicks that button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
    }

    static View row(GPBeneficiaries list, int position) {
        return DmtTest.row(list.listView, position);
    }

    /** The stand-in answers the providers' shared number check the GoProcessing way. */
    @Before
    public void goProcessingAnswersTheNumberCheck() throws Exception {
        // Runs before each test, so both flows see the GoProcessing shape of the check-mobile
        // reply.
        backend.dmt.seed.put("check_mobile_provider", "go_processing");
    }

    @Test
    public void newSenderRegistersAddsABeneficiaryWithItsCodeAndSendsMoney() {
        Backend.Retailer r = backend.retailers.get(0);
        HomeDashboardTest.loggedIn();
        check("9855566677");
        // An unregistered number sends the verification on to the registration screen, which the
        // test opens from the next started intent.
        GPSenderRegistration registration = AllServicesTest.open(GPSenderRegistration.class, nextStarted());
        assertEquals("9855566677", registration.mobileNumberInput.getText().toString());
        // The state spinner fills only after its list loads, and selecting position 0 on an empty
        // adapter would leave the state unset.
        waitFor(() -> registration.stateSpinner.getAdapter() != null && registration.stateSpinner.getAdapter().getCount() > 0);
        registration.customerNameInput.setText("Kiran More");
        registration.addressInput.setText("4 Market Road");
        registration.cityInput.setText("Pune");
        registration.stateSpinner.setSelection(0);
        registration.pincodeInput.setText("411005");
        registration.registerButton.performClick();
        // After registering, the app returns to mobile verification, so the check is repeated
        // there.
        AllServicesTest.open(GPMobileVerification.class, nextStarted());

        // the number is checked again: registered, its OTP still owed
        check("9855566677");
        GPVerificationCode code = AllServicesTest.open(GPVerificationCode.class, nextStarted());
        DmtTest.wrongThenSentOtp(backend, code.otpView, "9855566677");

        // A correct code opens the beneficiary list for the new sender, who shows the full 25000
        // available and no beneficiaries.
        GPBeneficiaries list = AllServicesTest.open(GPBeneficiaries.class, nextStarted());
        assertEquals("Kiran More", list.senderNameText.getText().toString());
        assertEquals("25000", list.availableText.getText().toString());
        assertEquals(0, list.listView.getAdapter().getCount());
        list.addButton.performClick();
        GPAddBeneficiary add = DmtTest.openForResult(list, GPAddBeneficiary.class);
        // The bank picker is filled from the loaded bank list, so the test waits for all three
        // banks before picking one.
        waitFor(() -> add.bankList != null && add.bankList.size() == 3);
        pick(add.bankNameField, "ICICI BANK");
        add.beneficiaryNameField.setText("Vijay Jadhav");
        add.ifscField.setText("ICIC0000001");
        add.accountNumberField.setText("60222333444");
        add.addButton.performClick();
        GPAddBeneficiaryVerificationCode addCode = DmtTest.openForResult(add, GPAddBeneficiaryVerificationCode.class);
        // The add-beneficiary code is the one the backend texted to the sender's own number, not
        // to the beneficiary.
        addCode.otpView.setText(backend.textedCode("9855566677"));
        waitFor(addCode::isFinishing);
        // Results are passed back in order, code to add screen and then add screen to list; the
        // list reloads only after its own result, which is when the count reaches 1.
        MobileRechargeTest.returnResult(add, addCode, 0);
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 0);
        waitFor(() -> list.listView.getAdapter().getCount() == 1);
        assertEquals("Vijay Jadhav", ((TextView) row(list, 0).findViewById(R.id.tvBeneficiaryName)).getText().toString());

        row(list, 0).findViewById(R.id.btnSelect).performClick();
        GPMoneyTransfer form = AllServicesTest.open(GPMoneyTransfer.class, nextStarted());
        waitFor(() -> form.modeDropdown.getAdapter() != null && form.modeDropdown.getAdapter().getCount() == 2);
        pick(form.modeDropdown, "IMPS");
        form.amount.setText("2000");
        form.viewChargesButton.performClick();
        // The balance is read only after the charge is known, so the debit checked later covers
        // the transfer alone. For IMPS on 2000 the charge is 25.00.
        waitFor(() -> "25.00".contentEquals(form.customerFeeView.getText()));
        double before = r.balance;
        form.transferButton.performClick();
        DmtTest.yesAndPin(form);
        android.content.Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("2000.00", receipt.getStringExtra("Amount"));
        assertEquals("25.00", receipt.getStringExtra("CCF"));
        // 2000 sent plus the 25 charge gives the 2025 taken from the retailer.
        assertEquals(before - 2025, r.balance, 0.001);
    }

    @Test
    public void knownSendersBeneficiaryIsVerifiedByThePennyDropAndAnotherDeleted() {
        Backend.Retailer r = backend.retailers.get(0);
        HomeDashboardTest.loggedIn();
        check("9811122233");
        GPBeneficiaries list = AllServicesTest.open(GPBeneficiaries.class, nextStarted());
        // The known sender's list loads asynchronously, so the test waits for both of its
        // beneficiaries.
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 2);
        assertEquals("5000", list.availableText.getText().toString());
        assertEquals("80%", list.countText.getText().toString());
        // the second beneficiary's account was never verified
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnVerify).getVisibility());
        double before = r.balance;
        // The penny drop on the unverified second row charges the retailer 3 and reports the
        // account holder's name in a dialog.
        row(list, 1).findViewById(R.id.btnVerify).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        Dialog verified = ShadowDialog.getLatestDialog();
        assertEquals("MEENA SHARMA", ((TextView) verified.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals(before - 3, r.balance, 0.001);
        verified.findViewById(R.id.btnOK).performClick();
        // After OK the list reloads; the second row's Verify button is now hidden as well.
        waitFor(() -> list.listView.getAdapter().getCount() == 2 && row(list, 1).findViewById(R.id.btnVerify).getVisibility() == View.GONE);

        // Deleting the first row leaves only the verified beneficiary, both on screen and in the
        // backend's sender record.
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> list.listView.getAdapter().getCount() == 1);
        assertEquals("MEENA SHARMA", ((TextView) row(list, 0).findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals(1, backend.dmt.senders.get("9811122233").beneficiaries.size());
    }
}
