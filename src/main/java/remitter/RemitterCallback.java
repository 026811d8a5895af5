package remitter;

import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.util.ArrayList;

/**
 * Receives the Instant Pay remitter check: whether the sender's mobile number is registered, the
 * sender's details and limits, and the sender's beneficiaries.
 */
public interface RemitterCallback {

    void onApiResponse(String responseCode, String remitterId, String isVerified, String name, String mobile, String total, String consumed,
                       String remaining, ArrayList<INSTPayBeneficiary> beneficiaries, String imps, String neft);
}
