package app.profile.listeners;

import android.view.View;

import com.fennotro.profile.Profile1;

public final class DismissProfile1DialogClickListener
  implements View.OnClickListener
{
  public final Profile1 profile;
  
  public DismissProfile1DialogClickListener(Profile1 profile)
  {
    this.profile = profile;
  }
  
  /**
   * Reads ekycOtpDialog at click time, so it closes whichever dialog the activity holds then.
   */
  @Override
  public final void onClick(View view)
  {
    profile.ekycOTPDialog.dismiss();
  }
}
