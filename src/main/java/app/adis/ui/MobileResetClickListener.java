package app.adis.ui;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import java.util.ArrayList;

public final class MobileResetClickListener implements android.view.View.OnClickListener {
    public final AdisMobileActivity activity;
    public final androidx.appcompat.app.b_2 dialog;
    public MobileResetClickListener(AdisMobileActivity adisMobileActivity, androidx.appcompat.app.b_2 dialog) {
        activity = adisMobileActivity;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        // Dismisses the dialog, then resets circle id to "0" and clears number, circle, amount and
        // plan. It also drops the cached plans and reloads the service config.
        AdisMobileActivity adisMobileActivity = this.activity;
        dialog.dismiss();
        adisMobileActivity.tvCircleID.setText("0");
        adisMobileActivity.txtMobileNumber.setText("");
        adisMobileActivity.txtCircle.setText("");
        adisMobileActivity.txtAmount.setText("");
        adisMobileActivity.tvPlan.setText("");
        adisMobileActivity.rechargePlans = new ArrayList<>();
        adisMobileActivity.loadServiceConfig();
    }
}
