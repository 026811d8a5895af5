package app.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennotro.shreerecharge.R;
import com.github.florent37.shapeofview.shapes.RoundRectView;

/**
 * The payment menu of the bill confirm screens (ElectricityBill, LandlineBillConfirm), shown once
 * the wallet balance and the payment settings are in: the wallet with its balance, and UPI when it
 * is enabled. The screen attaches its own wallet and UPI listeners to the two choices.
 */
public final class BillPaymentMenu {

    public final AlertDialog dialog;
    public final RoundRectView walletLayout, upiLayout;
    public final TextView walletBalanceView;

    public BillPaymentMenu(Activity activity, String walletBalance, boolean isUpiEnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View menuView = LayoutInflater.from(activity).inflate(R.layout.payment_menu, null);
        upiLayout = menuView.findViewById(R.id.upi_layout);
        walletLayout = menuView.findViewById(R.id.wallet_layout);
        TextView walletName = menuView.findViewById(R.id.tvWallet);
        walletBalanceView = menuView.findViewById(R.id.tvWalletBalance);

        upiLayout.setVisibility(isUpiEnable ? View.VISIBLE : View.GONE);
        walletName.setText(String.format(activity.getResources().getString(R.string.app_name_wallet), activity.getResources().getString(R.string.app_name)));
        walletBalanceView.setText(walletBalance);

        builder.setView(menuView);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
