/*
 * Moves money between two of the user's wallets, named by integer ids passed in the starting
 * intent. onCreate shows only the source and target wallet cards, styles them as outgoing and
 * incoming, and starts balance loading; the balance reply then chains into a charges request.
 * onTransferClick checks the amount against the source card's shown balance, asks for
 * confirmation, then opens EnterPIN; onActivityResult submits the transfer once the PIN screen
 * reports success. The stage field is shared state: each request sets it just before sending, and
 * onResult uses it to decide how to read the reply.
 */
package com.fennotro.money_transfer;



import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.MessageListener;
import app.core.TypeIds;
import app.core.ViewUtils;
import app.request.RequestConfig;

import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.request.WalletBalanceRequest;
import app.util.InputUtils;



public class InternalPaymentTransfer extends AppCompatActivity implements MessageListener, ApiResponseListener {

    public ImageView rechargeIcon, dmtIcon, aepsIcon;
    public TextView rechargeRupee, rechargeBalance, dmtRupee, dmtBalance, aepsRupee, aepsBalance, charges;
    public EditText amountInput;
    public Button transferButton;
    public CardView rechargeCard, dmtCard, aepsCard;

    /**
     * stage tells onResult which kind of reply it is reading; it holds the last request sent, so
     * it must be assigned before each send.
     */
    public Integer fromWallet = 0, toWallet = 0, stage = 0;
    public final Integer STAGE_BALANCE = 1, STAGE_TRANSFER = 2, STAGE_CHARGES = 3;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer);
        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rechargeIcon = findViewById(R.id.ivRecharge);
        rechargeRupee = findViewById(R.id.tvRechargeRupee);
        rechargeBalance = findViewById(R.id.tvRechargeWalletBalance);
        rechargeCard = findViewById(R.id.cvRecharge);

        dmtIcon = findViewById(R.id.ivDMT);
        dmtRupee = findViewById(R.id.tvDMTRupee);
        dmtBalance = findViewById(R.id.tvDMTWalletBalance);
        dmtCard = findViewById(R.id.cvDMT);

        aepsIcon = findViewById(R.id.ivAEPS);
        aepsRupee = findViewById(R.id.tvAEPSRupee);
        aepsBalance = findViewById(R.id.tvAEPSWalletBalance);
        aepsCard = findViewById(R.id.cvAEPS);

        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        charges = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // Both extras are needed; with either missing, no card visibility is changed, no balance
        // is requested and the title stays as set above.
        if (intent.hasExtra("from_wallet") && intent.hasExtra("to_wallet")) {
            fromWallet = intent.getIntExtra("from_wallet", 0);
            toWallet = intent.getIntExtra("to_wallet", 0);

            // All cards are hidden first so that only the source and target cards, re-shown below,
            // stay visible.
            rechargeCard.setVisibility(View.GONE);
            dmtCard.setVisibility(View.GONE);
            aepsCard.setVisibility(View.GONE);

            // Source wallet: shown with the outgoing icon
            String title = "";
            if (fromWallet.compareTo(TypeIds.RECHARGE_WALLET) == 0) {
                // Source styling is the archive icon tinted red with color_2 text; when source and
                // target ids match, the target branch below restyles the same card.
                title = InputUtils.newBuilder(title).append(getResources().getString(R.string.recharge_wallet)).toString();
                rechargeCard.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(R.drawable.ic_outline_archive_24);
                rechargeIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                rechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                rechargeBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                // The recharge balance comes from a separate request, while the other wallets use
                // loadBalances, whose reply is read only for DMT and AEPS amounts.
                new WalletBalanceRequest(this, this, this, Boolean.TRUE, 4).send();
            } else if (fromWallet.compareTo(TypeIds.DMT_WALLET) == 0) {
                title = InputUtils.newBuilder(title).append(getResources().getString(R.string.dmt_wallet)).toString();
                dmtCard.setVisibility(View.VISIBLE);
                dmtIcon.setImageResource(R.drawable.ic_outline_archive_24);
                dmtIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                dmtRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                dmtBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                loadBalances();
            } else if (fromWallet.compareTo(TypeIds.AEPS_WALLET) == 0) {
                title = InputUtils.newBuilder(title).append(getResources().getString(R.string.aeps_wallet)).toString();
                aepsCard.setVisibility(View.VISIBLE);
                aepsIcon.setImageResource(R.drawable.ic_outline_archive_24);
                aepsIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                aepsRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                aepsBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                loadBalances();
            }

            // Builds the action bar title as the source name followed by the to_1 text, with the
            // target name appended by the branch below.
            String subTitle = InputUtils.buildString(title, " ").append(getResources().getString(R.string.to_1)).append(" ").toString();

            // Target wallet: shown with the incoming icon
            if (toWallet.compareTo(TypeIds.RECHARGE_WALLET) == 0) {
                subTitle = InputUtils.newBuilder(subTitle).append(getResources().getString(R.string.recharge_wallet)).toString();
                rechargeCard.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                rechargeIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));
                rechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                rechargeBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                new WalletBalanceRequest(this, this, this, Boolean.TRUE, 4).send();
            } else if (toWallet.compareTo(TypeIds.DMT_WALLET) == 0) {
                subTitle = InputUtils.newBuilder(subTitle).append(getResources().getString(R.string.dmt_wallet)).toString();
                dmtCard.setVisibility(View.VISIBLE);
                dmtIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                dmtIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));
                dmtRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                dmtBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                loadBalances();
            } else if (toWallet.compareTo(TypeIds.AEPS_WALLET) == 0) {
                subTitle = InputUtils.newBuilder(subTitle).append(getResources().getString(R.string.aeps_wallet)).toString();
                aepsCard.setVisibility(View.VISIBLE);
                aepsIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                aepsIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));
                aepsRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                aepsBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                loadBalances();
            }

            // The title set here is reused as the confirmation dialog's heading in
            // onTransferClick.
            getSupportActionBar().setTitle(subTitle);
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    /**
     * Setting stage before sending makes onResult parse the reply as balances and then request the
     * charges.
     */
    public final void loadBalances() {
        stage = STAGE_BALANCE;
        ApiCall apiCall = new ApiCall(this, this, ApiUrls.BALANCE_URL, new HashMap<>(), this, true);
        apiCall.send();
    }

    /**
     * Validates the typed amount against the balance text shown on the source card, then asks for
     * confirmation. An empty or non-numeric entry parses to zero and is rejected as missing.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        }catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        String balance = "0";
        // If fromWallet matches no wallet the balance stays "0", so every positive amount fails
        // the balance check.
        if (fromWallet.compareTo(TypeIds.RECHARGE_WALLET) == 0)
            balance = InputUtils.getTextValue(rechargeBalance);
        else if (fromWallet.compareTo(TypeIds.DMT_WALLET) == 0)
            balance = InputUtils.getTextValue(dmtBalance);
        else if (fromWallet.compareTo(TypeIds.AEPS_WALLET) == 0)
            balance = InputUtils.getTextValue(aepsBalance);

        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(balance);
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        Boolean valid = true;

        // compareTo below 1 means zero or negative. Example: amount 150 against shown balance
        // 100.00 gives compareTo 1, so the second branch rejects it; 100 against 100.00 gives 0
        // and passes.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(walletBalance) == 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            amountInput.requestFocus();
        }

        if (valid) {
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            // Yes closes the dialog and opens the PIN screen; the transfer itself is only sent
            // after that screen returns.
            RequestConfig positiveButton = new RequestConfig(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new ConfirmDialog.DialogActionListener() {
                @Override
                public final void onAction(DialogHost d) {
                    ((ConfirmDialog) d).dismiss();
                    Intent intent = new Intent(InternalPaymentTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "Internal Payment Transfer");
                    // 9874 is the request code that onActivityResult checks for.
                    startActivityForResult(intent, 9874);
                }
            });

            RequestConfig negativeButton = new RequestConfig(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DialogDismissListener());
            new ConfirmDialog(this, title, message, false, positiveButton, negativeButton).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // PIN confirmed: submit the transfer
        if (requestCode == 9874 && resultCode == RESULT_OK && intent != null) {
            // A missing Status extra counts as false, so nothing is sent unless the PIN screen
            // reports success.
            Boolean status = InputUtils.getBooleanExtra(intent, "Status", false);
            if (status) {
                HashMap<String, String> params = new HashMap<>();
                // The amount is read from the input field again here rather than from the value
                // validated in onTransferClick.
                InputUtils.putText(amountInput, params, "amount");
                params.put("from_wallet", AppUtils.encode(fromWallet.toString()));
                params.put("to_wallet", AppUtils.encode(toWallet.toString()));

                // Stage switches to transfer before sending so the reply is read for status and
                // message.
                stage = STAGE_TRANSFER;
                ApiCall apiCall = new ApiCall(this, this, ApiUrls.INTERNAL_TRANSFER_URL, params, this, true);
                apiCall.send();
            }
        }
    }

    @Override
    public final void onResult(String response, boolean isError) {
        String status;
        String message;

        if (!isError) {
            try {
                JSONObject jsonObject;

                // Stages are Integer objects, so they are compared by value with compareTo.
                if (stage.compareTo(STAGE_BALANCE) == 0) {
                    jsonObject = new JSONObject(response);

                    // An unparsable balance becomes zero; setScale rounds half up to two places,
                    // e.g. "12.345" shows as 12.35 and "abc" as 0.00.
                    String dmtBalance = jsonObject.getString("dmt_balance");
                    BigDecimal dmtWalletBalance;
                    try {
                        dmtWalletBalance = new BigDecimal(dmtBalance);
                    } catch (Exception e) {
                        dmtWalletBalance = BigDecimal.ZERO;
                    }
                    dmtWalletBalance = dmtWalletBalance.setScale(2, RoundingMode.HALF_UP);
                    this.dmtBalance.setText(dmtWalletBalance.toPlainString());

                    // The AEPS amount is optional in the reply; when absent that card keeps its
                    // previous text.
                    if (jsonObject.has("aeps_balance")) {
                        String aepsBalance = jsonObject.getString("aeps_balance");
                        BigDecimal aepsWalletBalance;
                        try {
                            aepsWalletBalance = new BigDecimal(aepsBalance);
                        } catch (Exception e) {
                            aepsWalletBalance = BigDecimal.ZERO;
                        }
                        aepsWalletBalance = aepsWalletBalance.setScale(2, RoundingMode.HALF_UP);
                        this.aepsBalance.setText(aepsWalletBalance.toPlainString());
                    }

                    // Balances loaded; fetch the transfer charges next
                    stage = STAGE_CHARGES;
                    // The charges request always follows a balance reply, so a failed balance
                    // parse also means the charges text is never filled.
                    ApiCall apiCall = new ApiCall(this, this, ApiUrls.CHARGES_URL, new HashMap<>(), this, true);
                    apiCall.send();
                } else if (stage.compareTo(STAGE_TRANSFER) == 0) {
                    jsonObject = new JSONObject(response);

                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    // The server message is shown for every transfer reply, success or not.
                    AppUtils.showMessage(this, message);

                    // Only status "1" closes the screen; any other status leaves it open after
                    // showing the message.
                    if (status.equals("1")) {
                        finish();
                    }
                } else if (stage.compareTo(STAGE_CHARGES) == 0) {
                    jsonObject = new JSONObject(response);

                    String internalTransfer = jsonObject.getString("internal_transfer");
                    // The charge value is inserted into the charges_str format as returned,
                    // without parsing.
                    charges.setText(String.format(getResources().getString(R.string.charges_str), internalTransfer));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onMessage(String message) {
        // Whatever message arrives is written into the recharge balance text, which
        // onTransferClick later parses when Recharge is the source.
        rechargeBalance.setText(message);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
