package app.profile.listeners;

import android.view.View;

public final class CloseDialogClickListener
  implements View.OnClickListener
{
  public final androidx.appcompat.app.b_2 dialog;
  
  public CloseDialogClickListener(androidx.appcompat.app.b_2 dialog)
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
