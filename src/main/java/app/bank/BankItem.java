package app.bank;

import java.util.ArrayList;

/**
 * One bank of a bank list, as offered in a form's bank suggestions. toString gives the name, so an
 * ArrayAdapter shows and matches on it. The two flags are "1" when the bank needs an IFSC code
 * typed in and when its accounts can be verified before adding.
 */
public class BankItem {

    public String bankId;
    public String bankName;
    public String ifsc;
    public String ifscRequired;
    public String verificationRequired;

    public BankItem(String bankId, String bankName, String ifsc) {
        this(bankId, bankName, ifsc, "0", "0");
    }

    public BankItem(String bankId, String bankName, String ifsc, String ifscRequired, String verificationRequired) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.ifsc = ifsc;
        this.ifscRequired = ifscRequired;
        this.verificationRequired = verificationRequired;
    }

    /**
     * Whether the picked bank is one of the list: some bank must have exactly this id and, once
     * trimmed, exactly this name. Free text that names no listed bank, or a name typed over an
     * earlier pick, fails. A list that never loaded (null) lets nothing pass.
     */
    public static boolean isValidBank(String bankId, String bankName, ArrayList<BankItem> banks) {
        if (banks == null) {
            return false;
        }
        for (BankItem bank : banks) {
            if (bank.bankId.equals(bankId) && bank.bankName.trim().equals(bankName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return bankName;
    }
}
