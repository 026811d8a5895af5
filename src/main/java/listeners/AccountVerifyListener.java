package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;

/**
 * OK button of the bank-account verification dialog: closes the dialog and fills the account holder
 * name that the verification returned into the form.
 */
public final class AccountVerifyListener implements View.OnClickListener {

    public final INSTPayAddBeneficiary activity;
    public final AlertDialog dialog;
    public final String name;

    public AccountVerifyListener(INSTPayAddBeneficiary activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.beneficiaryNameInput.setText(name);
    }
}
