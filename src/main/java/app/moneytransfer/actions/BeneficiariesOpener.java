package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

/**
 * Closes the menu dialog, then opens one of two beneficiaries screens, chosen by isTeldevik.
 */
public final class BeneficiariesOpener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final AlertDialog dialog;
    public final Boolean isTeldevik;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // isTeldevik is unboxed here, so a null value throws NullPointerException. True opens the
        // first screen and false the second.
        if (isTeldevik) {
            Intent intent = new Intent(this.activity, TeldevikAEPSBeneficiaries.class);
            this.activity.startActivity(intent);
        } else {
            MoneyTransferAEPSNew activity = this.activity;
            activity.startActivity(new Intent(activity, AEPSBeneficiaries.class));
        }
    }

    public BeneficiariesOpener(MoneyTransferAEPSNew activity, AlertDialog dialog, Boolean isTeldevik) {
        this.activity = activity;
        this.dialog = dialog;
        this.isTeldevik = isTeldevik;
    }
}
