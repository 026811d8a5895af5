/*
 * Shows the signed-in user's name, ID, mobile number and email from AppUtils.currentUser and
 * starts a ServerResponseHandler with this fragment as its listener. Its rows open the EKYC
 * profile, password, PIN and Refer & Earn screens, rate the app, or confirm logout through a
 * ConfirmDialog. The context field is set in onAttach and cleared in onDetach, and onRefresh uses
 * it to decide whether to load the photo through AppUtils.loadImage. The Refer & Earn row is shown
 * or removed according to HomeActivity's service statuses.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.AppUtils;
import app.core.ApiResponseListener;
import app.core.RefreshListener;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.shreerecharge.R;

import app.request.RequestConfig;
import app.payment.response.ServerResponseHandler;
import app.ui.listeners.ProfileFragmentNewLogoutCancelCallback;
import app.ui.listeners.ProfileFragmentNewCallback;
import app.dialog.ConfirmDialog;

public class ProfileFragmentNew extends Fragment implements RefreshListener, ApiResponseListener {

    /**
     * Non-null only between onAttach and onDetach; onRefresh checks it before touching views.
     */
    public Context context;
    public ImageView photoView;
    public TextView customerName, userId, mobileNumber, emailText, updateProfileButton;
    public RelativeLayout changePasswordLayout, changePinLayout, referAndEarnLayout, logoutLayout, rateAppLayout;

    public ProfileFragmentNew() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_new, container, false);

        photoView = root.findViewById(R.id.ivPhoto);
        customerName = root.findViewById(R.id.tvCustomerName);
        userId = root.findViewById(R.id.tvUserID);
        mobileNumber = root.findViewById(R.id.tvMobileNumber);
        changePasswordLayout = root.findViewById(R.id.change_password_layout);
        changePinLayout = root.findViewById(R.id.change_pin_layout);
        referAndEarnLayout = root.findViewById(R.id.refer_and_earn_layout);
        logoutLayout = root.findViewById(R.id.logout_layout);
        updateProfileButton = root.findViewById(R.id.btnUpdateProfile);
        rateAppLayout = root.findViewById(R.id.rate_app_layout);
        emailText = root.findViewById(R.id.tvEmailAddress);

        // A null name part renders as "null" through string concatenation.
        // AppUtils.currentUser must be set before view creation.
        customerName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        userId.setText(AppUtils.currentUser.getId());
        mobileNumber.setText(AppUtils.currentUser.getMobile());
        emailText.setText(AppUtils.currentUser.getEmail());
        // Started on each view creation, so coming back to this screen runs it again; results
        // arrive in onResult.
        ServerResponseHandler serverResponseHandler = new ServerResponseHandler(requireContext(), requireActivity(), ProfileFragmentNew.this, false, 4);
        serverResponseHandler.execute();

        // The update button leads to EKYCProfile rather than a plain edit screen.
        updateProfileButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), EKYCProfile.class)));

        changePasswordLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePassword.class)));

        changePinLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePIN.class)));

        referAndEarnLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ReferAndEarn.class)));

        // A fresh dialog is built per click; the confirm button's callback gets this fragment,
        // while the cancel callback takes no arguments.
        logoutLayout.setOnClickListener(v -> {
            String confirmDialogMessage = getResources().getString(R.string.are_you_sure_you_want_to_logout);
            String yesButtonLabel = getResources().getString(R.string.logout);
            RequestConfig yesButton = new RequestConfig(
                    yesButtonLabel, R.drawable.ic_baseline_power_settings_new_24,
                    new ProfileFragmentNewCallback(this)
            );
            String noButtonLabel = getResources().getString(R.string.no);
            RequestConfig noButton = new RequestConfig(
                    noButtonLabel, R.drawable.ic_baseline_close_24,
                    new ProfileFragmentNewLogoutCancelCallback()
            );

            ConfirmDialog confirmDialog = new ConfirmDialog(requireActivity(), getResources().getString(R.string.logout),
                    confirmDialogMessage, false, yesButton, noButton);
            confirmDialog.show();
        });

        rateAppLayout.setOnClickListener(view -> {
            Context ctx = requireContext();
            // Its result is discarded; the call only throws IllegalStateException when the
            // fragment has no activity.
            requireActivity();
            AppUtils.rateApp(ctx);
        });

        // GONE removes the row from layout entirely when getServiceStatus returns false for this
        // name.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
            referAndEarnLayout.setVisibility(View.VISIBLE);
        } else {
            referAndEarnLayout.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the context is null, so onRefresh becomes a no-op.
        this.context = null;
    }

    @Override
    public void onRefresh() {
        if (context != null) {
            // getPhoto_file must be non-null or trim throws; a blank or whitespace-only value
            // skips loading and keeps the current image.
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String imageURL = AppUtils.currentUser.getPhoto_file();
                // The stored photo value is passed as-is, with no base URL prepended.
                AppUtils.loadImage(requireContext(), photoView, imageURL);
            }
        }
    }

    /**
     * Left empty, so the handler's result and error flag are not acted on here.
     */
    @Override
    public void onResult(String result, boolean isError) {
    }
}
