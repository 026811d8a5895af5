/*
 * Shows a banking dashboard with DMT and AePS sections and decides what is visible from the shared
 * status list in HomeActivity.serviceStatuses. onCreate binds the two top-level layouts and sends
 * a MoneyTransferCheckRequest. Each onResume then shows the "not activated" message or the
 * dashboard; for the dashboard it binds the views, attaches the click openers and asks the server
 * for wallet balances. onResult fills the balance texts and, on the first successful reply only,
 * the image carousel. The flag and detail callbacks adjust the fund-transfer row and the options
 * menu, or launch EkoPayActivity. PhotoLoadTask and SliderImageTask download images off the main
 * thread.
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import app.requests.MoneyTransferCheckRequest;
import app.requests.ServiceFlagsRequest;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.DetailsListener;
import app.core.FlagsListener;
import app.core.MoneyTransferCheckListener;
import app.core.RefreshListener;
import app.core.ViewUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.shreerecharge.R;

import app.moneytransfer.actions.Aeps2AepsOpener;
import app.moneytransfer.actions.Aeps2AepsTransactionHistoryOpener;
import app.moneytransfer.actions.Aeps2DisputeSummaryOpener;
import app.moneytransfer.actions.Aeps2DmtChargesOpener;
import app.moneytransfer.actions.Aeps2DmtEarningOpener;
import app.moneytransfer.actions.Aeps2DmtTransactionHistoryOpener;
import app.moneytransfer.actions.Aeps2DmtWalletSummaryOpener;
import app.moneytransfer.actions.Aeps2EkoMobileVerificationOpener;
import app.moneytransfer.actions.Aeps2FundRequestDmtOpener;
import app.moneytransfer.actions.Aeps2NetlinkMobileVerificationOpener;
import app.moneytransfer.actions.Aeps2SecondDmtChargesOpener;
import app.moneytransfer.actions.Aeps2SettlementMenuListener;
import app.moneytransfer.actions.Aeps2WalletSummaryOpener;
import app.moneytransfer.actions.FundTransferOpener;

import in.co.eko.ekopay.EkoPayActivity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.payment.response.ServerResponseHandler;
import app.consent.ConsentRequest;
import app.core.ApiUrls;
import app.core.AppConstants;

public class MoneyTransferAEPS2 extends AppCompatActivity implements MoneyTransferCheckListener, FlagsListener, RefreshListener, DetailsListener, ApiResponseListener {

    public CarouselView carouselView;
    public TextView memberNameText, dmtWalletBalanceText, aepsWalletBalanceText, messageText, displayIdText;
    public LinearLayout dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, dmtMyEarningLayout, dmtDisputeLayout, dmtChargesLayout, addMoneyLayout, aepsTransactionHistoryLayout, aepsWalletSummaryLayout, dmtMoneyTransfer2Layout, dmtCharges2Layout;
    public LinearLayout aepsLayout, aepsSettlementLayout, dmtFundTransferLayout, notActivatedLayout, dmtWalletLayout, aepsWalletLayout;
    public ImageView photoImage;
    public CardView dmtCard, aepsCard, dmtCard1, dmtCard2;
    public ScrollView activatedScrollView;

    /**
     * sliderPending is set in onCreate and cleared after the first parsed balance reply, so the
     * carousel is bound once per activity instance. canTransfer and canTransferSecond hold the
     * last DMT flags received.
     */
    public Boolean serviceActive = false, sliderPending = false, canTransfer = false, canTransferSecond = false;
    /**
     * Starts at 0, so onResult ignores every reply until onResume sends the balance call while the
     * service is active. After that it stays equal to balanceRequest.
     */
    public Integer pendingRequest = 0;
    public final Integer balanceRequest = 1;
    /**
     * Set by the three-argument onFlagsChanged. When true, they force the matching activation menu
     * items to be hidden, whatever the service statuses say.
     */
    public Boolean dmtMenuHidden = false, aepsMenuHidden = false;

    @Override
    public final void onResume() {
        super.onResume();

        // The dashboard is active when either the "DMT" or the "AePS" status is on. The lookup
        // keys are case-sensitive, and "AEPS" and "AePS" are checked as separate entries
        // elsewhere.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            serviceActive = true;

            notActivatedLayout.setVisibility(View.GONE);
            activatedScrollView.setVisibility(View.VISIBLE);

            // Views are looked up again on every active resume. In the inactive branch they stay
            // null, which is why the balance call and its parsing only happen when serviceActive
            // is true.
            dmtWalletBalanceText = findViewById(R.id.tvDMTWalletBalance);

            carouselView = (CarouselView) findViewById(R.id.carouselView);

            dmtMoneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            dmtWalletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            dmtMyEarningLayout = findViewById(R.id.dmt_my_earning);
            dmtDisputeLayout = findViewById(R.id.dmt_dispute);
            memberNameText = findViewById(R.id.tvMemberName);
            photoImage = findViewById(R.id.ivPhoto);
            dmtChargesLayout = findViewById(R.id.dmt_charges);
            dmtFundTransferLayout = findViewById(R.id.dmt_fund_transfer);
            aepsWalletBalanceText = findViewById(R.id.tvAEPSWalletBalance);
            dmtCard = findViewById(R.id.dmt_layout);
            aepsCard = findViewById(R.id.aeps_layout);
            aepsLayout = findViewById(R.id.aeps);
            aepsTransactionHistoryLayout = findViewById(R.id.aeps_transaction_history);
            aepsSettlementLayout = findViewById(R.id.aeps_settlement);
            aepsWalletSummaryLayout = findViewById(R.id.aeps_wallet_summary);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayIdText = findViewById(R.id.tvDisplayID);
            TextView dmtWalletTitle = findViewById(R.id.tvDMTWalletLabel);
            dmtMoneyTransfer2Layout = findViewById(R.id.dmt_money_transfer_2);
            dmtCharges2Layout = findViewById(R.id.dmt_charges_2);
            dmtCard1 = findViewById(R.id.dmt_layout_1);
            dmtCard2 = findViewById(R.id.dmt_layout_2);

            if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                // Fund transfer visibility is decided by the flags callback
                new ServiceFlagsRequest(MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, 3).send();
            } else {
                // For other user IDs the fund-transfer row is hidden here and no flags request is
                // sent, so onFlagsChanged cannot show it again.
                dmtFundTransferLayout.setVisibility(View.GONE);
            }

            // The DMT wallet and card appear only when "DMT" is on together with at least one of
            // the two money-transfer statuses. For example, "Money Transfer" off, "Money Transfer
            // 2" on and "DMT" on shows the card, hides card 1 and shows card 2.
            if ((ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                dmtWalletLayout.setVisibility(View.VISIBLE);
                dmtCard.setVisibility(View.VISIBLE);
                if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)) {
                    dmtCard1.setVisibility(View.VISIBLE);
                } else {
                    dmtCard1.setVisibility(View.GONE);
                }
                if (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
                    dmtCard2.setVisibility(View.VISIBLE);
                } else {
                    dmtCard2.setVisibility(View.GONE);
                }
            } else {
                dmtWalletLayout.setVisibility(View.GONE);
                dmtCard.setVisibility(View.GONE);
                dmtCard1.setVisibility(View.GONE);
                dmtCard2.setVisibility(View.GONE);
            }


            // The AePS wallet and card need both the "AEPS" and the "AePS" status. If either one
            // is off, both views are hidden.
            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) &&
                    ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
                aepsCard.setVisibility(View.VISIBLE);
            } else {
                aepsWalletLayout.setVisibility(View.GONE);
                aepsCard.setVisibility(View.GONE);
            }

            new ServerResponseHandler(MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, false, 4).execute();

            // Each row gets an opener built with this activity. The listeners are replaced on
            // every active resume.
            dmtMoneyTransferLayout.setOnClickListener(new Aeps2EkoMobileVerificationOpener(this));
            dmtMoneyTransfer2Layout.setOnClickListener(new Aeps2NetlinkMobileVerificationOpener(this));
            dmtTransactionHistoryLayout.setOnClickListener(new Aeps2DmtTransactionHistoryOpener(this));
            dmtWalletSummaryLayout.setOnClickListener(new Aeps2DmtWalletSummaryOpener(this));
            addMoneyLayout.setOnClickListener(new Aeps2FundRequestDmtOpener(this));
            dmtMyEarningLayout.setOnClickListener(new Aeps2DmtEarningOpener(this));
            dmtDisputeLayout.setOnClickListener(new Aeps2DisputeSummaryOpener(this));
            dmtChargesLayout.setOnClickListener(new Aeps2DmtChargesOpener(this));
            dmtFundTransferLayout.setOnClickListener(new FundTransferOpener(this));
            aepsLayout.setOnClickListener(new Aeps2AepsOpener(this));
            aepsTransactionHistoryLayout.setOnClickListener(new Aeps2AepsTransactionHistoryOpener(this));
            aepsSettlementLayout.setOnClickListener(new Aeps2SettlementMenuListener(this));
            aepsWalletSummaryLayout.setOnClickListener(new Aeps2WalletSummaryOpener(this));
            dmtCharges2Layout.setOnClickListener(new Aeps2SecondDmtChargesOpener(this));


            ViewUtils.applyClickEffect(dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout, dmtMyEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout, dmtMoneyTransfer2Layout);
        } else {
            serviceActive = false;

            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedScrollView.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);
            // The not-activated resource string is used as a format pattern, with the app name
            // filling its placeholder.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }

        if (serviceActive) {
            // Marks the balance call as outstanding before it is sent, so the reply passes the
            // check in onResult. The request has an empty parameter map and is sent again on every
            // active resume, which keeps the balances current.
            pendingRequest = balanceRequest;
            ApiCall apiCall = new ApiCall(MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, ApiUrls.MONEY_TRANSFER_BALANCE, new HashMap<>(), MoneyTransferAEPS2.this, false);
            apiCall.send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps2);

        // getSupportActionBar() is used without a null check, so the activity's theme must provide
        // an action bar.
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Set before any request goes out, so the first balance reply binds the carousel.
        sliderPending = true;

        // These two layouts must be found here, because onResume toggles them before it looks up
        // any other view.
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedScrollView = findViewById(R.id.activated_layout);

        new MoneyTransferCheckRequest(MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, new HashMap<>(), this).send();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);
        MenuItem miActivateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem miActivateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem miCheckAEPSStatus = menu.findItem(R.id.miCheckAEPSStatus);

        // Visibility is worked out in two passes. First an item is shown if its source status is
        // on; then it is hidden if the matching flag is set or the service is already on. For
        // example, "Money Transfer" on, "DMT" off and dmtMenuHidden false leaves "Activate DMT"
        // visible.
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
            miActivateDMT.setVisible(true);
        } else {
            miActivateDMT.setVisible(false);
        }

        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
            miActivateAEPS.setVisible(true);
        } else {
            miActivateAEPS.setVisible(false);
        }

        if (dmtMenuHidden) {
            miActivateDMT.setVisible(false);
        } else if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            miActivateDMT.setVisible(false);
        }

        // miCheckAEPSStatus is only ever hidden here. In every other case it keeps the visibility
        // it was inflated with.
        if (aepsMenuHidden) {
            miActivateAEPS.setVisible(false);
            miCheckAEPSStatus.setVisible(false);
        } else if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            miActivateAEPS.setVisible(false);
            miCheckAEPSStatus.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up button acts like the system back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.miActivateDMT:
                // finish() removes this screen from the back stack; the intent is still started
                // afterwards. The extra tells MoneyTransferInstructions which activation was
                // requested.
                finish();
                intent = new Intent(MoneyTransferAEPS2.this, MoneyTransferInstructions.class);
                intent.putExtra("DMTStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateAEPS:
                finish();
                intent = new Intent(MoneyTransferAEPS2.this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;
            case R.id.miCheckAEPSStatus:
                // Sends a ConsentRequest with this activity as both context and listener.
                new ConsentRequest(MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, true, 5).send();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRefresh() {
        // Shows the current user's first and last name and ID. The photo is fetched only when the
        // trimmed file name is not empty, using PHOTO_BASE_URL plus that name.
        memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        displayIdText.setText(AppUtils.currentUser.getId());
        if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
            PhotoLoadTask photoLoadTask = new PhotoLoadTask();
            photoLoadTask.execute(new String[]{AppConstants.PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file()});
        }
    }

    @Override
    public final void onFlagsChanged(Boolean credit, Boolean debit, Boolean createPackage, Boolean editPackage, Boolean dmtCredit, Boolean dmtDebit) {
        // The fund-transfer row is shown if either DMT flag is true. For example, dmtCredit false
        // and dmtDebit true still shows it.
        canTransfer = dmtCredit;
        canTransferSecond = dmtDebit;
        if (canTransfer || canTransferSecond) {
            dmtFundTransferLayout.setVisibility(View.VISIBLE);
        } else {
            dmtFundTransferLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        dmtMenuHidden = dmt;
        aepsMenuHidden = aeps;
        // Invalidating the menu makes Android call onCreateOptionsMenu again, so the new hidden
        // flags take effect.
        invalidateOptionsMenu();
    }



    /**
     * Downloads the profile photo in the background and puts it into photoImage on the main
     * thread.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String urlDisplay = ((String[]) objects)[0];
            Bitmap bitmap = null;
            // The stream is opened through Firebase Performance's wrapper, which records the
            // request, and try-with-resources closes it. Any failure is caught and logged, leaving
            // the bitmap null.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // A null bitmap from a failed download or decode clears the image view.
            photoImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onDetailsReady(String secretKey, String secretKeyTimestamp, String developerKey, String initiatorId, String callbackUrl, String userCode, String initiatorLogoUrl) {
        try {
            // The key and timestamp are packed into a JSON object, for example
            // {"secret_key":…,"secret_key_timestamp":…}. It is passed as custom callback
            // parameters, alongside the same values as separate extras.
            JSONObject postData = new JSONObject();
            postData.put("secret_key", secretKey);
            postData.put("secret_key_timestamp", secretKeyTimestamp);

            Intent intent = new Intent(MoneyTransferAEPS2.this, EkoPayActivity.class);
            Bundle extras = new Bundle();

            extras.putString("environment", "production");
            extras.putString("product", "aeps");
            extras.putString("secret_key_timestamp", secretKeyTimestamp);
            extras.putString("secret_key", secretKey);
            extras.putString("developer_key", developerKey);
            extras.putString("initiator_id", initiatorId);
            extras.putString("callback_url", callbackUrl);
            extras.putString("callback_url_custom_headers", "");
            extras.putString("callback_url_custom_params", postData.toString());

            extras.putString("user_code", userCode);
            extras.putString("initiator_logo_url", initiatorLogoUrl);
            extras.putString("partner_name", getResources().getString(R.string.app_name));
            extras.putString("language", AppUtils.getLanguage(this));

            intent.putExtras(extras);
            // The request code lets onActivityResult recognise the result coming back from
            // EkoPayActivity.
            startActivityForResult(intent, aepsRequestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(String response, boolean isError) {
        // Only non-error replies are parsed, and only after onResume has marked the balance call.
        // compareTo is used because both values are Integer objects.
        if (!isError && pendingRequest.compareTo(balanceRequest) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Slider images are only bound on the first response
                if (sliderPending) {
                    // getJSONArray throws if "slider" is missing. The outer catch then skips the
                    // balance update too, and sliderPending stays true for the next reply.
                    JSONArray sliderList = jsonObject.getJSONArray("slider");
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < sliderList.length(); i++) {
                        imageUrls.add(sliderList.getJSONObject(i).getString("slider_image"));
                    }

                    if (imageUrls.size() > 0) {
                        carouselView.setSize(imageUrls.size());
                        // onBindView runs each time the carousel binds a page. It starts a new
                        // SliderImageTask for SLIDER_BASE_URL plus the stored name at that
                        // position.
                        carouselView.setCarouselViewListener(new CarouselViewListener() {
                            @Override
                            public void onBindView(View view, int position) {
                                ImageView imageView = view.findViewById(R.id.slider_image);

                                SliderImageTask sliderImageTask = new SliderImageTask(imageView);
                                sliderImageTask.execute(new String[]{AppConstants.SLIDER_BASE_URL + imageUrls.get(position)});
                            }
                        });
                        carouselView.show();
                    }
                }

                // getString throws when "dmt_balance" is absent, which ends parsing in the outer
                // catch. A value that is present but not numeric is shown as zero instead.
                String dmtBalance = jsonObject.getString("dmt_balance");
                BigDecimal b;
                try {
                    b = new BigDecimal(dmtBalance);
                } catch (Exception e) {
                    b = BigDecimal.ZERO;
                }
                // The balance is rounded to two places with HALF_UP. For example, "12.345" becomes
                // "₹ 12.35", "1234.5" becomes "₹ 1234.50" and "abc" becomes "₹ 0.00".
                dmtWalletBalanceText.setText("₹ " + b.setScale(2, RoundingMode.HALF_UP));

                // "aeps_balance" is optional. When it is missing, the AePS text keeps its previous
                // value.
                if (jsonObject.has("aeps_balance")) {
                    String aepsBalance = jsonObject.getString("aeps_balance");
                    try {
                        b = new BigDecimal(aepsBalance);
                    } catch (Exception e) {
                        b = BigDecimal.ZERO;
                    }
                    aepsWalletBalanceText.setText("₹ " + b.setScale(2, RoundingMode.HALF_UP));
                }
                sliderPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The request code that links the startActivityForResult call in onDetailsReady to
     * onActivityResult.
     */
    public int aepsRequestCode = 10923;


    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Static fields start empty in a recreated process. Restoring the status list here, before
        // onResume runs, lets the visibility checks see the saved statuses again.
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the shared status list so onRestoreInstanceState can put it back if the activity
        // is recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry the request code used for EkoPayActivity are examined.
        if (requestCode == aepsRequestCode) {
            if (resultCode == RESULT_OK) {
                String msg = data.getStringExtra("result");
            } else if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    String jsondata = data.getStringExtra("result");
                    if (jsondata != null) {
                        if (!jsondata.equalsIgnoreCase("")) {

                        }
                    }
                }
            }

        }
    }

    /**
     * Works like PhotoLoadTask, but puts the downloaded bitmap into the carousel page view it was
     * created with.
     */
    public final class SliderImageTask extends AsyncTask {

        public ImageView imageView;

        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String urlDisplay = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }
}
