/*
 * Builds the profile screen from the user held in AppUtils.currentUser, starts a
 * ServerResponseHandler with this fragment as its listener, and wires each row to open a profile
 * activity, rate the app or confirm logout through a ConfirmDialog. The context field, set in
 * onAttach and cleared in onDetach, tells onRefresh whether the fragment is still attached.
 * onRefresh builds a photo URL and hands it to PhotoLoadTask. That task downloads and decodes the
 * image off the main thread and then sets it on photoView. The Refer & Earn row is shown or
 * removed according to the service statuses that HomeActivity holds.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.AppUtils;
import app.core.ApiResponseListener;
import app.core.RefreshListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.profile.ViewCertificate;
import com.fennotro.shreerecharge.R;

import app.request.RequestConfig;
import app.ui.listeners.ProfileFragmentLogoutCancelCallback;
import app.ui.listeners.ProfileFragmentCallback;
import app.payment.response.ServerResponseHandler;

import java.io.InputStream;
import java.net.URL;
import app.core.AppConstants;
import app.dialog.ConfirmDialog;

/**
 * Profile screen filled from AppUtils.currentUser, which must be set before the view is created. The
 * photo loads only when onRefresh fires.
 */
public class ProfileFragment extends Fragment implements RefreshListener, ApiResponseListener {

    /**
     * Non-null exactly between onAttach and onDetach; onRefresh reads it as the attached check.
     */
    public Context context;
    public ImageView photoView;
    public TextView customerName, userId, mobileNumber, updateKycText;
    public LinearLayout changePasswordLayout, changePinLayout, referAndEarnLayout, logoutLayout, rateAppLayout, kycLayout, ekycLayout, certificateLayout;
    public FloatingActionButton editFab;

    public ProfileFragment() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_1, container, false);

        photoView = root.findViewById(R.id.ivPhoto);
        customerName = root.findViewById(R.id.tvCustomerName);
        userId = root.findViewById(R.id.tvUserID);
        mobileNumber = root.findViewById(R.id.tvMobileNumber);
        changePasswordLayout = root.findViewById(R.id.change_password_layout);
        changePinLayout = root.findViewById(R.id.change_pin_layout);
        referAndEarnLayout = root.findViewById(R.id.refer_and_earn_layout);
        logoutLayout = root.findViewById(R.id.logout_layout);
        editFab = root.findViewById(R.id.fabEdit);
        rateAppLayout = root.findViewById(R.id.rate_app_layout);
        updateKycText = root.findViewById(R.id.tvUpdateKYC);
        kycLayout = root.findViewById(R.id.kycLayout);
        TextView kycStatusText = root.findViewById(R.id.tvKYCStatus);
        ekycLayout = root.findViewById(R.id.ekyc_layout);
        certificateLayout = root.findViewById(R.id.certificate_layout);
        updateKycText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Both KYC rows start hidden, and no line in this class makes them visible again.
        kycLayout.setVisibility(View.GONE);
        ekycLayout.setVisibility(View.GONE);

        // First and last name are joined with one space; if AppUtils.currentUser is null this
        // throws before any listener is set.
        customerName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        userId.setText(AppUtils.currentUser.getId());
        mobileNumber.setText(AppUtils.currentUser.getMobile());
        // Runs on every view creation, so returning to this screen starts the handler again; its
        // results reach onResult below.
        ServerResponseHandler serverResponseHandler = new ServerResponseHandler(requireContext(), requireActivity(), ProfileFragment.this, false, 4);
        serverResponseHandler.execute();

        editFab.setOnClickListener(v -> startActivity(new Intent(requireContext(), ProfileNew.class)));

        changePasswordLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePassword.class)));

        changePinLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePIN.class)));

        referAndEarnLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ReferAndEarn.class)));

        // A new dialog and new button configs are built on every click.
        logoutLayout.setOnClickListener(v -> {
            String confirmDialogMessage = getResources().getString(R.string.are_you_sure_you_want_to_logout);
            String yesButtonLabel = getResources().getString(R.string.logout);
            // Each RequestConfig pairs a label, an icon and a callback; only the confirm callback
            // receives this fragment.
            RequestConfig yesButton = new RequestConfig(
                    yesButtonLabel, R.drawable.ic_baseline_power_settings_new_24,
                    new ProfileFragmentCallback(this)
            );
            String noButtonLabel = getResources().getString(R.string.no);
            RequestConfig noButton = new RequestConfig(
                    noButtonLabel, R.drawable.ic_baseline_close_24,
                    new ProfileFragmentLogoutCancelCallback()
            );

            ConfirmDialog confirmDialog = new ConfirmDialog(requireActivity(), getResources().getString(R.string.logout),
                    confirmDialogMessage, false, yesButton, noButton);
            confirmDialog.show();
        });

        rateAppLayout.setOnClickListener(view -> {
            Context ctx = requireContext();
            // The returned activity is unused; the call only throws IllegalStateException if the
            // fragment is no longer attached to one.
            requireActivity();
            AppUtils.rateApp(ctx);
        });

        // GONE removes the row from layout so it takes no space, unlike INVISIBLE.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
            referAndEarnLayout.setVisibility(View.VISIBLE);
        } else {
            referAndEarnLayout.setVisibility(View.GONE);
        }

        // Opens the same activity as the edit button, but with the boolean extra UpdateKYC set
        // true.
        updateKycText.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), ProfileNew.class);
            intent.putExtra("UpdateKYC", true);
            startActivity(intent);
        });

        ekycLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), EKYC.class)));

        certificateLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ViewCertificate.class)));

        return root;
    }

    /**
     * Being an inner class, it holds the enclosing fragment and reads photoView only when the
     * download finishes.
     */
    public final class PhotoLoadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... links) {
            // Only the first argument is used; further links are ignored.
            String url = links[0];
            Bitmap bitmap = null;
            try {
                // FirebasePerfUrlConnection.openStream opens the URL with Firebase Performance
                // network tracing, and try-with-resources closes the stream even if decoding
                // fails.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                // Any failure, including a bad URL, a network error or undecodable data, leaves
                // bitmap null.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread; a null bitmap clears whatever image photoView was showing.
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes later onRefresh calls do nothing.
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (context != null) {
            // getPhoto_file must not be null or trim throws; a blank or whitespace-only name skips
            // the load and keeps the current image. For a file named a.jpg the URL is
            // PHOTO_BASE_URL followed by a.jpg.
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String url = AppConstants.PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file();
                new PhotoLoadTask().execute(url);
            }
        }
    }

    /**
     * Empty, so whatever the ServerResponseHandler started in onCreateView reports is not used
     * here.
     */
    @Override
    public void onResult(String result, boolean isError) {
    }
}
