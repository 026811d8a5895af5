/*
 * Sends one of several server requests, chosen by the integer mode, and routes each reply back to
 * the screen that asked for it. Mode 2 is a UPI payment, 3 is the QR collection count, 4 is the
 * customer profile, 5 is beneficiary name verification, and any other value is order charges. The
 * flow is: construct, call execute, which sends an ApiCall with this handler as listener, then
 * onResult, which usually hands the body to handleResponse. For UPI, handleResponse opens a
 * chooser with request code 0. The chooser's result must then reach the static onActivityResult,
 * which parses it and notifies the static callback.
 */
package app.payment.response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.callback.SelectionListener;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RefreshListener;
import app.core.ResponseCode;

import app.shop.ui.ViewCodes;

import com.fennotro.data.User;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.shreerecharge.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ServerResponseHandler implements ApiResponseListener {

    /**
     * Selects both the endpoint in execute and the parsing branch in handleResponse and onResult,
     * so all three switches must agree on the same mode values.
     */
    public final int mode;

    /**
     * Untyped holders that each mode casts differently: target is the link String in mode 2 and
     * the receiving screen otherwise; params is the request map in modes 2 and 5 and a Boolean
     * flag for the other modes.
     */
    public Object context, activity, target, params;

    /**
     * Static so that the static onActivityResult can reach it. Each new UPI handler overwrites it,
     * so only the most recently built UPI request is notified.
     */
    public static SelectionListener callback;

    public ServerResponseHandler(Object context, Object activity, Object target, Object params,
            int mode) {
        this.mode = mode;
        this.context = context;
        this.activity = activity;
        this.target = target;
        this.params = params;
    }

    // UPI payment request
    public ServerResponseHandler(Context context, Activity activity, String link,
            HashMap<String, String> params, SelectionListener callback) {
        // Forces UPI mode, so execute posts params to link and handleResponse expects a qr_string
        // payment URI.
        this.mode = 2;
        this.context = context;
        this.activity = activity;
        this.target = link;
        this.params = params;
        ServerResponseHandler.callback = callback;
    }

    /**
     * Request code 0 matches the startActivityForResult call in handleResponse. A result code of
     * RESULT_OK or 11 both count as finished. A missing Intent becomes "nothing", which has no
     * Status pair and so never triggers the callback.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode || resultCode == 11) {
                ArrayList<String> dataList = new ArrayList<>();
                if (data != null) {
                    dataList.add(data.getStringExtra("response"));
                } else {
                    dataList.add("nothing");
                }
                parseUpiResponse(dataList);
            }
        }
    }

    /**
     * Reads a query-style reply such as "txnId=T1&Status=SUCCESS". It splits on "&" and then on
     * "=", compares keys ignoring case, and keeps the last Status value in lower case. Here that
     * gives "success", so PAYMENT_SUCCESS is sent to the callback. Any other status, or none,
     * reports nothing.
     */
    public static void parseUpiResponse(ArrayList<String> upiResponseArrayList) {
        String response = upiResponseArrayList.get(0);
        if (response == null) {
            // A null extra becomes a token with no "=", leaving status empty so no success is
            // reported.
            response = "discard";
        }

        String status = "";
        String[] responseArray = response.split("&");
        for (int i = 0; i < responseArray.length; i++) {
            String equalStr = responseArray[i];
            String[] result = equalStr.split("=");
            if (result.length >= 2) {
                if (result[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = result[1].toLowerCase();
                }
            }
        }

        if (status.equals("success") || status.equals("submitted")) {
            callback.onSelected(ResponseCode.PAYMENT_SUCCESS.toString());
        }
    }

    /**
     * Parses a successful reply for modes 2, 3 and 4 and for order charges. onResult calls it only
     * when error is false, and mode 5 is handled in onResult itself.
     */
    public final void handleResponse(String response) {
        switch (mode) {
            case 2:
                // UPI payment link: open a UPI app chooser or show the message
                try {
                    JSONObject jObj = new JSONObject(response);
                    String message;
                    Context context;
                    if (jObj.getString("status").equals("1")) {
                        // The server supplies the full UPI deep link, which any installed UPI app
                        // can open through ACTION_VIEW.
                        Uri uri = Uri.parse(jObj.getString("qr_string"));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        Intent chooser = Intent.createChooser(intent, ((Context) this.context).getResources().getString(R.string.pay_with));
                        // When no activity can handle the link, the code falls through to a
                        // no_upi_app_found toast rather than starting the chooser.
                        if (chooser.resolveActivity(((Context) this.context).getPackageManager()) != null) {
                            ((Activity) this.activity).startActivityForResult(chooser, 0);
                            // Returning here skips the toast, so a toast appears only on failure
                            // or when the server rejects the request.
                            return;
                        } else {
                            message = ((Context) this.context).getResources().getString(R.string.no_upi_app_found);
                            context = (Context) this.context;
                        }
                    } else {
                        message = jObj.getString("message");
                    }
                    context = (Context) this.context;
                    AppUtils.showToast(context, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast((Context) this.context, "Unable to start payment, please try again");
                }
                break;
            case 3: {
                // Handle response for QRCollectionReport
                int count = 0;

                try {
                    JSONObject jObj = new JSONObject(response);
                    // For example, "count":"42" sets totalCount to 42. If parsing fails, count
                    // stays 0, and the report still fetches its next page.
                    count = Integer.parseInt(jObj.getString("count"));
                } catch (JSONException jse) {
                    jse.printStackTrace();
                } catch (Exception ignored) {
                }

                QRCollectionReport target = (QRCollectionReport) this.target;
                target.totalCount = count;
                target.fetchNextPage();
                break;
            }
            case 4:
                // Handle response for User
                try {
                    JSONObject jObj = new JSONObject(response);

                    User user = new User();

                    // Each mandatory field uses getString, so one missing key throws
                    // JSONException. The user is then never stored and onRefresh is not called.
                    user.setId(jObj.getString("customer_display_id"));
                    user.setType(jObj.getString("customer_type"));
                    user.setFname(jObj.getString("first_name"));
                    user.setLname(jObj.getString("last_name"));
                    user.setAddress(jObj.getString("address"));

                    try {
                        String dob = jObj.getString("date_of_birth");
                        // Converts server dates to display form, so "1990-05-17" becomes
                        // "17/05/1990". If parsing fails, only dob is left unset and the remaining
                        // fields are still read.
                        dob = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(dob));
                        user.setDob(dob);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    user.setPincode(jObj.getString("pincode"));
                    user.setCity(jObj.getString("village"));
                    user.setDist(jObj.getString("district"));
                    user.setState(jObj.getString("state"));
                    user.setEmail(jObj.getString("email"));
                    user.setMobile(jObj.getString("mobile"));
                    user.setAdhar_no(jObj.getString("aadhaar_number"));
                    user.setPan_no(jObj.getString("pan_number"));
                    user.setTaluka(jObj.getString("taluka"));
                    user.setBusiness_name(jObj.getString("business_name"));
                    user.setGst_number(jObj.getString("gst_number"));
                    user.setAdhar_file(jObj.getString("aadhaar_file"));
                    user.setPan_file(jObj.getString("pan_file"));
                    user.setPhoto_file(jObj.getString("photo_file"));
                    user.setKyc_status(jObj.getString("kyc_status"));
                    user.setAdhar_file_back(jObj.getString("aadhaar_back_file"));

                    // Optional fields are copied only when present and not the text "null". That
                    // text is what getString returns for a JSON null, so it is never stored on the
                    // user.
                    if (jObj.has("middle_name") && !jObj.getString("middle_name").equals("null")) {
                        user.setMiddle_name(jObj.getString("middle_name"));
                    }
                    if (jObj.has("bank_document") && !jObj.getString("bank_document").equals("null")) {
                        user.setBank_document(jObj.getString("bank_document"));
                    }
                    if (jObj.has("kyc_location") && !jObj.getString("kyc_location").equals("null")) {
                        user.setKyc_location(jObj.getString("kyc_location"));
                    }

                    if (jObj.has("kyc_time") && !jObj.getString("kyc_time").equals("null")) {
                        user.setKyc_time(jObj.getString("kyc_time"));
                    }
                    if (jObj.has("ekyc_status") && !jObj.getString("ekyc_status").equals("null")) {
                        user.setEkyc_status(jObj.getString("ekyc_status"));
                    }

                    if (jObj.has("gender") && !jObj.getString("gender").equals("null")) {
                        user.setGender(jObj.getString("gender"));
                    }

                    if (jObj.has("marital_status") && !jObj.getString("marital_status").equals("null")) {
                        user.setMarital_status(jObj.getString("marital_status"));
                    }

                    if (jObj.has("landmark") && !jObj.getString("landmark").equals("null")) {
                        user.setLandmark(jObj.getString("landmark"));
                    }

                    if (jObj.has("occupation") && !jObj.getString("occupation").equals("null")) {
                        user.setOccupation(jObj.getString("occupation"));
                    }

                    if (jObj.has("nominee_name") && !jObj.getString("nominee_name").equals("null")) {
                        user.setNominee_name(jObj.getString("nominee_name"));
                    }

                    if (jObj.has("nominee_relation") && !jObj.getString("nominee_relation").equals("null")) {
                        user.setNominee_relation(jObj.getString("nominee_relation"));
                    }

                    // Falls back to is_onboarded when paysrpint_onboard is absent or null, so
                    // either server field fills the same user property.
                    if (jObj.has("paysrpint_onboard") && !jObj.getString("paysrpint_onboard").equals("null")) {
                        user.setPaysrpint_onboard(jObj.getString("paysrpint_onboard"));
                    } else if (jObj.has("is_onboarded") && !jObj.getString("is_onboarded").equals("null")) {
                        user.setPaysrpint_onboard(jObj.getString("is_onboarded"));
                    }

                    if (jObj.has("is_premium") && !jObj.getString("is_premium").equals("null")) {
                        user.setIs_premium(jObj.getString("is_premium"));
                    }

                    // The global user is replaced before onRefresh runs, so the refreshed screen
                    // reads the new profile.
                    AppUtils.currentUser = user;

                    RefreshListener target = (RefreshListener) this.target;
                    target.onRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Order charges: percentage or rupee amount
                try {
                    JSONObject jObj = new JSONObject(response);

                    String charges = jObj.getString("charges");
                    String is_flat_percent = jObj.getString("is_flat_percent");
                    // For example, charges "2.5" become "2.5%" when is_flat_percent equals
                    // ViewCodes.FIRST, and "₹2.5" otherwise.
                    if (is_flat_percent.equals(ViewCodes.FIRST.toString())) {
                        charges += "%";
                    } else {
                        charges = "₹" + charges;
                    }

                    OrdersDetailsActivity target = (OrdersDetailsActivity) this.target;
                    target.showCharges(charges);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    public final void execute() {
        // Modes 3, 4 and the default send an empty map and pass the Boolean held in params as
        // ApiCall's last argument. Modes 2 and 5 send their parameter map and always pass true.
        switch (mode) {
            case 2:
                // UPI payment request
                new ApiCall((Context) this.context, (Activity) this.activity, (String) this.target, (HashMap<String, String>) this.params, this, true).send();
                break;
            case 3:
                // QR collection count
                new ApiCall((Context) context, (Activity) activity, ApiUrls.QR_COLLECTION_COUNT, new HashMap<String, String>(), this, (Boolean) params).send();
                break;
            case 4:
                // Customer profile
                new ApiCall((Context) context, (Activity) activity, ApiUrls.CUSTOMER_PROFILE, new HashMap<String, String>(), this, (Boolean) params).send();
                break;
            case 5:
                // Beneficiary name verification
                new ApiCall((Context) context, (Activity) activity, ApiUrls.VERIFY_BENEFICIARY, (HashMap<String, String>) params, this, true).send();
                break;
            default:
                // Order charges
                new ApiCall((Context) context, (Activity) activity, ApiUrls.ORDER_CHARGES, new HashMap<String, String>(), this, (Boolean) params).send();
        }
    }

    @Override
    public final void onResult(String response, boolean error) {
        switch (this.mode) {
            case 5:
                // Beneficiary name verification in DMTAddBeneficiary
                String beneficiaryName = "";
                boolean success = false;
                String message = "";
                // A toast with the server message, or the fallback text, is shown whether or not
                // verification succeeds. Only when status equals SUCCESS is the field changed: it
                // is filled with the verified name, disabled, and shaded gray.
                if (!error) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        message = jsonObject.getString("message");

                        if (status.equals(ResponseCode.SUCCESS.toString())) {
                            success = true;
                            beneficiaryName = jsonObject.getString("name");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                        // Any parse failure, including a missing name on success, clears the
                        // success flag and replaces the server message with this fixed text.
                        message = "Beneficiary verification failed";
                    }
                    DMTAddBeneficiary target = (DMTAddBeneficiary) this.target;
                    AppUtils.showToast(target, message);
                    if (success) {
                        target.beneficiaryNameInput.setText(beneficiaryName);
                        target.beneficiaryNameInput.setEnabled(false);
                        target.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    }
                }
                break;
            case 4:
                // Execute handleResponse for User
                if (!error) handleResponse(response);
                break;
            case 3:
                // Execute handleResponse in QRCollectionReport
                if (!error) handleResponse(response);
                break;
            case 2:
                // Execute handleResponse for the UPI payment
                if (!error) handleResponse(response);
                break;
            default:
                // A plain "1" means no charges
                if (!error) {
                    // The literal body "1" is checked before any JSON parsing, because it is not a
                    // JSON object and handleResponse would reject it.
                    if (response.equals("1")) {
                        ((OrdersDetailsActivity) this.target).showCharges("₹0.00");
                    } else {
                        this.handleResponse(response);
                    }
                }
        }
    }
}
