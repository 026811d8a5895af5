package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.shreerecharge.R;

/**
 * The money-transfer tile of the home screen's service search opens the activation
 * instructions while the retailer's services are off (the seed's Ganesh Pawar); the activation
 * request pays its charge from the wallet and is then reported as submitted, and a charge above
 * the wallet is refused. With the services on the tile opens the money-transfer menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferEntryTest extends BackendTestBase {

    /** Taps the search's Money Transfer tile and returns what it opened. */
    static Intent tapMoneyTransfer(ServicesSearchActivity search) {
        AllServicesTest.tile(search.servicesGrid, "Money Transfer").performClick();
        return nextStarted();
    }

    /** The same, from the search of the seed's first retailer, who has money transfer on. */
    static Intent tapMoneyTransfer() {
        return tapMoneyTransfer(AllServicesTest.openSearch());
    }

    /** The home screen's service search of the seed's retailer with money transfer, AePS and micro ATM not activated. */
    static ServicesSearchActivity notActivatedSearch() {
        HomeDashboardTest.loggedIn("9765432101", "Shop@5678", "999");
        HomeActivity home = SupportReferRewardsTest.openHome();
        shadowOf(home).clickMenuItem(R.id.action_search);
        return AllServicesTest.open(ServicesSearchActivity.class, nextStarted());
    }

    @Test
    public void activationRequestPaysItsChargeAndIsReportedSubmitted() {
        ServicesSearchActivity search = notActivatedSearch();
        MoneyTransferInstructions instructions = AllServicesTest.open(MoneyTransferInstructions.class, tapMoneyTransfer(search));
        waitFor(() -> instructions.dmtCheckBox.getText().toString().contains("199.00"));
        assertTrue(instructions.infoText.getText().toString().contains("10.00"));

        instructions.dmtCheckBox.performClick();
        instructions.proceedButton.performClick();
        Intent next = nextStarted();
        assertEquals(MoneyTransferRequest.class.getName(), next.getComponent().getClassName());
        assertEquals(51.0, backend.retailer("9765432101").balance, 0.001);
        MoneyTransferRequest request = Robolectric.buildActivity(MoneyTransferRequest.class, next).setup().get();
        String submitted = request.getString(R.string.activation_request_submitted_successfully, request.getString(R.string.domestic_money_transfer));
        waitFor(() -> submitted.contentEquals(request.messageText.getText()));

        // asked once: the tile now opens the request's status, and nothing more is charged
        assertEquals(MoneyTransferRequest.class.getName(), tapMoneyTransfer(search).getComponent().getClassName());
        assertEquals(51.0, backend.retailer("9765432101").balance, 0.001);
    }

    @Test
    public void requestScreenComesBackAfterTheProcessIsKilled() {
        MoneyTransferInstructions instructions = AllServicesTest.open(MoneyTransferInstructions.class, tapMoneyTransfer(notActivatedSearch()));
        waitFor(() -> instructions.dmtCheckBox.getText().toString().contains("199.00"));
        instructions.dmtCheckBox.performClick();
        instructions.proceedButton.performClick();
        Intent next = nextStarted();
        Bundle saved = new Bundle();
        Robolectric.buildActivity(MoneyTransferRequest.class, next).setup().saveInstanceState(saved);
        // the process dies in the background: the service list the home screen loaded is gone
        HomeActivity.serviceStatuses = null;
        MoneyTransferRequest request = Robolectric.buildActivity(MoneyTransferRequest.class, next).setup(saved).get();
        String submitted = request.getString(R.string.activation_request_submitted_successfully, request.getString(R.string.domestic_money_transfer));
        waitFor(() -> submitted.contentEquals(request.messageText.getText()));
    }

    @Test
    public void activationChargeAboveTheWalletIsRefused() {
        MoneyTransferInstructions instructions = AllServicesTest.open(MoneyTransferInstructions.class, tapMoneyTransfer(notActivatedSearch()));
        // AEPS costs 299.00; the wallet holds 250.00
        waitFor(() -> instructions.aepsCheckBox.getText().toString().contains("299.00"));
        instructions.aepsCheckBox.performClick();
        instructions.proceedButton.performClick();
        PasswordTest.toastShows(instructions.getString(R.string.low_wallet_balance));
        assertEquals(250.0, backend.retailer("9765432101").balance, 0.001);
    }

    @Test
    public void activeServiceOpensTheMoneyTransferMenu() {
        assertEquals(MoneyTransferAEPSNew.class.getName(), tapMoneyTransfer().getComponent().getClassName());
    }
}
