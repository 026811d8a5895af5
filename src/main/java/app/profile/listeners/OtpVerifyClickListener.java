package app.profile.listeners;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;

import app.core.ResultCodes;
import app.core.SessionHelper;

import java.util.HashMap;
import androidx.appcompat.app.AppCompatActivity;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

/**
 * Verifies the e-KYC OTP only when exactly six characters are entered. The IP is fetched first and
 * sent with referenceId and hash; the reply comes back to the profile screen, which markRequest
 * has first told to read it as the OTP check's.
 */
public final class OtpVerifyClickListener<T extends AppCompatActivity & ApiResponseListener>
  implements View.OnClickListener
{
  public final T profile;
  public final OtpView otpView;
  public final String referenceId;
  public final String hash;
  /** Sets the screen's requestType to its OTP-check kind. */
  public final Runnable markRequest;
  
  public OtpVerifyClickListener(T profile, OtpView otpView, String referenceId, String hash, Runnable markRequest)
  {
    this.profile = profile;
    this.otpView = otpView;
    this.referenceId = referenceId;
    this.hash = hash;
    this.markRequest = markRequest;
  }
  
  @Override
  public final void onClick(View view)
  {
    int otpLength = InputUtils.getTextLength(otpView);
    boolean complete = false;
    // Any other length, shorter or longer, shows the invalid-OTP message and sends nothing.
    if (otpLength == 6) {
      complete = true;
    }
    if (complete)
    {
      RequestQueue queue = SessionHelper.getInstance(profile.getApplicationContext()).getRequestQueue();
      Request request = new StringRequest(0, "https://checkip.amazonaws.com", new Response.Listener()
      {
        @Override
        public final void onResponse(Object response)
        {
          String ip = (String)response;
          HashMap<String, String> params = new HashMap<>();
          params.put("otpReferenceID", AppUtils.encode(referenceId));
          params.put("hash", AppUtils.encode(hash));
          // The field is read inside the reply, so it holds whatever was typed when the IP
          // arrives, trimmed.
          params.put("otp", AppUtils.encode(otpView.getText().toString().trim()));
          params.put("ip", AppUtils.encode(ip.trim()));
          T activity = profile;
          // Set before send, because the activity is also the request's listener.
          markRequest.run();
          new ApiCall(activity, activity, ApiUrls.EKYC_VERIFY_OTP, params, activity, Boolean.valueOf(true)).send();
        }
      }, new Response.ErrorListener()
      {
        @Override
        public final void onErrorResponse(VolleyError error)
        {
          T activity = profile;
          Integer code = ResultCodes.INFO;
          AppUtils.showMessage(activity, "Error fetching IP Address.");
        }
      });
      request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
      queue.add(request);
      return;
    }
    AppCompatActivity activity = profile;
    Integer code = ResultCodes.INFO;
    AppUtils.showMessage(activity, activity.getResources().getString(R.string.please_enter_valid_otp));
  }
}
