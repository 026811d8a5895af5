package app.profile.listeners;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mukesh.OtpView;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.shreerecharge.R;

import common.ApiRequest;
import common.ApiUrls;
import common.AppHelper;
import app.core.ResultCodes;
import app.core.SessionHelper;

import java.util.HashMap;

/**
 * Verifies the OTP only when exactly six characters are entered. The IP is fetched first and sent
 * with referenceId and hash.
 */
public final class OtpVerifyClickListener
  implements View.OnClickListener
{
  public final EKYCProfile profile;
  public final OtpView otpView;
  public final String referenceId;
  public final String hash;
  
  public OtpVerifyClickListener(EKYCProfile profile, OtpView otpView, String referenceId, String hash)
  {
    this.profile = profile;
    this.otpView = otpView;
    this.referenceId = referenceId;
    this.hash = hash;
  }
  
  @Override
  public final void onClick(View view)
  {
    int otpLength = android.support.v4.media.a_2.a(otpView);
    boolean complete = false;
    // Any other length, shorter or longer, shows the invalid-OTP message and sends nothing.
    if (otpLength == 6) {
      complete = true;
    }
    if (complete)
    {
      u2.g_2 queue = SessionHelper.getInstance(profile.getApplicationContext()).getOrCreateConfig();
      Request request = new v2.l_2(0, "https://checkip.amazonaws.com", new Response.Listener()
      {
        @Override
        public final void onResponse(Object response)
        {
          String ip = (String)response;
          HashMap<String, String> params = new HashMap<>();
          params.put("otpReferenceID", AppHelper.encode(referenceId));
          params.put("hash", AppHelper.encode(hash));
          // The field is read inside the reply, so it holds whatever was typed when the IP
          // arrives, trimmed.
          params.put("otp", AppHelper.encode(otpView.getText().toString().trim()));
          params.put("ip", AppHelper.encode(ip.trim()));
          EKYCProfile activity = profile;
          // Set before send, because the activity is also the request's listener.
          activity.requestType = activity.otpVerifyRequestType;
          new ApiRequest(activity, activity, ApiUrls.EKYC_VERIFY_OTP, params, activity, Boolean.valueOf(true)).send();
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
      return;
    }
    androidx.appcompat.app.c_2 activity = profile;
    Integer code = ResultCodes.code;
    AppHelper.showMessage(activity, activity.getResources().getString(R.string.please_enter_valid_otp));
  }
}
