package remitter;

import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.util.ArrayList;

/**
 * Receives the Instant Pay remitter check: whether the sender's mobile number is registered, the
 * sender's details and limits, and the sender's beneficiaries.
 */
public interface RemitterCallback {

    void onApiResponse(String responseCode, String r_id, String responseMessage, String name, String mobile, String total, String consumed,
                       String rem, ArrayList<INSTPayBeneficiary> beneficiaries, String imps, String neft);
}
