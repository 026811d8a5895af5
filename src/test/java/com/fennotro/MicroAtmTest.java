/*
 * Drives a micro-ATM cash withdrawal through Robolectric. openWithdrawal walks from the
 * all-services tile through the micro-ATM menu to the withdrawal form and feeds it a location.
 * proceed fills and submits that form, opens the HostActivity it started for a result, waits for
 * that screen to finish itself and hands its result back. HostActivity.insertedCard is static
 * state that a test sets before proceeding, and takeCardOut clears it after every test. The tests
 * then read the receipt screen and the retailer's aeps_balance held by the backend.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.teldevik.microatmlib.activities.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.money_transfer.matm.MATMReceipt;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.services.AllServices;
import com.fennotro.shreerecharge.R;

/**
 * A micro-ATM cash withdrawal from the all-services tile: the form, the micro-ATM library's
 * screen with the card in the reader, the receipt; the withdrawal and its commission reach the AEPS
 * wallet. Without a card the library's answer is shown and nothing is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroAtmTest extends BackendTestBase {

    /**
     * Runs after each test. insertedCard is static, so it outlives a single test; without this
     * reset, noCardNoTransaction could still find a card left by the other test.
     */
    @After
    public void takeCardOut() {
        HostActivity.insertedCard = null;
    }

    /** The cash withdrawal form the micro-ATM menu opens, with the location fix it waits for. */
    static MATMActivity openWithdrawal() {
        // Location and Bluetooth permissions are granted before any screen opens, so each
        // permission check along the way finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        AllServices all = AllServicesTest.openAllServices();
        AllServicesTest.tile(all.financialServicesGrid, all.getString(R.string.micro_atm)).performClick();
        MATMMenu menu = AllServicesTest.open(MATMMenu.class, nextStarted());
        menu.findViewById(R.id.cashWithdrawalFrame).performClick();
        MATMActivity matm = AllServicesTest.open(MATMActivity.class, nextStarted());
        // Hands a location to the form's own callback, because the form waits for one before it
        // can go on.
        deliverFix(matm.locationCallback);
        return matm;
    }

    /**
     * Submits the form with a chip, a remark and the terms ticked, then plays the library's
     * screen: it opens the HostActivity the form started for a result, waits until that screen
     * finishes, and returns its result code and intent to the form.
     */
    static HostActivity proceed(MATMActivity matm, String mobile, String amount) {
        matm.mobileInput.setText(mobile);
        matm.amountInput.setText(amount);
        matm.findViewById(R.id.chip1).performClick();
        matm.remarkInput.setText("Cash");
        matm.termsCheckBox.performClick();
        matm.proceedButton.performClick();
        HostActivity host = MobileRechargeTest.open(matm, HostActivity.class);
        // The library screen finishes itself whether or not a card was set.
        waitFor(host::isFinishing);
        MobileRechargeTest.returnResult(matm, host, 999);
        return host;
    }

    @Test
    public void cashWithdrawalWithTheCardInTheReader() {
        MATMActivity matm = openWithdrawal();
        matm.mobileInput.setText("98123");
        matm.proceedButton.performClick();
        assertEquals(matm.getString(R.string.please_enter_valid_customer_mobile_number), matm.mobileInput.getError().toString());

        // This number becomes the card in the reader for the HostActivity opened next.
        HostActivity.insertedCard = "6521340012344321";
        proceed(matm, "9812300003", "2000");
        MATMReceipt receipt = AllServicesTest.open(MATMReceipt.class, nextStarted());
        assertEquals("₹ 2000.00", receipt.amountView.getText().toString());
        assertEquals("₹ 6000.00", receipt.balanceView.getText().toString());
        // The masked number keeps the first four digits (6521) and the last four (4321) and shows
        // the eight in between as X.
        assertEquals("6521XXXXXXXX4321", receipt.cardNumberView.getText().toString());
        // The wallet started at 2500.00, as noCardNoTransaction shows; 2500.00 + 2000 withdrawn +
        // 5.00 commission = 4505.00.
        assertEquals("4505.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }

    @Test
    public void noCardNoTransaction() {
        MATMActivity matm = openWithdrawal();
        proceed(matm, "9812300003", "2000");
        assertEquals("No card was read. Insert the card and try again.", ShadowToast.getTextOfLatestToast());
        // Without a card the form stays open, and the wallet keeps its 2500.00.
        assertFalse(matm.isFinishing());
        assertEquals("2500.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }
}
