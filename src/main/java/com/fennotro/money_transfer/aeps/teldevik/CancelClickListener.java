package com.fennotro.money_transfer.aeps.teldevik;

/**
 * Cancel button action for the decryption-error dialog in UploadResponseListener.
 */
public final class CancelClickListener implements uf.c_2.a_2 {

    @Override
    public final void a(vf.a_2 dialog) {
        ((uf.c_2) dialog).a();
    }
}
