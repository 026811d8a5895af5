package app.adis.ui;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

public final class DthClearFormClickListener implements android.view.View.OnClickListener {
    public final AdisDTHActivity activity;
    public final androidx.appcompat.app.b_2 dialog;
    public DthClearFormClickListener(AdisDTHActivity adisDTHActivity, androidx.appcompat.app.b_2 dialog) {
        activity = adisDTHActivity;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        AdisDTHActivity adisDTHActivity = this.activity;
        dialog.dismiss();
        adisDTHActivity.customerNumberInput.setText("");
        adisDTHActivity.amountInput.setText("");
        adisDTHActivity.planDetailsView.setVisibility(View.GONE);
        adisDTHActivity.customerNameView.setText("");
        adisDTHActivity.fetchOperators();
    }
}
