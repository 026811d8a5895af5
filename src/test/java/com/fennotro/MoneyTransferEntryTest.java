package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.shreerecharge.R;

/**
 * J49: the money-transfer tile of the service search opens the activation instructions while the
 * service is off; the activation request pays its charge from the wallet and is then reported as
 * submitted; with the service on the tile opens the money-transfer menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferEntryTest extends BackendTestBase {

    /** The seed's retailer with money transfer, AePS and micro ATM not activated. */
    Backend.Retailer notActivated() throws Exception {
        Backend.Retailer r = backend.retailers.get(0);
        r.profile.put("money_transfer_status", "0").put("aeps_status", "0").put("teldevik_aeps", "0").put("teldevik_matm", "0");
        return r;
    }

    /** Taps the search's Money Transfer tile and returns what it opened. */
    static Intent tapMoneyTransfer() {
        ServicesSearchActivity search = AllServicesTest.openSearch();
        AllServicesTest.tile(search.servicesGrid, "Money Transfer").performClick();
        return nextStarted();
    }

    @Test
    public void activationRequestPaysItsChargeAndIsReportedSubmitted() throws Exception {
        Backend.Retailer r = notActivated();
        MoneyTransferInstructions instructions = AllServicesTest.open(MoneyTransferInstructions.class, tapMoneyTransfer());
        waitFor(() -> instructions.dmtCheckBox.getText().toString().contains("199.00"));
        assertTrue(instructions.infoText.getText().toString().contains("10.00"));

        instructions.dmtCheckBox.setChecked(true);
        instructions.onProceedClick(instructions.proceedButton);
        Intent next = nextStarted();
        assertEquals(MoneyTransferRequest.class.getName(), next.getComponent().getClassName());
        assertEquals(4801.0, r.balance, 0.001);
        MoneyTransferRequest request = Robolectric.buildActivity(MoneyTransferRequest.class, next).setup().get();
        String submitted = request.getString(R.string.activation_request_submitted_successfully, request.getString(R.string.domestic_money_transfer));
        waitFor(() -> submitted.contentEquals(request.messageText.getText()));

        // asked once: the tile now opens the request's status, and nothing more is charged
        assertEquals(MoneyTransferRequest.class.getName(), tapMoneyTransfer().getComponent().getClassName());
        assertEquals(4801.0, r.balance, 0.001);
    }

    @Test
    public void activationWithLowBalanceIsRefused() throws Exception {
        Backend.Retailer r = notActivated();
        r.balance = 150;
        MoneyTransferInstructions instructions = AllServicesTest.open(MoneyTransferInstructions.class, tapMoneyTransfer());
        waitFor(() -> instructions.dmtCheckBox.getText().toString().contains("199.00"));
        instructions.dmtCheckBox.setChecked(true);
        instructions.onProceedClick(instructions.proceedButton);
        PasswordTest.toastShows(instructions.getString(R.string.low_wallet_balance));
        assertEquals(150.0, r.balance, 0.001);
    }

    @Test
    public void activeServiceOpensTheMoneyTransferMenu() {
        assertEquals(MoneyTransferAEPSNew.class.getName(), tapMoneyTransfer().getComponent().getClassName());
    }
}
