package com.fennotro.money_transfer.aeps.instant_pay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.aeps.AepsTransactionActivity;
import app.bank.BankItem;
import app.core.ApiUrls;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * InstantPay AEPS transaction screen (balance enquiry, mini statement, cash withdrawal). The
 * customer's bank is picked from suggestions that appear after three letters; a bank name typed
 * over a pick no longer counts as picked.
 */
public class AEPSActivity extends AepsTransactionActivity {

    public ArrayList<BankItem> banks = new ArrayList<>();

    @Override
    public String getBankListUrl() {
        return ApiUrls.AEPS_BANK_LIST;
    }

    @Override
    public String getTransactionUrl() {
        return ApiUrls.AEPS_TRANSACTION;
    }

    /** The reply is a bare array of banks with BankID and BANK_NAME. */
    @Override
    public void showBanks(JSONArray array) throws Exception {
        banks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject bank = array.getJSONObject(i);
            banks.add(new BankItem(bank.getString("BankID"), bank.getString("BANK_NAME"), bank.optString("ShortCode")));
        }
        bankInput.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks));
        bankInput.setThreshold(3);
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankItem bank = (BankItem) parent.getItemAtPosition(position);
                bankId = bank.bankId;
                bankName = bank.bankName;
            }
        });
    }

    @Override
    public boolean isBankPicked() {
        return BankItem.isValidBank(bankId, bankInput.getText().toString().trim(), banks);
    }
}
