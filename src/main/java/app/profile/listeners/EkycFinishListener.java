package app.profile.listeners;

import com.fennotro.profile.EKYC;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class EkycFinishListener
  implements ConfirmDialog.DialogActionListener
{
  public final EKYC activity;
  
  public EkycFinishListener(EKYC activity)
  {
    this.activity = activity;
  }
  
  /**
   * dialog must be a ConfirmDialog or the cast throws. The activity finishes only after the dialog
   * closes.
   */
  @Override
  public final void onAction(DialogHost dialog)
  {
    ((ConfirmDialog)dialog).dismiss();
    activity.finish();
  }
}
