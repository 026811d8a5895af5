package app.profile.listeners;

import android.view.View;

import com.fennotro.profile.EKYCProfile;

public final class DismissEkycDialogClickListener
  implements View.OnClickListener
{
  public final EKYCProfile profile;
  
  public DismissEkycDialogClickListener(EKYCProfile profile)
  {
    this.profile = profile;
  }
  
  /**
   * Reads otpDialog at click time, so it dismisses whichever dialog the activity holds then.
   */
  @Override
  public final void onClick(View view)
  {
    profile.otpDialog.dismiss();
  }
}
