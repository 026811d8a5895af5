package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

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
 * J51: Eko money transfer from the money-transfer tile of the second banking screen: a new customer
 * registers with the OTP sent to it, adds a recipient verified by a penny drop and sends money with
 * its PIN. Then Eko's own branch: a registration left before its OTP is taken up again by the
 * mobile check, which sends a new OTP.
 */
@RunWith(RobolectricTestRunner.class)
public class EkoDmtTest extends BackendTestBase {

    /** Eko's mobile verification with this number submitted, from the banking screen's tile. */
    static EkoMobileVerification verify(String mobile) {
        AllServicesTest.home();
        MoneyTransferAEPS2 banking = Robolectric.buildActivity(MoneyTransferAEPS2.class).setup().get();
        waitFor(() -> banking.dmtWalletBalanceText.getText().length() > 0);
        banking.dmtMoneyTransferLayout.performClick();
        EkoMobileVerification screen = AllServicesTest.open(EkoMobileVerification.class, nextStarted());
        screen.mobileNumberField.setText(mobile);
        screen.onComplete();
        return screen;
    }

    /** The registration the mobile check opened for a new number, filled in and sent. */
    static EkoCustomerRegistration register(EkoMobileVerification verify, TeldevikDmtTest.ShadowActivityResult start, String mobile) {
        EkoCustomerRegistration registration = Robolectric.buildActivity(EkoCustomerRegistration.class, start.intent).setup().get();
        assertEquals(mobile, registration.mobileNumberField.getText().toString());
        registration.nameField.setText("Kiran More");
        registration.birthDateField.setText("01/01/1990");
        registration.addressField.setText("4 Market Road");
        registration.onRegisterClick(registration.registerButton);
        PasswordTest.toastShows("OTP sent to " + mobile);
        return registration;
    }

    @Test
    public void newCustomerRegistersAddsVerifiedRecipientAndSendsMoney() {
        Backend.Retailer r = backend.retailers.get(0);
        EkoMobileVerification verify = verify("9833344455");
        PasswordTest.toastShows("Customer not registered. Please register the customer.");
        TeldevikDmtTest.ShadowActivityResult toRegister = new TeldevikDmtTest.ShadowActivityResult(verify, EkoCustomerRegistration.class);
        EkoCustomerRegistration registration = register(verify, toRegister, "9833344455");
        TeldevikDmtTest.ShadowActivityResult toOtp = new TeldevikDmtTest.ShadowActivityResult(registration, EkoVerifyOTP.class);
        EkoVerifyOTP otp = Robolectric.buildActivity(EkoVerifyOTP.class, toOtp.intent).setup().get();
        DmtTest.wrongThenSentOtp(backend, otp.otpView, "9833344455");
        waitFor(otp::isFinishing);
        // each screen hands RESULT_OK back to the one that started it; the mobile check then runs again
        shadowOf(registration).receiveResult(toOtp.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        waitFor(registration::isFinishing);
        shadowOf(verify).receiveResult(toRegister.intent, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());

        EkoRecipients list = AllServicesTest.open(EkoRecipients.class, nextStarted());
        assertEquals("Kiran More", list.senderNameText.getText().toString());
        assertEquals("25000", list.availableText.getText().toString());
        waitFor(() -> list.recipientList.getAdapter() != null && list.recipientList.getAdapter().getCount() == 0);

        list.addButton.performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(EkoAddRecipient.class.getName(), nextStarted().getComponent().getClassName());
        EkoAddRecipient add = Robolectric.buildActivity(EkoAddRecipient.class, toAdd).setup().get();
        waitFor(() -> add.banks != null && add.banks.size() == 3);
        add.bankField.setText("STATE BANK OF INDIA");
        add.bankField.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("SBIN0000001", add.ifscField.getText().toString());
        add.beneficiaryNameField.setText("Anita");
        add.accountNumberField.setText("30087654321");
        add.beneficiaryMobileField.setText("9822000111");
        add.onVerifyClick(add.verifyButton);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("ANITA DESAI", add.beneficiaryNameField.getText().toString());
        assertEquals(4997.0, r.balance, 0.001);
        add.onAddClick(add.addButton);
        waitFor(add::isFinishing);
        shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> list.recipientList.getAdapter().getCount() == 1);

        DmtTest.row(list.recipientList, 0).findViewById(R.id.btnSelect).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EkoMoneyTransfer form = AllServicesTest.open(EkoMoneyTransfer.class, nextStarted());
        assertEquals("ANITA DESAI", form.txtBeneficiaryName.getText().toString());
        Location fix = new Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        form.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        form.txtMode.setText(form.getString(R.string.imps));
        form.txtMode.getOnItemClickListener().onItemClick(null, null, 0, 0);
        form.txtAmount.setText("1500");
        form.onViewChargesClick(form.btnViewCharges);
        waitFor(() -> "25.00".contentEquals(form.tvCCF.getText()));

        form.onTransferClick(form.btnTransfer);
        DmtTest.press(form.getString(R.string.yes));
        Intent pin = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(EnterPIN.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(form).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("1500", receipt.getStringExtra("SuccessAmount"));
        assertEquals("25.00", receipt.getStringExtra("CCF"));
        assertTrue(receipt.getStringExtra("ReferenceNumber").startsWith("IMPS"));
        assertEquals(3472.0, r.balance, 0.001);
        Robolectric.buildActivity(DMTReceipt.class, receipt).setup();
    }

    @Test
    public void registrationLeftBeforeItsOtpIsTakenUpByTheMobileCheck() {
        EkoMobileVerification verify = verify("9844455566");
        PasswordTest.toastShows("Customer not registered. Please register the customer.");
        TeldevikDmtTest.ShadowActivityResult toRegister = new TeldevikDmtTest.ShadowActivityResult(verify, EkoCustomerRegistration.class);
        EkoCustomerRegistration registration = register(verify, toRegister, "9844455566");
        new TeldevikDmtTest.ShadowActivityResult(registration, EkoVerifyOTP.class);

        // the customer leaves the OTP entry and sends the number again: a new OTP, and the OTP entry
        verify.onComplete();
        PasswordTest.toastShows("Customer not verified. OTP sent to 9844455566");
        TeldevikDmtTest.ShadowActivityResult start = new TeldevikDmtTest.ShadowActivityResult(verify, EkoVerifyOTP.class);
        assertTrue(start.intent.getBooleanExtra("isMobileVerification", false));
        EkoVerifyOTP otp = Robolectric.buildActivity(EkoVerifyOTP.class, start.intent).setup().get();
        String sent = backend.dmt.sms.get("9844455566");
        otp.otpView.setText(sent);
        waitFor(otp::isFinishing);
        shadowOf(verify).receiveResult(start.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        EkoRecipients list = AllServicesTest.open(EkoRecipients.class, nextStarted());
        assertEquals("9844455566", list.mobileNumberText.getText().toString());
    }
}
