package app.profile.listeners;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.profile.Profile1;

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
  public final AlertDialog dialog;
  
  public Profile1SubmitClickListener(Profile1 profile, TextView mobileView, TextView panView, TextView emailView, TextView aadhaarView, AlertDialog dialog)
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
        format.setMinimumFractionDigits(4);
        // Four fraction digits both ways, e.g. 72.877655 becomes 72.8777 and 73 becomes 73.0000.
        format.setMaximumFractionDigits(4);
        HashMap<String, String> params = new HashMap<>();
        InputUtils.putText(mobileView, params, "mobile");
        InputUtils.putText(panView, params, "pan");
        InputUtils.putText(emailView, params, "email");
        InputUtils.putText(aadhaarView, params, "aadhaar");
        params.put("latitude", AppUtils.encode(format.format(profile.latitude)));
        params.put("longitude", AppUtils.encode(format.format(profile.longitude)));
        // The reply body is taken as the IP string, trimmed.
        params.put("ip", AppUtils.encode(ip.trim()));
        Profile1 activity = profile;
        // Assigned before send, since the same activity is handed to the request as listener.
        activity.requestType = activity.REQUEST_SEND_OTP;
        ApiCall apiRequest = new ApiCall(activity, activity, ApiUrls.EKYC_SEND_OTP, params, activity, Boolean.valueOf(true));
        apiRequest.send();
        dialog.dismiss();
      }
    }, new Response.ErrorListener()
    {
      @Override
      public final void onErrorResponse(VolleyError error)
      {
        Profile1 activity = profile;
        Integer code = ResultCodes.INFO;
        AppUtils.showMessage(activity, "Error fetching IP Address.");
      }
    });
    request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
    queue.add(request);
  }
}
