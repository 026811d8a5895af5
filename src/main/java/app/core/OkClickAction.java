package app.core;

import dialogs.BaseDialog;
import dialoghost.DialogHost;

public final class OkClickAction implements BaseDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }

}
