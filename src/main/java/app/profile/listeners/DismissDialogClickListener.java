package app.profile.listeners;

import android.view.View;

/**
 * Dismisses the given dialog on any click; the clicked view is ignored.
 */
public final class DismissDialogClickListener
  implements View.OnClickListener
{
  public final androidx.appcompat.app.b_2 dialog;
  
  public DismissDialogClickListener(androidx.appcompat.app.b_2 dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    dialog.dismiss();
  }
}
