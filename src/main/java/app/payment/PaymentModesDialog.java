/*
 * Builds the add-money chooser from a layout resource, using the constructor's flags to show or
 * hide each tile and its message strings for the notes under the tiles. show() inflates the view,
 * sets every note, applies visibility, then creates and shows the AlertDialog. After that it wires
 * each tile to open(), which dismisses the dialog and starts that tile's screen. The five gateway
 * tiles all open the same gateway screen and differ only in the boolean extra they set.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.ViewUtils;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

/**
 * The add-money chooser: one tile per way of adding money to the wallet, each shown only when its
 * flag is on, with the server's note for it beneath. The bank transfer (fund request) tile has no
 * flag and is always shown; the five payment-gateway tiles also need the gateway itself to be on.
 * A tap closes the dialog and opens that way's screen.
 */
public class PaymentModesDialog {

    /**
     * All values are fixed at construction, and show() reads them each time it runs.
     */
    public final Activity activity;
    /**
     * A flag left null hides its tile, just as false does.
     */
    public final Boolean upi, upiApps, paymentGateway, icici, collectPay;
    public final String upiMsg, upiAppsMsg, iciciMsg;
    /**
     * Each pg flag counts only when paymentGateway is also true.
     */
    public final Boolean pgNetbanking, pgDebitCard, pgUpi, pgWallet, pgCreditCard;
    public final String pgNetbankingMsg, pgWalletMsg, pgUpiMsg, pgCreditCardMsg, pgDebitCardMsg;
    public final Boolean paytm;
    public final String paytmMsg;
    /**
     * Set by show(). It is null until show() has run, and open() dismisses whichever dialog the
     * last show() built.
     */
    public AlertDialog dialog;

    /**
     * Arguments pair with fields by name. The order mixes flags and messages of the same types, so
     * swapping two of them compiles but shows the wrong tile or note.
     */
    public PaymentModesDialog(Activity activity, Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici,
            Boolean collectPay, String upiMsg, String upiAppsMsg, String iciciMsg, Boolean pgNetbanking,
            Boolean pgDebitCard, Boolean pgUpi, Boolean pgWallet, Boolean pgCreditCard, String pgNetbankingMsg, String pgWalletMsg,
            String pgUpiMsg, String pgCreditCardMsg, String pgDebitCardMsg, Boolean paytm, String paytmMsg) {
        this.activity = activity;
        this.upi = upi;
        this.upiApps = upiApps;
        this.paymentGateway = paymentGateway;
        this.icici = icici;
        this.collectPay = collectPay;
        this.upiMsg = upiMsg;
        this.upiAppsMsg = upiAppsMsg;
        this.iciciMsg = iciciMsg;
        this.pgNetbanking = pgNetbanking;
        this.pgDebitCard = pgDebitCard;
        this.pgUpi = pgUpi;
        this.pgWallet = pgWallet;
        this.pgCreditCard = pgCreditCard;
        this.pgNetbankingMsg = pgNetbankingMsg;
        this.pgWalletMsg = pgWalletMsg;
        this.pgUpiMsg = pgUpiMsg;
        this.pgCreditCardMsg = pgCreditCardMsg;
        this.pgDebitCardMsg = pgDebitCardMsg;
        this.paytm = paytm;
        this.paytmMsg = paytmMsg;
    }

