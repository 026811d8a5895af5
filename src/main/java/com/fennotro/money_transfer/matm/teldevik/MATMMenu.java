/*
 * A menu screen that opens MATMActivity as either a balance enquiry ("BE") or a cash withdrawal
 * ("CW"), using the "MATMService" extra that MATMActivity reads to set its title and fields.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

public class MATMMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard;

    /**
     * The "BE" code makes MATMActivity hide the amount field and send an amount of "0".
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(MATMMenu.this, MATMActivity.class);
        intent.putExtra("MATMService", "BE");
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(MATMMenu.this, MATMActivity.class);
        intent.putExtra("MATMService", "CW");
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmmenu);
        getSupportActionBar().setTitle(R.string.micro_atm);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the balance card is kept in a field; the withdrawal card is used just to apply the
        // shared click effect.
        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        CardView cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);

        ViewUtils.applyClickEffect(balanceEnquiryCard, cashWithdrawalCard);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
