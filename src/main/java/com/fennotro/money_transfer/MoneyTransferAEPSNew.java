/*
 * Runs a banking hub screen with money transfer, AEPS and micro ATM menus. onCreate sends a
 * MoneyTransferCheckRequest, and each onResume reads the shared serviceStatuses list to choose
 * between the not-activated and activated layouts, rebuilds the three tile grids, and requests the
 * user balance. Replies come back through the listener callbacks: onResult branches on the
 * requestType field, and the two onFlagsChanged overloads rebuild the DMT grid or the options
 * menu. A location chain stores a one-shot fix in latitude and longitude for startOnboarding to
 * send: requestLocationPermission, then onRequestPermissionsResult, then requestLocationUpdates.
 */
package com.fennotro.money_transfer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.consent.ConsentRequest;
import app.core.SettlementTypes;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.FlagsListener;
import app.core.MoneyTransferCheckListener;
import app.core.GridMenuItem;
import app.core.RefreshListener;
import app.core.ViewUtils;
import app.moneytransfer.actions.ActivateClickListener;
import app.moneytransfer.actions.AepsMenuClickListener;
import app.moneytransfer.actions.BeneficiariesOpener;
import app.moneytransfer.actions.DmtSettlementOptionListener;
import app.moneytransfer.actions.MatmMenuClickListener;
import app.onboarding.PartnerCallback;
import app.payment.PaymentModesDialog;
import app.payment.response.ServerResponseHandler;

import com.github.florent37.shapeofview.shapes.CircleView;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import app.requests.MoneyTransferCheckRequest;
import app.requests.ServiceFlagsRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.WalletSummary;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.AppConstants;
import app.util.NoOpTaskListener;
import app.util.InputUtils;
import com.jama.carouselview.CarouselViewListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import static app.core.AppUtils.showToast;
import static app.core.AppConstants.PHOTO_BASE_URL;
import static app.core.AppConstants.SLIDER_BASE_URL;
import static com.fennotro.HomeActivity.serviceStatuses;
import static com.fennotro.data.ServiceStatus.getServiceStatus;

