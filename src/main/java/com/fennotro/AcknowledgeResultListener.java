package com.fennotro;

/**
 * Same behaviour as DismissResultListener: only the call on the dialog.
 */
public final class AcknowledgeResultListener implements uf.c_2.a_2 {
    @Override
    public void a(vf.a_2 dialog) {
        ((uf.c_2) dialog).a();
    }
}
