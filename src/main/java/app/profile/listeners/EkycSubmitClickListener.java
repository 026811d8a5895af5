package app.profile.listeners;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.profile.EKYCProfile;

import app.core.ResultCodes;
import app.core.SessionHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import androidx.appcompat.app.AlertDialog;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

/**
 * Fetches the public IP first, then sends the eKYC OTP request with the four fields, location and
 * IP. The dialog closes only after that request is sent.
 */
public final class EkycSubmitClickListener
  implements View.OnClickListener
{
  public final EKYCProfile profile;
  public final TextView mobileView;
  public final TextView panView;
  public final TextView emailView;
  public final TextView aadhaarView;
  public final AlertDialog dialog;
  
  public EkycSubmitClickListener(EKYCProfile profile, TextView mobileView, TextView panView, TextView emailView, TextView aadhaarView, AlertDialog dialog)
  {
    this.profile = profile;
    this.mobileView = mobileView;
    this.panView = panView;
    this.emailView = emailView;
    this.aadhaarView = aadhaarView;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    RequestQueue queue = SessionHelper.getInstance(profile.getApplicationContext()).getRequestQueue();
    Request request = new StringRequest(0, "https://checkip.amazonaws.com", new Response.Listener()
    {
      @Override
      public final void onResponse(Object response)
      {
        String ip = (String)response;
        DecimalFormat format = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
        // Both set to 4 fix the precision, e.g. 19.07609 becomes 19.0761 and 19.5 becomes 19.5000.
        format.setMinimumFractionDigits(4);
        format.setMaximumFractionDigits(4);
        HashMap<String, String> params = new HashMap<>();
        InputUtils.putText(mobileView, params, "mobile");
        InputUtils.putText(panView, params, "pan");
        InputUtils.putText(emailView, params, "email");
        InputUtils.putText(aadhaarView, params, "aadhaar");
        params.put("latitude", AppUtils.encode(format.format(profile.latitude)));
        params.put("longitude", AppUtils.encode(format.format(profile.longitude)));
        // The response body is used as the IP text, with surrounding whitespace trimmed.
        params.put("ip", AppUtils.encode(ip.trim()));
        EKYCProfile activity = profile;
        // Set before send, because the same activity is passed to the request as its listener.
        activity.requestType = activity.otpSendRequestType;
        ApiCall apiRequest = new ApiCall(activity, activity, ApiUrls.EKYC_SEND_OTP, params, activity, Boolean.valueOf(true));
        apiRequest.send();
        dialog.dismiss();
      }
    }, new Response.ErrorListener()
    {
      @Override
      public final void onErrorResponse(VolleyError error)
      {
        EKYCProfile activity = profile;
        Integer code = ResultCodes.INFO;
        AppUtils.showMessage(activity, "Error fetching IP Address.");
      }
    });
    request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
    queue.add(request);
  }
}
