/*
 * Banking home screen for the DMT service. When the saved service list marks DMT active, it shows
 * the tiles, wires each to its opener, and requests the balance on every resume; otherwise it only
 * shows a not-activated message. The balance reply also fills the image carousel the first time it
 * parses, and each carousel page and the profile photo are downloaded by small background tasks.
 * The fund transfer tile is hidden for accounts whose id lacks the DT or MD prefix and, for the
 * rest, set by the flags reported to onFlagsChanged.
 */
package com.fennotro.money_transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.FlagsListener;
import app.core.RefreshListener;
import app.core.ViewUtils;

import app.requests.ServiceFlagsRequest;
import app.moneytransfer.actions.Aeps2DisputeSummaryOpener;
import app.moneytransfer.actions.Aeps2DmtChargesOpener;
import app.moneytransfer.actions.Aeps2DmtEarningOpener;
import app.moneytransfer.actions.Aeps2DmtWalletSummaryOpener;
import app.moneytransfer.actions.Aeps2FundRequestDmtOpener;
import app.moneytransfer.actions.DmtMobileVerificationOpener;
import app.moneytransfer.actions.DmtTransactionHistoryOpener;
import app.moneytransfer.actions.FundTransferOpener;

import app.payment.response.ServerResponseHandler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.shreerecharge.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;

public class MoneyTransfer extends AppCompatActivity implements ApiResponseListener, RefreshListener, FlagsListener {
    public LinearLayout dmtFundTransferLayout, dmtChargesLayout, dmtDisputeLayout, dmtEarningLayout, addMoneyLayout;
    public LinearLayout dmtWalletSummaryLayout, dmtTransactionHistoryLayout, dmtMoneyTransferLayout;
    public TextView dmtBalance;
    public ScrollView activatedScroll;
    public LinearLayout notActivatedLayout;
    /**
     * serviceActive gates the balance refresh in onResume; balanceLoading stays true until a
     * balance reply parses fully, so the carousel is built on the first successful load only.
     */
    public Boolean serviceActive = false, balanceLoading = false, dmtEnabled = false, fundTransferEnabled = false;
    public CarouselView sliderView;
    public TextView memberName , messageText;
    public ImageView photoView;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HomeActivity.serviceStatuses is a static list; it is restored from the saved bundle
        // before the DMT check below reads it.
        if (savedInstanceState != null) {
            HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        }
        setContentView(R.layout.activity_money_transfer_1);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        balanceLoading = true;
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedScroll = findViewById(R.id.activated_layout);
        // Views other than the two containers and the message text are only looked up in this
        // branch, so they stay null while DMT is inactive.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            serviceActive = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedScroll.setVisibility(View.VISIBLE);

            dmtBalance = findViewById(R.id.tvDMTWalletBalance);
            sliderView = findViewById(R.id.carouselView);
            dmtMoneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            dmtWalletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            dmtEarningLayout = findViewById(R.id.dmt_my_earning);
            dmtDisputeLayout = findViewById(R.id.dmt_dispute);
            memberName = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            dmtChargesLayout = findViewById(R.id.dmt_charges);
            dmtFundTransferLayout = findViewById(R.id.dmt_fund_transfer);

            // Fund transfer is only offered to distributor and master distributor accounts
            if (!AppUtils.currentUser.getId().startsWith("DT") && !AppUtils.currentUser.getId().startsWith("MD")) {
                dmtFundTransferLayout.setVisibility(View.GONE);
            } else {
                // Only DT and MD accounts ask for service flags; the tile keeps its layout
                // visibility until onFlagsChanged sets it.
                new ServiceFlagsRequest(this, this, this, 3).send();
            }
            new ServerResponseHandler(this, this, this, false, 4).execute();
            // Each tile gets its own opener listener, built with this activity.
            dmtMoneyTransferLayout.setOnClickListener(new DmtMobileVerificationOpener(this));
            dmtTransactionHistoryLayout.setOnClickListener(new DmtTransactionHistoryOpener(this));
            dmtWalletSummaryLayout.setOnClickListener(new Aeps2DmtWalletSummaryOpener(this));
            addMoneyLayout.setOnClickListener(new Aeps2FundRequestDmtOpener(this));
            dmtEarningLayout.setOnClickListener(new Aeps2DmtEarningOpener(this));
            dmtDisputeLayout.setOnClickListener(new Aeps2DisputeSummaryOpener(this));
            dmtChargesLayout.setOnClickListener(new Aeps2DmtChargesOpener(this));
            dmtFundTransferLayout.setOnClickListener(new FundTransferOpener(this));

