/*
 * Resets the mobile recharge form from inside an AlertDialog. It closes the dialog, then empties
 * the number, circle, amount and plan fields. It also sets the circle id back to 0, drops the
 * loaded plans, and reloads the service configuration through the activity.
 */
package app.adis.ui;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import java.util.ArrayList;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

public final class MobileResetClickListener implements android.view.View.OnClickListener {
    public final AdisMobileActivity activity;
    public final AlertDialog dialog;
    public MobileResetClickListener(AdisMobileActivity adisMobileActivity, AlertDialog dialog) {
        activity = adisMobileActivity;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        AdisMobileActivity adisMobileActivity = this.activity;
        dialog.dismiss();
        // The circle id goes back to the text 0 rather than being emptied like the other fields.
        adisMobileActivity.tvCircleID.setText("0");
        adisMobileActivity.txtMobileNumber.setText("");
        adisMobileActivity.txtCircle.setText("");
        adisMobileActivity.txtAmount.setText("");
        adisMobileActivity.tvPlan.setText("");
        // A new empty list replaces the plans rather than clearing the old one, so anything still
        // holding the old list keeps its contents.
        adisMobileActivity.rechargePlans = new ArrayList<>();
        adisMobileActivity.loadServiceConfig();
    }
}
