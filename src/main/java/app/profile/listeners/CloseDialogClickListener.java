package app.profile.listeners;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class CloseDialogClickListener
  implements View.OnClickListener
{
  public final AlertDialog dialog;
  
  public CloseDialogClickListener(AlertDialog dialog)
  {
    this.dialog = dialog;
  }
  
  /**
   * Dismisses on any click; which view was clicked is ignored.
   */
  @Override
  public final void onClick(View view)
  {
    dialog.dismiss();
  }
}
