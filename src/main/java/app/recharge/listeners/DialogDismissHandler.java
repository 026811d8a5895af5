/*
 * Dismisses the clicked dialog whatever button was pressed, since the which argument is not read.
 */
package app.recharge.listeners;

import android.content.DialogInterface;

public final class DialogDismissHandler implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
