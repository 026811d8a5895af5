/*
 * Confirm action on the newer profile screen. It dismisses the dialog, sends a request to the
 * profile action URL with an empty parameter map, and then clears the stored session.
 */
package app.ui.listeners;

import app.core.ApiUrls;

import com.fennotro.ui.ProfileFragmentNew;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class ProfileFragmentNewCallback implements ConfirmDialog.DialogActionListener {

    public final ProfileFragmentNew fragment;

    public ProfileFragmentNewCallback(ProfileFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
        HashMap<String, String> deleteData = new HashMap<>();
        // requireContext and requireActivity throw IllegalStateException if the fragment is
        // detached, in which case the session is not cleared either.
        new ApiCall(fragment.requireContext(), fragment.requireActivity(), ApiUrls.profileActionUrl, deleteData, fragment, Boolean.TRUE).send();
        AppUtils.clearSession(fragment.requireContext());
    }
}