            ViewUtils.applyClickEffect(dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout, dmtEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout);

        } else {
            serviceActive = false;
            // In this case serviceActive stays false, so onResume sends no balance request.
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedScroll.setVisibility(View.GONE);
            messageText = findViewById(R.id.tvMessage);

            // The app name is inserted into the not-activated message format.
            String message = String.format(getResources().getString(R.string.money_transfer_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }
    }
    @Override
    public final void onFlagsChanged(Boolean credit, Boolean debit, Boolean createPackage, Boolean editPackage, Boolean dmtCredit, Boolean dmtDebit) {
        // The fund transfer tile is shown when either dmtCredit or dmtDebit is
        // true. The other flags are not used here.
        dmtEnabled = dmtCredit;
        fundTransferEnabled = dmtDebit;

        if (dmtEnabled || fundTransferEnabled) {
            dmtFundTransferLayout.setVisibility(View.VISIBLE);
        } else {
            dmtFundTransferLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public final void onResult(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // The slider is only set up on the first load
                if (balanceLoading) {
                    // A missing slider array throws here, which also skips the balance update
                    // below for this reply.
                    JSONArray sliders = jsonObject.getJSONArray("slider");

                    ArrayList<String> sliderImage = new ArrayList<>();
                    for (int i = 0; i < sliders.length(); i++) {
                        sliderImage.add(sliders.getJSONObject(i).getString("slider_image"));
                    }

                    // With no slider entries the carousel is never sized or shown.
                    if (sliderImage.size() > 0){
                        sliderView.setSize(sliderImage.size());
                        sliderView.setCarouselViewListener(new CarouselViewListener() {
                            @Override
                            public final void onBindView(View view, int position) {
                                ImageView slider_image = view.findViewById(R.id.slider_image);
                                // Each page starts its own download when bound, joining the base
                                // URL with the file name from the reply.
                                new MoneyTransfer.SliderImageTask(slider_image).execute(new String[]{AppConstants.SLIDER_BASE_URL + sliderImage.get(position)});
                            }
                        });
                        sliderView.show();
                    }
                }

                String balance = jsonObject.getString("dmt_balance");
                BigDecimal dmtWalletBalance;
                try {
                    dmtWalletBalance = new BigDecimal(balance);
                } catch (Exception e) {
                    dmtWalletBalance = BigDecimal.ZERO;
                }
                // Unparsable balances show as zero; rounding is half up to two places, e.g.
                // "250.5" shows as the rupee sign followed by 250.50.
                dmtWalletBalance = dmtWalletBalance.setScale(2, RoundingMode.HALF_UP);
                dmtBalance.setText("\u20b9 " + dmtWalletBalance);

                // Cleared only after both parts succeed, so later resumes update just the balance.
                balanceLoading = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }
    @Override
    public final void onResume() {
        super.onResume();
        // The balance is fetched on every resume, so returning from any sub-screen refreshes it;
        // an inactive service skips this since those views are null.
        if (serviceActive) {
            ApiCall apiCall = new ApiCall(this, this, ApiUrls.BALANCE_URL, new HashMap<>(), this, false);
            apiCall.send();
        }
    }
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the static service list so onCreate and onRestoreInstanceState can put it back
        // after recreation.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads one carousel image off the main thread and sets it on the page's ImageView. The
     * raw AsyncTask receives the String[] passed to execute, hence the cast; the first element is
     * the URL.
     */
    public final class SliderImageTask extends AsyncTask {
        public ImageView imageView;

        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }
        @Override
        public final Object doInBackground(Object[] objects) {
            String imageUrl = ((String[]) objects)[0];

            Bitmap result = null;
            try {
                URL url = new URL(imageUrl);
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(url)) {
                    result = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, or data BitmapFactory cannot decode, leaves null, which onPostExecute
            // sets and so clears the image.
            return result;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Fills the member name from the current user and downloads the photo only when the photo file
     * name is not blank.
     */
    @Override
    public final void onRefresh() {
        memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        if(!AppUtils.currentUser.getPhoto_file().trim().equals("")){
            new MoneyTransfer.ProfilePhotoTask().execute(new String[]{AppConstants.PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file()});
        }
    }
    /**
     * Same download steps as SliderImageTask, but the result always goes to photoView.
     */
    public final class ProfilePhotoTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            String imageUrl = ((String[]) objects)[0];

            Bitmap result = null;
            try {
                URL url = new URL(imageUrl);
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(url)) {
                    result = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }
}
