package app.profile.listeners;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.profile.EKYCProfile;

import common.ApiRequest;
import common.ApiUrls;
import common.AppHelper;
import app.core.ResultCodes;
import app.core.SessionHelper;

import java.text.DecimalFormat;
import java.util.HashMap;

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
  public final androidx.appcompat.app.b_2 dialog;
  
  public EkycSubmitClickListener(EKYCProfile profile, TextView mobileView, TextView panView, TextView emailView, TextView aadhaarView, androidx.appcompat.app.b_2 dialog)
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
    u2.g_2 queue = SessionHelper.getInstance(profile.getApplicationContext()).getOrCreateConfig();
    Request request = new v2.l_2(0, "https://checkip.amazonaws.com", new Response.Listener()
    {
      @Override
      public final void onResponse(Object response)
      {
        String ip = (String)response;
        DecimalFormat format = new DecimalFormat();
        // Both set to 4 fix the precision, e.g. 19.07609 becomes 19.0761 and 19.5 becomes 19.5000.
        format.setMinimumFractionDigits(4);
        format.setMaximumFractionDigits(4);
        HashMap<String, String> params = new HashMap<>();
        androidx.constraintlayout.core.parser.b_2.j(mobileView, params, "mobile");
        androidx.constraintlayout.core.parser.b_2.j(panView, params, "pan");
        androidx.constraintlayout.core.parser.b_2.j(emailView, params, "email");
        androidx.constraintlayout.core.parser.b_2.j(aadhaarView, params, "aadhaar");
        params.put("latitude", AppHelper.encode(format.format(profile.latitude)));
        params.put("longitude", AppHelper.encode(format.format(profile.longitude)));
        // The response body is used as the IP text, with surrounding whitespace trimmed.
        params.put("ip", AppHelper.encode(ip.trim()));
        EKYCProfile activity = profile;
        // Set before send, because the same activity is passed to the request as its listener.
        activity.requestType = activity.otpSendRequestType;
        ApiRequest apiRequest = new ApiRequest(activity, activity, ApiUrls.EKYC_SEND_OTP, params, activity, Boolean.valueOf(true));
        apiRequest.send();
        dialog.dismiss();
      }
    }, new Response.ErrorListener()
    {
      @Override
      public final void onErrorResponse(VolleyError error)
      {
        EKYCProfile activity = profile;
        Integer code = ResultCodes.code;
        AppHelper.showMessage(activity, "Error fetching IP Address.");
      }
    });
    request.x = new u2.b_2(60000, 0, 1.0F);
    queue.a(request);
  }
}
