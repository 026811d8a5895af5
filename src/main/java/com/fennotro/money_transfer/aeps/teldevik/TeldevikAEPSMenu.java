/*
 * Shows the AEPS service cards and, on a click, opens TeldevikAEPSActivity with the matching
 * AepsServiceType under the "AEPSService" extra. The Aadhaar Pay card is shown only when the
 * service status list held by HomeActivity reports "Aadhaar Pay" as enabled; the other cards keep
 * the visibility the layout gives them.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.core.ViewUtils;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.shreerecharge.R;

import aeps.AepsServiceType;

public class TeldevikAEPSMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        miniStatementCard = findViewById(R.id.miniStatementFrame);
        aadhaarPayCard = findViewById(R.id.aadhaarPayFrame);

        // HomeActivity.serviceStatuses is read once at creation, so a status change while this
        // screen is open does not show or hide the card.
        if(ServiceStatus.getServiceStatus("Aadhaar Pay", HomeActivity.serviceStatuses)) {
            aadhaarPayCard.setVisibility(View.VISIBLE);
        } else {
            aadhaarPayCard.setVisibility(View.GONE);
        }

        ViewUtils.applyClickEffect(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard);
    }

    /**
     * The four click handlers differ only in the service type put under "AEPSService"; each starts
     * a new TeldevikAEPSActivity without waiting for a result.
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsServiceType.BALANCE_ENQUIRY);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsServiceType.CASH_WITHDRAWAL);
        startActivity(intent);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsServiceType.MINI_STATEMENT);
        startActivity(intent);
    }

    public void onAadhaarPayClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsServiceType.AADHAAR_PAY );
        startActivity(intent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts as back before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
