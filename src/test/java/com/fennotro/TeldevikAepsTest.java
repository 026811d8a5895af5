package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikSelectBank;
import com.fennotro.shreerecharge.R;

/**
 * J58: Teldevik AEPS from the banking screen: the onboarding check of its menu, a withdrawal with
 * the bank picked from the bank screen, and settlement beneficiaries that are paid only once their
 * documents are in.
 */
@RunWith(RobolectricTestRunner.class)
public class TeldevikAepsTest extends BackendTestBase {

    @Test
    public void onboardingCheckAndWithdrawal() {
        MoneyTransferAEPSNew banking = AepsTest.banking();
        shadowOf(banking).clickMenuItem(R.id.miCheckAEPSStatus);
        waitFor(() -> "Your AEPS onboarding is complete.".equals(ShadowToast.getTextOfLatestToast()));

        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.aeps_2)).performClick();
        TeldevikAEPSMenu menu = AllServicesTest.open(TeldevikAEPSMenu.class, nextStarted());
        menu.cashWithdrawalCard.performClick();
        TeldevikAEPSActivity aeps = AllServicesTest.open(TeldevikAEPSActivity.class, nextStarted());
        waitFor(() -> aeps.banks.size() == 3);
        aeps.bankInput.performClick();
        TeldevikSelectBank select = MobileRechargeTest.open(aeps, TeldevikSelectBank.class);
        select.bankList.getAdapter().getView(1, null, select.bankList).performClick();
        MobileRechargeTest.returnResult(aeps, select, TeldevikAEPSActivity.SELECT_BANK_REQUEST);
        assertEquals("HDFC BANK", aeps.bankInput.getText().toString());

        aeps.aadhaarInput.setText("345678901234");
        aeps.mobileInput.setText("9812300002");
        aeps.amountInput.setText("500");
        AepsTest.capture(aeps, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", AepsTest.PID));
        AEPSReceipt receipt = AepsTest.receipt(aeps);
        assertEquals("HDFC BANK", receipt.bank.getText().toString());
        assertEquals("3005.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }

    @Test
    public void aBeneficiaryWithoutDocumentsIsNotPaid() {
        MoneyTransferAEPSNew banking = AepsTest.banking();
        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.settlement_2)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bank_layout).performClick();
        TeldevikAEPSBeneficiaries list = AllServicesTest.open(TeldevikAEPSBeneficiaries.class, nextStarted());
        list.addFab.performClick();
        TeldevikAEPSAddBeneficiary add = MobileRechargeTest.open(list, TeldevikAEPSAddBeneficiary.class);
        waitFor(() -> add.banks.size() == 3);
        add.beneficiaryNameField.setText("Ramesh Kumar");
        add.bankNameField.setText("ICICI BANK");
        ListView dropDown = new ListView(add);
        dropDown.setAdapter(new ArrayAdapter<>(add, R.layout.list_item, R.id.txt, add.banks));
        add.bankNameField.getOnItemClickListener().onItemClick(dropDown, null, 2, 2);
        add.ifscField.setText("ICIC0000789");
        add.accountNumberField.setText("001234567890");
        add.onAddClick(add.addButton);
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 1234);
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1);

        android.view.View row = list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.btnUploadDocuments).getVisibility());
        row.findViewById(R.id.btnSelect).performClick();
        TeldevikAEPSSettlement settlement = AllServicesTest.open(TeldevikAEPSSettlement.class, nextStarted());
        settlement.amountField.setText("700");
        settlement.onTransferClick(settlement.amountField);
        AepsTest.confirmWithPin(settlement);
        waitFor(() -> "Upload the beneficiary's documents before settling to it.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2500.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }
}
