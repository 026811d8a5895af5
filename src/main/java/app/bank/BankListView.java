package app.bank;

import java.util.ArrayList;

/**
 * A screen that offers a choice of banks: it is handed the bank list once the bank-list request
 * has been answered (an empty list when the reply could not be read).
 */
public interface BankListView {
    void showBanks(ArrayList<BankItem> banks);
}