    /**
     * Each call inflates a fresh view and replaces the dialog field.
     */
    public void show() {
        // The view is inflated with no parent because the AlertDialog supplies the container.
        View view = LayoutInflater.from(activity).inflate(R.layout.payment_modes_dialog, null);

        // bankLayout is never passed to showIf, so it keeps whatever visibility the layout gives
        // it.
        View upiLayout = view.findViewById(R.id.upi_layout);
        View upiAppsLayout = view.findViewById(R.id.upi_apps_layout);
        View bankLayout = view.findViewById(R.id.bank_layout);
        View iciciLayout = view.findViewById(R.id.icici_layout);
        View collectPayLayout = view.findViewById(R.id.collect_pay_request_layout);
        View pgUpiLayout = view.findViewById(R.id.pg_upi_layout);
        View pgCreditCardLayout = view.findViewById(R.id.pg_cc_layout);
        View pgDebitCardLayout = view.findViewById(R.id.pg_dc_layout);
        View pgNetbankingLayout = view.findViewById(R.id.pg_nb_layout);
        View pgWalletLayout = view.findViewById(R.id.pg_wallet_layout);
        View paytmLayout = view.findViewById(R.id.paytm_layout);

        ((TextView) view.findViewById(R.id.tvUPIMsg)).setText(upiMsg);
        ((TextView) view.findViewById(R.id.tvUPIAppMsg)).setText(upiAppsMsg);
        ((TextView) view.findViewById(R.id.tvICICIMsg)).setText(iciciMsg);
        ((TextView) view.findViewById(R.id.tvPGUPIMsg)).setText(pgUpiMsg);
        ((TextView) view.findViewById(R.id.tvPGCCMsg)).setText(pgCreditCardMsg);
        ((TextView) view.findViewById(R.id.tvPGDCMsg)).setText(pgDebitCardMsg);
        ((TextView) view.findViewById(R.id.tvPGNBMsg)).setText(pgNetbankingMsg);
        ((TextView) view.findViewById(R.id.tvPGWalletMsg)).setText(pgWalletMsg);
        ((TextView) view.findViewById(R.id.tvPaytmMsg)).setText(paytmMsg);

        // Notes were set on every tile above, hidden or not, so visibility alone decides what the
        // user sees. For example, paymentGateway true with pgUpi null hides the gateway UPI tile.
        showIf(upiLayout, upi);
        showIf(upiAppsLayout, upiApps);
        showIf(iciciLayout, icici);
        showIf(collectPayLayout, collectPay);
        // Both flags must be exactly TRUE. With paymentGateway false, all five gateway tiles are
        // hidden whatever their own flags say.
        showIf(pgUpiLayout, Boolean.TRUE.equals(paymentGateway) && Boolean.TRUE.equals(pgUpi));
        showIf(pgCreditCardLayout, Boolean.TRUE.equals(paymentGateway) && Boolean.TRUE.equals(pgCreditCard));
        showIf(pgDebitCardLayout, Boolean.TRUE.equals(paymentGateway) && Boolean.TRUE.equals(pgDebitCard));
        showIf(pgNetbankingLayout, Boolean.TRUE.equals(paymentGateway) && Boolean.TRUE.equals(pgNetbanking));
        showIf(pgWalletLayout, Boolean.TRUE.equals(paymentGateway) && Boolean.TRUE.equals(pgWallet));
        showIf(paytmLayout, paytm);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        dialog = builder.create();
        // A transparent window lets the rounded tiles of the layout show instead of the dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Tiles are wired only after the dialog is assigned and shown, because each tap goes
        // through open(), which needs the dialog to dismiss.
        dialog.show();

        // The first five tiles start their screens with no extras.
        upiLayout.setOnClickListener(v -> open(new Intent(activity, AddMoney.class)));
        upiAppsLayout.setOnClickListener(v -> open(new Intent(activity, SelectUPIApp.class)));
        bankLayout.setOnClickListener(v -> open(new Intent(activity, FundRequest.class)));
        iciciLayout.setOnClickListener(v -> open(new Intent(activity, AddMoneyICICI.class)));
        collectPayLayout.setOnClickListener(v -> open(new Intent(activity, CollectPayRequest.class)));
        // The gateway screen is told which method was picked by one boolean extra.
        pgUpiLayout.setOnClickListener(v -> open(new Intent(activity, AddMoneyCashfree.class).putExtra("upi", true)));
        pgCreditCardLayout.setOnClickListener(v -> open(new Intent(activity, AddMoneyCashfree.class).putExtra("credit_card", true)));
        pgDebitCardLayout.setOnClickListener(v -> open(new Intent(activity, AddMoneyCashfree.class).putExtra("debit_card", true)));
        pgNetbankingLayout.setOnClickListener(v -> open(new Intent(activity, AddMoneyCashfree.class).putExtra("netbanking", true)));
        pgWalletLayout.setOnClickListener(v -> open(new Intent(activity, AddMoneyCashfree.class).putExtra("wallet", true)));
        paytmLayout.setOnClickListener(v -> open(new Intent(activity, AddMoneyPaytm.class)));

        // The press effect's touch listener returns false, so the click listeners set above still
        // fire. The effect is also attached to hidden tiles.
        ViewUtils.applyClickEffect(upiLayout, upiAppsLayout, bankLayout, iciciLayout, collectPayLayout, pgUpiLayout,
                pgCreditCardLayout, pgDebitCardLayout, pgNetbankingLayout, pgWalletLayout, paytmLayout);
    }

    /** A null flag counts as off. */
    private static void showIf(View tile, Boolean on) {
        tile.setVisibility(Boolean.TRUE.equals(on) ? View.VISIBLE : View.GONE);
    }

    private void open(Intent intent) {
        // Dismissing first closes the chooser before the next screen starts, so returning to this
        // screen does not show it again.
        dialog.dismiss();
        activity.startActivity(intent);
    }
}
