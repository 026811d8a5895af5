package app.requests;

import android.app.Activity;
import android.content.Context;

import app.bank.BankItem;
import app.core.ApiResponseListener;

import core.AddBeneficiaryCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the reply of the bank-list request (GET_BANK_LIST) of the add-beneficiary form and hands
 * the banks to the screen's onBanksLoaded. The reply is a bare JSON array of banks with bank_id,
 * bank_name, ifsc, ifsc_required and verification_required. The screen sends the request itself,
 * with this object as its listener and context/activity as the request's own.
 * Error replies are dropped; a reply that can't be read gives the banks parsed up to that point.
 */
public class BankListRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public AddBeneficiaryCallback callback;

    public BankListRequest(Context context, Activity activity, AddBeneficiaryCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        ArrayList<BankItem> banks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                banks.add(new BankItem(bank.getString("bank_id"), bank.getString("bank_name"), bank.optString("ifsc"),
                        bank.optString("ifsc_required", "0"), bank.optString("verification_required", "0")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onBanksLoaded(banks);
    }
}