public class MoneyTransferAEPSNew extends AppCompatActivity
        implements MoneyTransferCheckListener, FlagsListener, RefreshListener, ApiResponseListener, PartnerCallback {

    /**
     * Exactly one of activatedLayout and notActivatedLayout is made visible in each onResume; both
     * are looked up in onCreate so onResume can toggle them straight away.
     */
    public ScrollView activatedLayout;
    public LinearLayout notActivatedLayout, aepsWalletLayout;
    public TextView messageText, dmtWalletBalance, memberName, displayId, aepsWalletBalance, dmtWalletLabel;
    public CarouselView carouselView;
    public ImageView photoView;
    public CardView dmtCard, aepsCard, matmCard;
    public LinearLayout dmtWalletLayout, activateLayout;
    public GridLayout dmtGrid, aepsGrid, matmGrid;
    /**
     * serviceActive is set in onResume and decides whether the balance call is sent.
     * balancePending starts true in onCreate and clears after the first fully parsed balance
     * reply, so the carousel is built once per activity instance. creditEnabled and debitEnabled
     * come from onFlagsChanged and decide whether the fund tile appears.
     */
    public Boolean serviceActive = false, balancePending = false, creditEnabled = false, debitEnabled = false;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Both stay 0.0 until a location fix arrives, so startOnboarding launched before a fix sends
     * "0.0" for each.
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * onResult compares this against balanceRequestCode (1) and statusRequestCode (4); while it
     * holds DEFAULT_CODE (0), a successful result matches neither branch and is ignored.
     */
    public Integer requestType = DEFAULT_CODE;
    public static final int DEFAULT_CODE = 0;
    public final Integer balanceRequestCode = 1;
    public final Integer statusRequestCode = 4;
    /**
     * Set by the three-argument onFlagsChanged and read only in onCreateOptionsMenu, where true
     * hides the matching activate item.
     */
    public Boolean hideDmtOption = false, hideAepsOption = false, hideMatmOption = false;
    /**
     * Passed with the permission request and matched again in onRequestPermissionsResult, so
     * results for other request codes are not treated as a location answer.
     */
    public Integer permissionRequestCode = 101;

    /**
     * If fine location is already granted, this goes straight to requestLocationUpdates. Otherwise
     * it asks the system, and the answer arrives later in onRequestPermissionsResult rather than
     * in this call.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, permissionRequestCode);
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, permissionRequestCode);
            }
        }
        else {
            requestLocationUpdates();
        }
    }

    /**
     * Rebuilds the DMT tile grid from scratch. Provider-one tiles need both "Money Transfer" and
     * "DMT"; provider-two tiles need both "Money Transfer 2" and "TELDEVIK_DMT". Five common tiles
     * follow, and the fund tile is added if either flag is set. Example: both providers off and no
     * credit or debit flag gives exactly five tiles.
     */
    public void populateDmtMenu() {
        try {
            ArrayList<GridMenuItem> gridMenuItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Money Transfer", serviceStatuses) && ServiceStatus.getServiceStatus("DMT", serviceStatuses)) {
                gridMenuItems.add(new GridMenuItem(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_1)));
                gridMenuItems.add(new GridMenuItem(R.drawable.ic_upi_icon, getResources().getString(R.string.upi_money_transfer)));
                gridMenuItems.add(new GridMenuItem(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_1)));
            }
            if (ServiceStatus.getServiceStatus("Money Transfer 2", serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_DMT", serviceStatuses)) {
                gridMenuItems.add(new GridMenuItem(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_2)));
                gridMenuItems.add(new GridMenuItem(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_2)));
            }
            gridMenuItems.add(new GridMenuItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            gridMenuItems.add(new GridMenuItem(R.drawable.ic_add_money, getResources().getString(R.string.add_money)));
            gridMenuItems.add(new GridMenuItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            gridMenuItems.add(new GridMenuItem(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            gridMenuItems.add(new GridMenuItem(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            // The fund tile shows when either dmtCredit or dmtDebit was true in the last
            // onFlagsChanged call; before any such call both are false.
            if (creditEnabled || debitEnabled) {
                gridMenuItems.add(new GridMenuItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }
            // Clearing first matters because this runs from onResume and again from
            // onFlagsChanged; without it, tiles would pile up on each call.
            dmtGrid.removeAllViews();

            if (gridMenuItems.size() > 0) {
                for (int i = 0; i < gridMenuItems.size(); i++) {
                    View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                    ImageView imageView = gridLayout.findViewById(R.id.imageView);
                    TextView textView = gridLayout.findViewById(R.id.textView);
                    CircleView circleView = gridLayout.findViewById(R.id.circle_view);
                    final GridMenuItem item = gridMenuItems.get(i);
                    imageView.setImageResource(item.iconRes);
                    textView.setText(item.title);
                    gridLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Tiles are routed by comparing their title against string resources.
                            // The two charges tiles start DMTCharges and return early, a title
                            // matching none returns without starting anything, and every other
                            // match falls through to the single startActivity at the end.
                            if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_1, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                                intent.putExtra("bank_mt", true);
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.upi_money_transfer, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.dmt_charges_1, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                                startActivity(intent);
                                return;
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_2, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, TeldevikMobileVerification.class);
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.dmt_charges_2, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                                intent.putExtra("isSecondDMT", true);
                                startActivity(intent);
                                return;
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.transaction_history, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTTransactionHistory.class);
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.add_money, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, AddMoneyOptions.class);
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.wallet_summary, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, WalletSummary.class);
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.my_earning, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTMyEarning.class);
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.raise_dispute_summary, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                            } else if (InputUtils.isString(MoneyTransferAEPSNew.this, R.string.add_debit_fund, item.title)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, FundTransfer.class);
                                // FundTransfer gets both flags as they stand at click time,
                                // because the listener reads the fields rather than copies, plus a
                                // marker saying the DMT wallet is the source.
                                intent.putExtra("is_credit", creditEnabled);
                                intent.putExtra("is_debit", debitEnabled);
                                intent.putExtra("is_dmt_wallet", true);
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyClickEffect(gridLayout);
                    // A column spec with weight 1 and width 0 makes every tile in a row take an
                    // equal share of the grid width instead of its natural size.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    dmtGrid.addView(gridLayout, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up a single location fix. The callback removes itself on the first result, so only one
     * fix is taken. Settings are checked first, and updates start only when that check succeeds;
     * they are delivered on the looper of the calling thread.
     */
    public void requestLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient locationSettingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // The callback unregisters itself before storing the fix, so later periodic
                // updates from the 10 s / 5 s request don't overwrite latitude and longitude.
                locationClient.removeLocationUpdates(this).addOnSuccessListener(MoneyTransferAEPSNew.this, new NoOpTaskListener());
                getLocationFromLocationResult(location);
            }
        };

        LocationRequest locationRequest = new LocationRequest();
        // A 10000 ms interval, a 5000 ms fastest interval and high accuracy; the settings check
        // below is judged against this request.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
        Task<LocationSettingsResponse> locationSettingsResponseGmsTask = locationSettingsClient.checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseGmsTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
        locationSettingsResponseGmsTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Two failure cases are handled. RESOLUTION_REQUIRED opens the system prompt with
                // request code 100, and SETTINGS_CHANGE_UNAVAILABLE only shows a GPS toast. Any
                // other status code falls out of the switch with no action.
                int statusCode = ((ApiException)e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableException = (ResolvableApiException) e;
                            resolvableException.startResolutionForResult(MoneyTransferAEPSNew.this, 100);

                        } catch (IntentSender.SendIntentException sendEx) {
                            showToast(MoneyTransferAEPSNew.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        showToast(MoneyTransferAEPSNew.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * On a null location only a toast is shown, and the coordinates keep whatever they held
     * before, 0.0 if no fix ever arrived.
     */
    private void getLocationFromLocationResult(Location location) {
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        else {
            showToast(MoneyTransferAEPSNew.this, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    /**
     * The dialog can't be dismissed with back or an outside tap. Its positive button asks for
     * permission again, and a further denial brings this dialog back. The negative button closes it.
     */
    public void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                requestLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        // show() is wrapped so that an exception while showing the dialog is only logged instead
        // of ending the activity.
        final Dialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, so views, grids and the balance are
     * refreshed each time. The not-activated layout is chosen only when both "DMT" and "AePS" are
     * off. Either one on selects the activated layout and its card setup.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(!ServiceStatus.getServiceStatus("DMT", serviceStatuses) && !ServiceStatus.getServiceStatus("AePS", serviceStatuses)){
            serviceActive = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }else{
            serviceActive = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            // These lookups happen only in the activated branch. onResult writes dmtWalletBalance
            // and carouselView, and the balance call is sent only when serviceActive, so they are
            // set before any balance reply arrives.
            dmtWalletBalance = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);
            memberName = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            aepsWalletBalance = findViewById(R.id.tvAEPSWalletBalance);
            dmtCard = findViewById(R.id.dmt_layout);
            aepsCard = findViewById(R.id.aeps_layout);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayId = findViewById(R.id.tvDisplayID);
            dmtWalletLabel = findViewById(R.id.tvDMTWalletLabel);
            dmtGrid = findViewById(R.id.glDMT);
            aepsGrid = findViewById(R.id.glAEPS);
            matmCard = findViewById(R.id.matm_layout);
            matmGrid = findViewById(R.id.glMATM);
            activateLayout = findViewById(R.id.activate_dmt_aeps_layout);

            // For user ids starting with "DT" or "MD", the DMT menu is built only after
            // ServiceFlagsRequest calls back into onFlagsChanged with the credit and debit flags.
            // Other users get it built immediately, with both flags false.
            if(AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD"))
                new ServiceFlagsRequest(this, this, this, 3).send();
            else
                populateDmtMenu();

            // The card needs any money-transfer flag and any DMT provider flag. Example: "Money
            // Transfer 2" and "DMT" both true shows the card, but populateDmtMenu adds no provider
            // tiles because neither provider pair is complete, only the common ones.
            if ((ServiceStatus.getServiceStatus("Money Transfer", serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", serviceStatuses))
                    && (ServiceStatus.getServiceStatus("DMT", serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", serviceStatuses))) {
                dmtCard.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);

                dmtWalletLabel.setText(R.string.main_wallet);
                if(AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD"))
                    new ServiceFlagsRequest(this, this, this, 3).send();
                else
                    populateDmtMenu();
            } else {
                dmtCard.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            }

            // The same any-of-each rule as the DMT card. For instance, "AEPS" with "TELDEVIK_AEPS"
            // shows the card holding just the history and wallet summary tiles.
            if ((ServiceStatus.getServiceStatus("AEPS", serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", serviceStatuses))
                    && (ServiceStatus.getServiceStatus("AePS", serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", serviceStatuses))) {
                aepsCard.setVisibility(View.VISIBLE);

                try {
                    ArrayList<GridMenuItem> gridMenuItems = new ArrayList<>();
                    if (ServiceStatus.getServiceStatus("AEPS", serviceStatuses) && ServiceStatus.getServiceStatus("AePS", serviceStatuses)) {
                        gridMenuItems.add(new GridMenuItem(R.drawable.aeps, getResources().getString(R.string.aeps_1)));
                        gridMenuItems.add(new GridMenuItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_1)));
                    }
                    if (ServiceStatus.getServiceStatus("Aeps 2", serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_AEPS", serviceStatuses)) {
                        gridMenuItems.add(new GridMenuItem(R.drawable.aeps, getResources().getString(R.string.aeps_2)));
                        gridMenuItems.add(new GridMenuItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_2)));
                    }
                    gridMenuItems.add(new GridMenuItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    gridMenuItems.add(new GridMenuItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    aepsGrid.removeAllViews();
                    if(gridMenuItems.size() > 0) {
                        for (int i = 0; i < gridMenuItems.size(); i++) {
                            View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = gridLayout.findViewById(R.id.imageView);
                            TextView textView = gridLayout.findViewById(R.id.textView);
                            CircleView circleView = gridLayout.findViewById(R.id.circle_view);
                            final GridMenuItem item = gridMenuItems.get(i);
                            imageView.setImageResource(item.iconRes);
                            textView.setText(item.title);
                            // The AEPS tiles get a fixed 300 px image width and lose the tint, so
                            // their images keep their own colours instead of the layout's tint.
                            if (item.title.equals(getResources().getString(R.string.aeps_1)) || item.title.equals(getResources().getString(R.string.aeps_2))) {
                                imageView.getLayoutParams().width = 300;
                                imageView.setImageTintList(null);
                            }
                            // Click handling for AEPS tiles lives in AepsMenuClickListener, which
                            // receives the activity and the item rather than a title switch here.
                            gridLayout.setOnClickListener(new AepsMenuClickListener(this, item));
                            ViewUtils.applyClickEffect(gridLayout);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0;
                            aepsGrid.addView(gridLayout, params);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                aepsCard.setVisibility(View.GONE);
            }

            // Unlike the other cards, micro ATM needs both "Micro ATM" and "MATM"; there is no
            // second provider.
            if (ServiceStatus.getServiceStatus("Micro ATM", serviceStatuses) && ServiceStatus.getServiceStatus("MATM", serviceStatuses)) {
                matmCard.setVisibility(View.VISIBLE);

                try {
                    ArrayList<GridMenuItem> gridMenuItems = new ArrayList<>();
                    gridMenuItems.add(new GridMenuItem(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    gridMenuItems.add(new GridMenuItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    gridMenuItems.add(new GridMenuItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    matmGrid.removeAllViews();
                    if(gridMenuItems.size() > 0) {
                        for (int i = 0; i < gridMenuItems.size(); i++) {
                            View gridLayout = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = gridLayout.findViewById(R.id.imageView);
                            TextView textView = gridLayout.findViewById(R.id.textView);
                            CircleView circleView = gridLayout.findViewById(R.id.circle_view);
                            final GridMenuItem item = gridMenuItems.get(i);
                            imageView.setImageResource(item.iconRes);
                            textView.setText(item.title);
                            // Clearing both the colour filter and the tint lets the micro ATM icon
                            // draw in its own colours.
                            if (item.title.equals(getResources().getString(R.string.micro_atm))) {
                                imageView.clearColorFilter();
                                imageView.setImageTintList(null);
                            }
                            gridLayout.setOnClickListener(new MatmMenuClickListener(this, item));
                            ViewUtils.applyClickEffect(gridLayout);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0;
                            matmGrid.addView(gridLayout, params);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                matmCard.setVisibility(View.GONE);
            }

            // This condition is the exact negation of the AEPS card rule above. The AEPS wallet
            // row is therefore hidden only when both the AEPS card and the micro ATM card are
            // hidden. Example: AEPS off and MATM on keeps the row visible.
            if ((!ServiceStatus.getServiceStatus("AEPS", serviceStatuses) && !ServiceStatus.getServiceStatus("Aeps 2", serviceStatuses))
                    || (!ServiceStatus.getServiceStatus("AePS", serviceStatuses) && !ServiceStatus.getServiceStatus("TELDEVIK_AEPS", serviceStatuses)))
            {
                if(!(ServiceStatus.getServiceStatus("Micro ATM", serviceStatuses) && ServiceStatus.getServiceStatus("MATM", serviceStatuses))){
                    aepsWalletLayout.setVisibility(View.GONE);
                }else{
                    aepsWalletLayout.setVisibility(View.VISIBLE);
                }
            } else {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            }

            // Constructed with this activity as context and listener and the code 4, and executed
            // on every resume of the activated layout.
            new ServerResponseHandler(this, this, this,  false, 4).execute();
            // The activation banner shows when getPaysrpint_onboard() isn't "1", a second-provider
            // product is on, and neither second-provider service is active. Location is requested
            // then because startOnboarding sends the coordinates.
            if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1") && (ServiceStatus.getServiceStatus("Money Transfer 2", serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", serviceStatuses))
                    && (!ServiceStatus.getServiceStatus("TELDEVIK_DMT", serviceStatuses) && !ServiceStatus.getServiceStatus("TELDEVIK_AEPS", serviceStatuses)))
            {
                activateLayout.setVisibility(View.VISIBLE);
                requestLocationPermission();
            } else {
                activateLayout.setVisibility(View.GONE);
            }

            // The listener is attached even when the banner is hidden, so it is ready if
            // onActivityResult or a later resume changes visibility.
            activateLayout.setOnClickListener(new ActivateClickListener(this));
        }

        // requestType must be set before send so that onResult parses the reply as a balance
        // response and not a status one.
        if(serviceActive){
            requestType = balanceRequestCode;
            new ApiCall(MoneyTransferAEPSNew.this, this, ApiUrls.USER_BALANCE, new HashMap<String, String>(), this, false).send();
        }
    }

    /**
     * Static and given the activity, so other classes can open it. The DMT wallet option is hidden
     * but still gets a listener. The recharge option is relabelled as the main wallet, and the
     * bank option opens beneficiaries for the provider chosen by isTeldevik.
     */
    public static void showSettlementMenu(MoneyTransferAEPSNew activity, Boolean isTeldevik) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.settlement_menu, null);

        RoundRectView rechargeWalletLayout = view.findViewById(R.id.recharge_layout);
        RoundRectView dmtWalletLayout = view.findViewById(R.id.dmt_layout);
        RoundRectView bankAccountLayout = view.findViewById(R.id.bank_layout);
        TextView rechargeWalletLabel = view.findViewById(R.id.tvRechargeWalletLabel);
        rechargeWalletLabel.setText(R.string.main_wallet);
        dmtWalletLayout.setVisibility(View.GONE);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // A transparent window background lets the rounded shapes in the layout show without the
        // default dialog frame behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(), and each receives the dialog instance along with
        // the activity.
        rechargeWalletLayout.setOnClickListener(new DmtSettlementOptionListener(activity, dialog, SettlementTypes.RECHARGE_WALLET));
        dmtWalletLayout.setOnClickListener(new DmtSettlementOptionListener(activity, dialog, SettlementTypes.DMT_WALLET));
        bankAccountLayout.setOnClickListener(new BeneficiariesOpener(activity, dialog, isTeldevik));
        ViewUtils.applyClickEffect(rechargeWalletLayout, dmtWalletLayout, bankAccountLayout);
    }

    /**
     * balancePending is set here, once per instance, so the first balance reply builds the
     * carousel. The two layouts are looked up here because onResume toggles them before anything
     * else.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aepsnew);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        balancePending = true;
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);
        new MoneyTransferCheckRequest(this, this, new HashMap<String, String>(), this).send();
    }

    /**
     * Downloads one carousel image from the URL string in objects[0] on a background thread, then
     * sets it on the bound ImageView on the UI thread. Any failure leaves bmp null, and
     * setImageBitmap(null) then clears the slot.
     */
    public class SliderImageTask extends AsyncTask{
        ImageView image;
        public SliderImageTask(ImageView image) {
            this.image = image;
        }

        @Override
        public Bitmap doInBackground(Object[] objects) {
            URL url;
            Bitmap bmp =  null;
            try {
                url = new URL(objects[0].toString());

                // try-with-resources closes the stream even when decoding throws; a stream that
                // doesn't decode yields a null bitmap rather than an exception.
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bmp = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            super.onPostExecute(bmp);
            image.setImageBitmap(bmp);
        }
    }

    /**
     * Same download and decode as SliderImageTask, but the result always goes to the photoView
     * field instead of a passed-in view.
     */
    public class ProfilePhotoTask extends AsyncTask{

        @Override
        public Bitmap doInBackground(Object[] objects) {
            URL url;
            Bitmap bmp =  null;
            try {
                url = new URL(objects[0].toString());

                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bmp = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            super.onPostExecute(bmp);
            photoView.setImageBitmap(bmp);
        }
    }

    /**
     * Fills the header with name and id. The photo is fetched only when the file name isn't blank
     * after trimming, so an all-space name skips the download.
     */
    @Override
    public void onRefresh() {
        memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        displayId.setText(AppUtils.currentUser.getId());
        if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
            new ProfilePhotoTask().execute(PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file());
        }
    }

    /**
     * Of the six flags, only dmtCredit and dmtDebit are used; they set the fund-tile flags and
     * rebuild the DMT grid so the tile appears or disappears.
     */
    @Override
    public void onFlagsChanged(Boolean credit, Boolean debit, Boolean createPackage, Boolean editPackage, Boolean dmtCredit, Boolean dmtDebit) {
        creditEnabled = dmtCredit;
        debitEnabled = dmtDebit;
        populateDmtMenu();
    }

    /**
     * invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which applies the new
     * hide flags.
     */
    @Override
    public void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        hideDmtOption = dmt;
        hideAepsOption = aeps;
        hideMatmOption = matm;
        invalidateOptionsMenu();
    }

    /**
     * Every finish uses this slide animation, including the finish calls made before opening
     * activation instructions.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_top, R.anim.slide_in_top);
    }

    /**
     * Error results are ignored entirely. A balance reply builds the carousel only while
     * balancePending is true, then formats both balances. A status reply turns "1"/other strings
     * into booleans for PaymentModesDialog.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(balanceRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // "slider" is read only on the first pass; a missing key throws here, is
                    // caught below, and leaves balancePending true, so the next resume tries
                    // again.
                    if(balancePending){
                        JSONArray jsonArray = jsonObject.getJSONArray("slider");
                        ArrayList<String> imageList = new ArrayList<>();

                        for(int i=0; i < jsonArray.length(); i++){
                            imageList.add(jsonArray.getJSONObject(i).getString("slider_image"));
                        }

                        if(imageList.size() > 0){
                            carouselView.setSize(imageList.size());
                            // Images load lazily: each bound carousel position starts its own
                            // SliderImageTask for that position's file name.
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {
                                    ImageView imageView = view.findViewById(R.id.slider_image);
                                    new SliderImageTask(imageView).execute(SLIDER_BASE_URL + imageList.get(position));
                                }
                            });
                            carouselView.show();
                        }
                    }

                    String mainBalance = jsonObject.getString("main_balance");

                    BigDecimal balance;
                    // Unparseable balances fall back to zero. Two decimals with HALF_UP: "1234.5"
                    // becomes 1234.50, "10.005" becomes 10.01, and "abc" becomes 0.00.
                    try {
                        balance = new BigDecimal(mainBalance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    mainBalance = "\u20B9 " + balance.setScale(2, RoundingMode.HALF_UP);
                    dmtWalletBalance.setText(mainBalance);

                    // aeps_balance is optional; when absent, the AEPS label keeps its previous
                    // text.
                    if (jsonObject.has("aeps_balance")) {
                        String aepsBalance = jsonObject.getString("aeps_balance");
                        try {
                            balance = new BigDecimal(aepsBalance);
                        } catch (Exception e) {
                            balance = BigDecimal.ZERO;
                        }
                        aepsBalance = "\u20B9 " + balance.setScale(2, RoundingMode.HALF_UP);
                        aepsWalletBalance.setText(aepsBalance);
                    }
                    // Cleared only after every step above succeeded, so a reply that throws
                    // part-way leaves the carousel pending.
                    balancePending = false;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(statusRequestCode) == 0) {
                try {
                    JSONObject response = new JSONObject(result);
                    // Flags count as on only for the exact string "1". Any missing key throws
                    // JSONException, and then no dialog is shown.
                    Boolean isActive = response.getString("pgw_status").equals("1");
                    Boolean upi = response.getString("upi").equals("1");
                    Boolean upi_apps = response.getString("upi_apps").equals("1");
                    String pgwMsg = response.getString("pgw_msg");
                    String upiMsg = response.getString("upi_msg");
                    String upiAppsMsg = response.getString("upi_app_msg");
                    Boolean icici_bank = response.getString("icici_bank").equals("1");
                    String iciciBankMsg = response.getString("icici_bank_msg");
                    Boolean isCollectNPayEnabled = response.getString("collect_pay").equals("1");
                    Boolean isQrEnabled = response.getString("qr").equals("1");
                    Boolean isPGWNetBankingEnabled = response.getString("pgw_netbanking").equals("1");
                    Boolean isPGWCardEnabled = response.getString("pgw_card").equals("1");
                    Boolean isPGWUPIEnabled = response.getString("pgw_upi").equals("1");
                    Boolean isPGWWalletEnabled = response.getString("pgw_wallet").equals("1");
                    Boolean isCreditCardsEnabled = response.getString("pgw_credit_card").equals("1");

                    String pgwNetbankingMsg = response.getString("pgw_nb_msg");
                    String pgwWalletMsg = response.getString("pgw_wallet_msg");
                    String pgwUpiMsg = response.getString("pgw_upi_msg");

                    String ccMsg = response.getString("pgw_cc_msg");
                    String dcMsg = response.getString("pgw_dc_msg");

                    Boolean pgwStatus = response.getString("paytm").equals("1");
                    String pgwMessage = response.getString("paytm_message");

                    PaymentModesDialog dialog = new PaymentModesDialog(this, upi, upi_apps, isActive, icici_bank,
                            isCollectNPayEnabled, upiMsg, upiAppsMsg, iciciBankMsg, isPGWNetBankingEnabled,
                            isPGWCardEnabled, isPGWUPIEnabled, isPGWWalletEnabled, isCreditCardsEnabled, pgwNetbankingMsg, pgwWalletMsg,
                            pgwUpiMsg, ccMsg, dcMsg, pgwStatus, pgwMessage);
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Launches the onboarding host with the user's contact details, the stored coordinates as
     * strings and the partner credentials. Request code 999 ties the reply to onActivityResult.
     */
    @Override
    public void startOnboarding(String partnerId, String apiKey, String merchantCode) {
        Intent intent = new Intent(MoneyTransferAEPSNew.this, HostActivity.class);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("pId", partnerId);
        intent.putExtra("mCode", merchantCode);
        intent.putExtra("pApiKey", apiKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 999 with RESULT_OK is handled, and data is read without a null check. Both
        // outcomes show the returned message, but only success hides the activation banner.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                boolean status = data.getBooleanExtra("status", false);
                int response = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");

                if(status){
                    showToast(MoneyTransferAEPSNew.this, message);
                    activateLayout.setVisibility(View.GONE);
                }else {
                    showToast(MoneyTransferAEPSNew.this, message);
                }
            }
        }
    }

    /**
     * Each activate item is visible when its product flag is on. It is then hidden if the server
     * asked to hide it or the service is already active. Example: "AEPS" true, "AePS" false,
     * hideAepsOption false keeps Activate AEPS visible. The status item is hidden only together
     * with Activate AEPS.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.money_transfer_menu, menu);

        MenuItem activateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem activateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem aepsStatus = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem activateMATM = menu.findItem(R.id.miActivateMATM);

        activateDMT.setVisible(getServiceStatus("Money Transfer", serviceStatuses));
        activateAEPS.setVisible(getServiceStatus("AEPS", serviceStatuses));
        activateMATM.setVisible(getServiceStatus("Micro ATM", serviceStatuses));

        if(hideDmtOption || getServiceStatus("DMT", serviceStatuses)){
            activateDMT.setVisible(false);
        }

        if(hideAepsOption || getServiceStatus("AePS", serviceStatuses)) {
            activateAEPS.setVisible(false);
            aepsStatus.setVisible(false);
        }

        if(hideMatmOption || getServiceStatus("MATM", serviceStatuses)) {
            activateMATM.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The three activate items finish this screen, with its slide animation, before opening the
     * instructions screen with a flag naming the product. The status item instead sends a
     * ConsentRequest with code 5 and stays on this screen.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()){
            case R.id.miActivateDMT:
                finish();
                intent = new Intent(MoneyTransferAEPSNew.this, MoneyTransferInstructions.class);
                intent.putExtra("DMTStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateAEPS:
                finish();
                intent = new Intent(MoneyTransferAEPSNew.this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateMATM:
                finish();
                intent = new Intent(MoneyTransferAEPSNew.this, MoneyTransferInstructions.class);
                intent.putExtra("MATMStatus", true);
                startActivity(intent);
                break;
            case R.id.miCheckAEPSStatus:
                new ConsentRequest(MoneyTransferAEPSNew.this, this, true, 5).send();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Up navigation behaves like back, so it runs the same finish path and animation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An empty grant array, as when the request is cancelled, counts as a denial and shows the
     * location dialog, whose positive button asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                requestLocationUpdates();
            }else {
                showLocationDialog();
            }
        }
    }

    /**
     * Stops pending updates so the one-shot callback can't fire while paused. Both null checks
     * matter because requestLocationUpdates may never have run.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * serviceStatuses is a static list shared with HomeActivity. It is put back from the bundle
     * here, which runs before onResume reads it, so a recreated activity sees the saved statuses.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved before calling super so the list is in the bundle that onRestoreInstanceState
        // later reads under the same key.
        outState.putSerializable("SERVICE_STATUS", serviceStatuses);
        super.onSaveInstanceState(outState);
    }
}
