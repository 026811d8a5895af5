package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.aeps.AepsTransactionActivity;
import app.core.ApiUrls;

import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Teldevik AEPS transaction screen (balance enquiry, mini statement, cash withdrawal, Aadhaar
 * Pay). The bank field is not typed into: a tap opens TeldevikSelectBank with the loaded banks,
 * and the bank picked there comes back as the "Bank" extra.
 */
public class TeldevikAEPSActivity extends AepsTransactionActivity {

    public static final int SELECT_BANK_REQUEST = 302;

    public ArrayList<TeldevikAEPSBank> banks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bankInput.setFocusable(false);
        bankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeldevikAEPSActivity.this, TeldevikSelectBank.class);
                intent.putExtra("BankList", banks);
                startActivityForResult(intent, SELECT_BANK_REQUEST);
            }
        });
    }

    @Override
    public String getBankListUrl() {
        return ApiUrls.TELDEVIK_AEPS_BANK_LIST;
    }

    @Override
    public String getTransactionUrl() {
        return ApiUrls.TELDEVIK_AEPS_TRANSACTION;
    }

    /** The reply is a bare array of banks with BANKID and BANKNAME. */
    @Override
    public void showBanks(JSONArray array) throws Exception {
        banks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject bank = array.getJSONObject(i);
            banks.add(new TeldevikAEPSBank(bank.getString("BANKID"), bank.getString("BANKNAME")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_BANK_REQUEST && resultCode == RESULT_OK && data != null && data.hasExtra("Bank")) {
            TeldevikAEPSBank bank = (TeldevikAEPSBank) data.getSerializableExtra("Bank");
            bankId = bank.getBankId();
            bankName = bank.getBankName();
            bankInput.setText(bankName);
            bankInput.setError(null);
        }
    }
}
