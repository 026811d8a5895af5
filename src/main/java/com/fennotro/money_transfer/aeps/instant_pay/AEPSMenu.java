/*
 * Menu screen with three cards, each opening AEPSActivity through its own click handler. The
 * handlers build the same intent and differ only in the value stored under the "AEPSService" extra
 * (Constants.ONE, THREE or TWO). onCreate sets up the action bar and card views, and adds the
 * shared click effect.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import device.Constants;

public class AEPSMenu extends AppCompatActivity {

    /**
     * Kept as fields so they stay reachable after onCreate, while the mini statement card is only
     * a local.
     */
    public CardView balanceEnquiryCard, cashWithdrawalCard;

    public void onBalanceEnquiryClick(View view) {
        // Balance enquiry passes Constants.ONE, cash withdrawal THREE and mini statement TWO, so
        // each card is told apart only by this extra.
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", Constants.ONE);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", Constants.THREE);
        startActivity(intent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation is handled like the back key before the default behaviour runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);

        CardView miniStatementCard = findViewById(R.id.miniStatementFrame);

        // Only the visual click effect is applied here; no click listeners are set in this method.
        ViewUtils.applyClickEffect(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", Constants.TWO);
        startActivity(intent);
    }
}
