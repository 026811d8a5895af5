package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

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
 * J53: the first bank's money transfer (InstantPay) from the money-transfer menu's tile: a new
 * remitter registers with the OTP sent to it, adds a beneficiary whose account a penny drop
 * verifies, sends money with its PIN once the phone's location is known, and deletes the
 * beneficiary. Its UPI money transfer tile does the same for a known remitter with a beneficiary's
 * UPI ID (VPA), verified for a fee.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantPayDmtTest extends BackendTestBase {

    /** The InstantPay mobile verification, from the money-transfer menu's tile of a retailer whose phone allows location. */
    static INSTPayMobileVerification open(int tileTitle) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent tapped = MoneyTransferEntryTest.tapMoneyTransfer();
        // the menu reads the onboarding flag of the profile the home screen loads
        waitFor(() -> app.core.AppUtils.currentUser.getPaysrpint_onboard() != null);
        MoneyTransferAEPSNew menu = AllServicesTest.open(MoneyTransferAEPSNew.class, tapped);
        String title = menu.getString(tileTitle);
        View[] tile = new View[1];
        waitFor(() -> (tile[0] = TeldevikDmtTest.find(menu.dmtGrid, title)) != null);
        tile[0].performClick();
        return AllServicesTest.open(INSTPayMobileVerification.class, nextStarted());
    }

    /** The fix Play services would deliver through the screen's location callback. */
    static void locate(LocationCallback callback) {
        Location fix = new Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    @Test
    public void newRemitterRegistersAddsABeneficiarySendsMoneyAndDeletesIt() {
        Backend.Retailer r = backend.retailers.get(0);
        INSTPayMobileVerification verify = open(R.string.bank_money_transfer_1);
        verify.mobileInput.setText("9866677788");
        verify.termsCheckBox.setChecked(true);
        verify.onComplete();

        TeldevikDmtTest.ShadowActivityResult registrationStart = new TeldevikDmtTest.ShadowActivityResult(verify, INSTPayRemitterRegistration.class);
        INSTPayRemitterRegistration registration = Robolectric.buildActivity(INSTPayRemitterRegistration.class, registrationStart.intent).setup().get();
        assertEquals("9866677788", registration.mobileNumberInput.getText().toString());
        registration.firstNameInput.setText("Kiran");
        registration.lastNameInput.setText("More");
        registration.pincodeInput.setText("411005");
        registration.onRegisterClick(registration.registerButton);
        TeldevikDmtTest.ShadowActivityResult codeStart = new TeldevikDmtTest.ShadowActivityResult(registration, INSTPayRemitterVerificationCode.class);
        INSTPayRemitterVerificationCode code = Robolectric.buildActivity(INSTPayRemitterVerificationCode.class, codeStart.intent).setup().get();
        DmtTest.wrongThenSentOtp(backend, code.otpView, "9866677788");
        waitFor(code::isFinishing);
        shadowOf(registration).receiveResult(codeStart.intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        assertTrue(registration.isFinishing());
        shadowOf(verify).receiveResult(registrationStart.intent, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());

        INSTPayBeneficiaries list = AllServicesTest.open(INSTPayBeneficiaries.class, nextStarted());
        assertEquals("Kiran More", list.senderNameView.getText().toString());
        assertEquals("25000", list.availableView.getText().toString());
        list.addButton.performClick();
        TeldevikDmtTest.ShadowActivityResult addStart = new TeldevikDmtTest.ShadowActivityResult(list, INSTPayAddBeneficiary.class);
        INSTPayAddBeneficiary add = Robolectric.buildActivity(INSTPayAddBeneficiary.class, addStart.intent).setup().get();
        waitFor(() -> add.bankList != null && add.bankList.size() == 3);
        locate(add.locationCallback);
        add.bankNameInput.setText("STATE BANK OF INDIA");
        add.bankNameInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("SBIN0000001", add.ifscInput.getText().toString());
        add.accountNumberInput.setText("30087654321");
        add.onVerifyClick(add.verifyButton);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOK)).performClick();
        assertEquals("ANITA DESAI", add.beneficiaryNameInput.getText().toString());
        assertEquals(4997.0, r.balance, 0.001);
        add.mobileInput.setText("9822000111");
        add.onAddClick(add.addButton);
        waitFor(add::isFinishing);
        shadowOf(list).receiveResult(addStart.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);

        DmtTest.row(list.listView, 0).findViewById(R.id.btnSelect).performClick();
        INSTPayMoneyTransfer form = AllServicesTest.open(INSTPayMoneyTransfer.class, nextStarted());
        form.modeText.setText(form.getString(R.string.imps));
        form.amount.setText("1500");
        form.onViewChargesClick(form.viewChargesButton);
        waitFor(() -> "25.00".contentEquals(form.chargesView.getText()));
        form.remark.setText("rent");
        // no location yet: the transfer waits for it
        form.onTransferClick(form.transferButton);
        assertTrue(DmtTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.enable_location)));
        locate(form.locationCallback);
        form.onTransferClick(form.transferButton);
        DmtTest.press(form.getString(R.string.yes));
        Intent pin = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(EnterPIN.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(form).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("1500", receipt.getStringExtra("SuccessAmount"));
        assertTrue(receipt.getStringExtra("ReferenceNumber").startsWith("IMPS"));
        assertEquals(3472.0, r.balance, 0.001);
        Robolectric.buildActivity(DMTReceipt.class, receipt).setup();

        DmtTest.row(list.listView, 0).findViewById(R.id.btnDelete).performClick();
        DmtTest.press(list.getString(R.string.delete));
        PasswordTest.toastShows(list.getString(R.string.beneficiary_deleted_successfully));
        waitFor(() -> list.listView.getAdapter().getCount() == 0);
        assertEquals(0, backend.dmt.senders.get("9866677788").beneficiaries.size());
    }

    @Test
    public void upiTileAddsAVerifiedVpaBeneficiaryAndSendsMoneyToIt() {
        Backend.Retailer r = backend.retailers.get(0);
        INSTPayMobileVerification verify = open(R.string.upi_money_transfer);
        verify.mobileInput.setText("9811122233");
        verify.termsCheckBox.setChecked(true);
        verify.onComplete();

        // the UPI list leaves out the remitter's bank beneficiaries
        INSTPayBeneficiaries list = AllServicesTest.open(INSTPayBeneficiaries.class, nextStarted());
        assertEquals("5000", list.availableView.getText().toString());
        waitFor(() -> list.listView.getAdapter() != null);
        assertEquals(0, list.listView.getAdapter().getCount());
        list.addButton.performClick();
        TeldevikDmtTest.ShadowActivityResult addStart = new TeldevikDmtTest.ShadowActivityResult(list, INSTPayAddBeneficiary.class);
        INSTPayAddBeneficiary add = Robolectric.buildActivity(INSTPayAddBeneficiary.class, addStart.intent).setup().get();
        assertTrue(add.upiRadio.isChecked() && add.phonePeRadio.isChecked());
        locate(add.locationCallback);
        // a UPI ID no bank holds is refused, its fee charged as the penny drop's
        add.phonePeUpiInput.setText("9822000999");
        add.upiSuffixInput.setText("@ybl");
        add.onUPIVerifyClick(add.upiVerifyButton);
        PasswordTest.toastShows("No bank holds the UPI ID 9822000999@ybl.");
        assertEquals(4997.0, r.balance, 0.001);
        add.phonePeUpiInput.setText("9822000111");
        add.onUPIVerifyClick(add.upiVerifyButton);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOK)).performClick();
        assertEquals("ANITA DESAI", add.accountNameInput.getText().toString());
        assertEquals(4994.0, r.balance, 0.001);
        add.mobileNumberInput.setText("9822000111");
        add.onAddClick(add.addButton);
        waitFor(add::isFinishing);
        shadowOf(list).receiveResult(addStart.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> list.listView.getAdapter().getCount() == 1);

        DmtTest.row(list.listView, 0).findViewById(R.id.btnSelect).performClick();
        INSTPayMoneyTransfer form = AllServicesTest.open(INSTPayMoneyTransfer.class, nextStarted());
        assertEquals(form.getString(R.string.upi), form.modeText.getText().toString());
        assertEquals("9822000111@ybl", form.upiId.getText().toString());
        form.amount.setText("1500");
        form.onViewChargesClick(form.viewChargesButton);
        waitFor(() -> "25.00".contentEquals(form.chargesView.getText()));
        form.remark.setText("rent");
        locate(form.locationCallback);
        form.onTransferClick(form.transferButton);
        DmtTest.yesAndPin(form);
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("9822000111@ybl", receipt.getStringExtra("AccountNumber"));
        assertTrue(receipt.getStringExtra("ReferenceNumber").startsWith("UPI"));
        assertEquals(3469.0, r.balance, 0.001);
        assertEquals(21500.0, backend.dmt.senders.get("9811122233").used, 0.001);
        Robolectric.buildActivity(DMTReceipt.class, receipt).setup();
    }
}
