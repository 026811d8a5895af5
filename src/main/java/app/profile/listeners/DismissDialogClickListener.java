package app.profile.listeners;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

/**
 * Dismisses the given dialog on any click; the clicked view is ignored.
 */
public final class DismissDialogClickListener
  implements View.OnClickListener
{
  public final AlertDialog dialog;
  
  public DismissDialogClickListener(AlertDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    dialog.dismiss();
  }
}
