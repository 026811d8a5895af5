package app.profile.listeners;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.profile.Profile1;

import common.ApiRequest;
import common.ApiUrls;
import common.AppHelper;
import app.core.ResultCodes;
import app.core.SessionHelper;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Gets the IP first, then sends the OTP request with mobile, PAN, email, Aadhaar, coordinates and
 * IP. The dialog is dismissed only after the send.
 */
public final class Profile1SubmitClickListener
  implements View.OnClickListener
{
  public final Profile1 profile;
  public final TextView mobileView;
  public final TextView panView;
  public final TextView emailView;
  public final TextView aadhaarView;
  public final androidx.appcompat.app.b_2 dialog;
  
  public Profile1SubmitClickListener(Profile1 profile, TextView mobileView, TextView panView, TextView emailView, TextView aadhaarView, androidx.appcompat.app.b_2 dialog)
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
        format.setMinimumFractionDigits(4);
        // Four fraction digits both ways, e.g. 72.877655 becomes 72.8777 and 73 becomes 73.0000.
        format.setMaximumFractionDigits(4);
        HashMap<String, String> params = new HashMap<>();
        androidx.constraintlayout.core.parser.b_2.j(mobileView, params, "mobile");
        androidx.constraintlayout.core.parser.b_2.j(panView, params, "pan");
        androidx.constraintlayout.core.parser.b_2.j(emailView, params, "email");
        androidx.constraintlayout.core.parser.b_2.j(aadhaarView, params, "aadhaar");
        params.put("latitude", AppHelper.encode(format.format(profile.latitude)));
        params.put("longitude", AppHelper.encode(format.format(profile.longitude)));
        // The reply body is taken as the IP string, trimmed.
        params.put("ip", AppHelper.encode(ip.trim()));
        Profile1 activity = profile;
        // Assigned before send, since the same activity is handed to the request as listener.
        activity.requestType = activity.REQUEST_SEND_OTP;
        ApiRequest apiRequest = new ApiRequest(activity, activity, ApiUrls.EKYC_SEND_OTP, params, activity, Boolean.valueOf(true));
        apiRequest.send();
        dialog.dismiss();
      }
    }, new Response.ErrorListener()
    {
      @Override
      public final void onErrorResponse(VolleyError error)
      {
        Profile1 activity = profile;
        Integer code = ResultCodes.code;
        AppHelper.showMessage(activity, "Error fetching IP Address.");
      }
    });
    request.x = new u2.b_2(60000, 0, 1.0F);
    queue.a(request);
  }
}
