package app.profile.listeners;

import android.content.Intent;

import com.fennotro.profile.EKYC;
import com.fennotro.profile.ProfileNew;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class EkycOpenProfileListener
  implements ConfirmDialog.DialogActionListener
{
  public final EKYC activity;
  
  public EkycOpenProfileListener(EKYC activity)
  {
    this.activity = activity;
  }
  
  /**
   * dialog must be a ConfirmDialog. Opens ProfileNew, then finishes EKYC so Back does not return
   * to it.
   */
  @Override
  public final void onAction(DialogHost dialog)
  {
    ((ConfirmDialog)dialog).dismiss();
    Intent intent = new Intent(activity, ProfileNew.class);
    activity.startActivity(intent);
    activity.finish();
  }
}
