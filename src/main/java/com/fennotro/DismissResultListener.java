package com.fennotro;

/**
 * Dialog action that does nothing beyond the single call on the dialog.
 */
public final class DismissResultListener implements uf.c_2.a_2 {
    @Override
    public void a(vf.a_2 dialog) {
        ((uf.c_2) dialog).a();
    }
}
