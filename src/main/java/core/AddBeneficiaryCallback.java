package core;

import app.bank.BankItem;

import java.util.ArrayList;

/**
 * A screen that adds a DMT beneficiary and receives the bank list loaded for its form
 * (BankListRequest).
 */
public interface AddBeneficiaryCallback {
    void onBanksLoaded(ArrayList<BankItem> banks);
}
