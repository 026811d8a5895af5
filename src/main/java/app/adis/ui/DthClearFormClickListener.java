package app.adis.ui;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.github.florent37.shapeofview.shapes.RoundRectView;

public final class DthClearFormClickListener implements android.view.View.OnClickListener {
    public final AdisDTHActivity activity;
    public final AlertDialog dialog;
    public DthClearFormClickListener(AdisDTHActivity adisDTHActivity, AlertDialog dialog) {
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
