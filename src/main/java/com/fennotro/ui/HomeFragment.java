/*
 * Drives the home dashboard: it hides most cards at start, then chains server requests whose
 * replies fill the wallet figures, news ticker, service grids, offers, slider and tile visibility.
 * Replies to the ApiCall requests arrive in onResult, which picks a parser from the shared
 * requestType field, so every request sets that field just before it is sent. Each resume sends a
 * balance request; while needsReload is set, its reply starts the details request, and the details
 * reply in turn starts the authorized-services request. A separate payment-options answer, flagged
 * by pendingVisibility, only decides whether the QR tile shows, while later answers open the
 * add-money dialog. Background image tasks and callbacks check attachedContext, so they touch
 * views only while the fragment is attached.
 */
package com.fennotro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.MoneyTransferCheckListener;
import app.core.GridMenuItem;
import app.core.ResponseCode;
import app.core.ServiceType;
import app.core.OfferItem;
import app.core.OrderCode;
import app.core.RefreshListener;
import app.core.ResponseCodes;
import app.core.ResultCodes;
import app.core.ViewUtils;

import app.qrcode2.PaymentOptionsCallback;

import app.shop.ui.PicassoImageGetter;

import app.paymentlog.ResponseHandler;
import app.payment.response.ServerResponseHandler;

import app.request.RequestConfig;
import app.ui.listeners.AddMoneyClickListener;
import app.ui.listeners.FundRequestClickListener;
import app.ui.listeners.SelectUpiAppClickListener;
import app.ui.listeners.AddMoneyPgClickListener;
import app.ui.listeners.AddMoneyIciciClickListener;
import app.ui.listeners.CollectPayRequestClickListener;
import app.ui.listeners.RazorpayAddMoneyUpiClickListener;
import app.ui.listeners.UpiPaymentClickListener;
import app.ui.listeners.HomeQrKycCancelCallback;
import app.ui.listeners.HomeProfileQrCallback;
import app.ui.listeners.DialogDismissCallback;
import app.ui.listeners.HomeUtiProfileQrCallback;
import app.ui.listeners.HomeServiceClickListener;



import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.BankAccountOpening;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.OffersActivity1;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;
import com.fennotro.wallet.TransactionHistory;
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
import app.core.ApiCall;
import app.core.ApiUrls;
import app.dialog.ConfirmDialog;
import app.util.InputUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Implements four callbacks: onResult for ApiCall replies, onRefresh for profile-photo reloads,
 * onFlagsChanged for the money-transfer check and onSettingsChanged for payment-options answers.
 * Each of the four checks attachedContext before it touches a view or calls requireContext,
 * because any of them can be called after the fragment has left its activity.
 */
public class HomeFragment extends Fragment implements ApiResponseListener, RefreshListener, MoneyTransferCheckListener, PaymentOptionsCallback {

    public static final int ZERO = 0;
    public ImageView photo;
    public TextView memberName;
    public LinearLayout addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, moneyTransferLayout, requestLayout, qrLayout, transactionReportLayout, whatsappSupportLayout;
    public LinearLayout telegramLayout, facebookLayout, youtubeLayout, instagramLayout;
    public GridLayout othersGrid, bookingGrid;
    public TextView news, walletBalance, todaysSale, commission, aepsWalletBalance;
    public CarouselView carousel;
    public CarouselView bannerCarousel;
    public LinearLayout ecommerceLayout, utiServicesLayout, aepsLayout, dmtMoneyTransferLayout, aepsSettlementLayout, aepsWalletSummaryLayout, accountOpeningLayout, internalPaymentTransferLayout, offersLayout, offersContainer;
    public CardView offersCard, rewardsCard, referAndEarnCard;
    /**
     * Held from onAttach to onDetach and used as an attached flag. Callbacks and AsyncTask results
     * that can finish after the user leaves the screen test it for null before they touch views,
     * start activities or call requireContext, which would throw once the fragment is detached.
     */
    public Context attachedContext;
    /**
     * Code of the request most recently sent. onResult compares it with the TYPE_ constants to
     * pick a parser, so a reply is read as whatever type this holds when it arrives. For that
     * reason every send sets it immediately beforehand, including the follow-up requests sent from
     * inside onResult.
     */
    public Integer requestType = 0;
    /**
     * Request codes compared with requestType in onResult. The values are distinct, so compareTo
     * returning 0 matches exactly one branch there; the click handlers, onResume and the chained
     * requests in onResult set the ones they need.
     */
    public final Integer TYPE_DETAILS = 1, TYPE_BALANCE = 2, TYPE_PAN = 3, TYPE_INSURANCE = 4, TYPE_WHATSAPP = 5, TYPE_AUTH = 6, TYPE_PAYMENT_GATEWAY = 7, TYPE_UPI_ADD_MONEY = 8, TYPE_OFFERS = 9, TYPE_YOUTUBE = 10, TYPE_INSTAGRAM = 11, TYPE_TELEGRAM = 12, TYPE_FACEBOOK = 13;
    public GridLayout billPaymentGrid, rechargeGrid, utilitiesGrid;
    public ShimmerFrameLayout shimmerLayout, shimmerLayout1, shimmerLayout2, shimmerLayout3, shimmerLayout4, shimmerLayout5, shimmerLayout6;
    /**
     * Set each time the view is created and cleared after a details reply, even one whose JSON
     * failed to parse. While it is set, every balance reply also requests details, so details are
     * fetched once per created view rather than on every resume. A details request that ends with
     * isException leaves it set, so the next resume tries again.
     */
    public Boolean needsReload = false;
    public CardView rechargeCard, billPaymentCard, aepsCard, bookingCard, othersCard, utilitiesCard, offersSliderCard, paymentCard, socialMediaCard;
    public LinearLayout financialServicesLayout;
    public GridLayout financialServicesGrid;
    /**
     * Tells onSettingsChanged that the next payment-options answer comes from requestDashboard.
     * That answer only sets QR visibility and opens no dialog.
     */
    public Boolean pendingVisibility = false;
    /**
     * Rebuilt from each details reply, holding the notifications whose alert_type is "1", and
     * handed to the news list screen on a ticker click. Until the first details reply is parsed it
     * is empty, so an early click opens an empty list.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();
    /**
     * Filled by loadAuthorizedServices and copied into the UTI screen's extras when its tile is
     * clicked. All three start false, and that method only ever sets them to true, so once
     * switched on they stay on for the life of this fragment instance.
     */
    public Boolean utiRegistrationEnabled = false, utiCouponEnabled = false;
    public Boolean utiServicesEnabled = false;
    public GridLayout paymentGrid;
    public String lastMessage = "";

    /**
     * Inflates the layout, finds every view, hides the service-dependent cards and tiles, starts
     * the payment-options request and wires the click handlers. Nothing here fetches balances or
     * details; that begins in onResume, which runs after this method, so the first balance reply
     * sees needsReload already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // Set before any request goes out, so the first balance reply for this new view also
        // requests the customer details and rebuilds the grids.
        needsReload = true;

        photo = v.findViewById(R.id.ivPhoto);
        memberName = v.findViewById(R.id.tvMemberName);

        addMoneyLayout = v.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = v.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = v.findViewById(R.id.wallet_summary_layout);
        moneyTransferLayout = v.findViewById(R.id.money_transfer_layout);
        rechargeGrid = v.findViewById(R.id.glRecharge);
        carousel = v.findViewById(R.id.carouselView);
        news = v.findViewById(R.id.tvNews);
        walletBalance = v.findViewById(R.id.tvWalletBalance);
        shimmerLayout = v.findViewById(R.id.shimmer_layout);
        billPaymentGrid = v.findViewById(R.id.glBillPayment);
        shimmerLayout1 = v.findViewById(R.id.shimmer_layout_1);
        bookingCard = v.findViewById(R.id.cvBooking);
        bookingGrid = v.findViewById(R.id.glBooking);
        shimmerLayout2 = v.findViewById(R.id.shimmer_layout_2);
        othersCard = v.findViewById(R.id.cvOthers);
        othersGrid = v.findViewById(R.id.glOthers);
        shimmerLayout3 = v.findViewById(R.id.shimmer_layout_3);
        requestLayout = v.findViewById(R.id.request_layout);
        qrLayout = v.findViewById(R.id.qr_layout);
        transactionReportLayout = v.findViewById(R.id.transaction_report_layout);
        todaysSale = v.findViewById(R.id.tvTodaysSale);
        commission = v.findViewById(R.id.tvCommission);
        rechargeCard = v.findViewById(R.id.cvRecharge);
        billPaymentCard = v.findViewById(R.id.cvBillPayment);
        whatsappSupportLayout = v.findViewById(R.id.whatsapp_support_layout);
        ecommerceLayout = v.findViewById(R.id.ecommerce_layout);
        utiServicesLayout = v.findViewById(R.id.uti_services_layout);
        aepsCard = v.findViewById(R.id.aeps_layout);
        aepsLayout = v.findViewById(R.id.aeps);
        dmtMoneyTransferLayout = v.findViewById(R.id.dmt_money_transfer);
        aepsSettlementLayout = v.findViewById(R.id.aeps_settlement);
        aepsWalletSummaryLayout = v.findViewById(R.id.aeps_wallet_summary);
        aepsWalletBalance = v.findViewById(R.id.tvAEPSWalletBalance);
        accountOpeningLayout = v.findViewById(R.id.account_opening_layout);
        internalPaymentTransferLayout = v.findViewById(R.id.internal_payment_transfer_layout);
        ImageView ivAddmoney = v.findViewById((R.id.ivAddMoney));
        ImageView ivAepsMoney = v.findViewById(R.id.ivDMTAEPS);
        utilitiesCard = v.findViewById(R.id.cvUtilities);
        utilitiesGrid = v.findViewById(R.id.glUtilities);
        shimmerLayout4 = v.findViewById(R.id.shimmer_layout_4);
        offersSliderCard = v.findViewById(R.id.cvOffersSlider);
        offersLayout = v.findViewById(R.id.offersLayout);
        offersContainer = v.findViewById(R.id.llOffers);
        offersCard = v.findViewById(R.id.cvOffers);
        rewardsCard = v.findViewById(R.id.cvRewards);
        referAndEarnCard = v.findViewById(R.id.cvReferAndEarn);
        paymentCard = v.findViewById(R.id.cvPayment);
        paymentGrid = v.findViewById(R.id.glPayment);
        shimmerLayout5 = v.findViewById(R.id.shimmer_layout_5);
        bannerCarousel = v.findViewById(R.id.carouselView1);
        socialMediaCard = v.findViewById(R.id.cvSocialMedia);
        youtubeLayout = v.findViewById(R.id.ivYoutube);
        telegramLayout = v.findViewById(R.id.ivTelegram);
        instagramLayout = v.findViewById(R.id.ivInstagram);
        facebookLayout = v.findViewById(R.id.ivFacebook);
        financialServicesLayout = v.findViewById(R.id.cvFinancialServices);
        financialServicesGrid = v.findViewById(R.id.glFinancialServices);
        shimmerLayout6 = v.findViewById(R.id.shimmer_layout_6);

        // Everything below starts hidden. Several of these are switched on later from server data:
        // the details parser shows the money-transfer, shop, account-opening and internal-transfer
        // tiles, loadOffers the offers slider card, loadAuthorizedServices the UTI tile and
        // onSettingsChanged the QR tile.
        aepsCard.setVisibility(View.GONE);
        bookingCard.setVisibility(View.GONE);
        othersCard.setVisibility(View.GONE);
        utilitiesCard.setVisibility(View.GONE);
        offersSliderCard.setVisibility(View.GONE);
        offersContainer.setVisibility(View.GONE);
        paymentCard.setVisibility(View.GONE);
        bannerCarousel.setVisibility(View.GONE);
        socialMediaCard.setVisibility(View.GONE);
        financialServicesLayout.setVisibility(View.GONE);

        qrLayout.setVisibility(View.GONE);
        moneyTransferLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.GONE);
        transactionReportLayout.setVisibility(View.GONE);

        whatsappSupportLayout.setVisibility(View.GONE);
        ecommerceLayout.setVisibility(View.GONE);
        utiServicesLayout.setVisibility(View.GONE);

        accountOpeningLayout.setVisibility(View.GONE);

        internalPaymentTransferLayout.setVisibility(View.GONE);

        transactionHistoryLayout.setVisibility(View.GONE);

        // Sent before any listener is wired; requestDashboard raises pendingVisibility first, so
        // its answer through onSettingsChanged only shows or hides qrLayout and opens no dialog.
        requestDashboard();

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payment-options reply for this click comes back through onResult as
                // TYPE_PAYMENT_GATEWAY, where showPaymentGatewayDialog parses it and builds the
                // full add-money dialog with its gateway rows.
                requestType = TYPE_PAYMENT_GATEWAY;
                HashMap<String, String> params = new HashMap<>();
                new ApiCall(requireContext(), requireActivity(), ApiUrls.PAYMENT_OPTIONS_URL, params, HomeFragment.this, true).send();
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });

        walletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        moneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComingSoon();
            }
        });

        requestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), FundRequest.class);
                startActivity(intent);
            }
        });

        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Passes the list built by the latest details reply; later replies replace the
                // field with a new list, so a screen opened earlier keeps the list it was given.
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tile opens the QR screen only when the stored KYC status equals the text of
                // OrderCode.ORDER_TWO. Any other status shows a non-cancelable-by-choice confirm
                // dialog whose upload action runs HomeProfileQrCallback with this fragment and
                // whose cancel action runs HomeQrKycCancelCallback.
                if (AppUtils.currentUser.getKyc_status().equals(OrderCode.ORDER_TWO.toString())) {
                    Intent intent = new Intent(requireContext(), QRActivity.class);
                    startActivity(intent);
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(requireActivity(), getResources().getString(R.string.kyc_not_verified), getResources().getString(R.string.qr_kyc_not_verified_msg), false, new RequestConfig(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new HomeProfileQrCallback(HomeFragment.this)), new RequestConfig(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new HomeQrKycCancelCallback()));
                    confirmDialog.show();
                }
            }
        });

        whatsappSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support number comes from the server, so the click only sends a request;
                // onResult opens the chat once the TYPE_WHATSAPP reply arrives, and nothing opens
                // if that reply fails.
                requestType = TYPE_WHATSAPP;
                HashMap<String, String> params = new HashMap<>();
                new ApiCall(requireContext(), requireActivity(), ApiUrls.WHATSAPP_SUPPORT_URL, params, HomeFragment.this, true).send();
            }
        });

        ecommerceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), EcommerceActivity.class);
                startActivity(intent);
            }
        });

        utiServicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same KYC gate as the QR tile. The two UTI flags are copied at click time, so
                // they reflect the authorized-services reply only if it has already arrived;
                // before that both extras are false.
                if (AppUtils.currentUser.getKyc_status().equals(OrderCode.ORDER_TWO.toString())) {
                    Intent intent = new Intent(requireContext(), UTIServices.class);
                    intent.putExtra("uti_registration", utiRegistrationEnabled);
                    intent.putExtra("uti_coupon", utiCouponEnabled);
                    startActivity(intent);
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(requireActivity(), getResources().getString(R.string.kyc_not_verified), getResources().getString(R.string.uti_kyc_not_verified_msg), false, new RequestConfig(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new HomeUtiProfileQrCallback(HomeFragment.this)), new RequestConfig(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogDismissCallback()));
                    confirmDialog.show();
                }
            }
        });

        // If the layout gives this TextView marquee ellipsizing, the text scrolls only while the
        // view is selected, which lets the long joined news line move across the ticker.
        news.setSelected(true);

        aepsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComingSoon();
            }
        });

        dmtMoneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComingSoon();
            }
        });

        aepsSettlementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "AePS" entry tested here is the one the details parser adds from aeps_status
                // in customer_details. The warning toast appears only when that status is off; the
                // toast type held in the local variable is not passed on.
                if (!ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    Context context = requireContext();
                    Integer toastType = ResultCodes.WARNING;
                    AppUtils.showToast(context, getResources().getString(R.string.service_not_active));
                }
            }
        });

        aepsWalletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    Context context = requireContext();
                    Integer toastType = ResultCodes.WARNING;
                    AppUtils.showToast(context, getResources().getString(R.string.service_not_active));
                }
            }
        });

        accountOpeningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), BankAccountOpening.class);
                startActivity(intent);
            }
        });

        internalPaymentTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), RTToRTTransfer.class);
                startActivity(intent);
            }
        });

        offersCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), OffersActivity1.class);
                startActivity(intent);
            }
        });

        rewardsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), Rewards.class);
                startActivity(intent);
            }
        });

        referAndEarnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ReferAndEarn.class);
                startActivity(intent);
            }
        });

        ViewUtils.applyClickEffect(news, addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, moneyTransferLayout, requestLayout, qrLayout, ecommerceLayout, aepsLayout, dmtMoneyTransferLayout, aepsSettlementLayout, aepsWalletSummaryLayout, accountOpeningLayout, internalPaymentTransferLayout, offersCard, rewardsCard, referAndEarnCard);

        youtubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four social buttons call the same endpoint with empty parameters; only the
                // request type differs, and onResult uses it to pick which media entry of the
                // shared reply to open.
                requestType = TYPE_YOUTUBE;
                HashMap<String, String> params = new HashMap<>();
                new ApiCall(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA_URL, params, HomeFragment.this, true).send();
            }
        });

        telegramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = TYPE_TELEGRAM;
                HashMap<String, String> params = new HashMap<>();
                new ApiCall(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA_URL, params, HomeFragment.this, true).send();
            }
        });

        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = TYPE_INSTAGRAM;
                HashMap<String, String> params = new HashMap<>();
                new ApiCall(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA_URL, params, HomeFragment.this, true).send();
            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = TYPE_FACEBOOK;
                HashMap<String, String> params = new HashMap<>();
                new ApiCall(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA_URL, params, HomeFragment.this, true).send();
            }
        });
        return v;
    }

    /**
     * Raises pendingVisibility before sending so the answer to this request is treated as the
     * start-up QR check, not as an add-money choice. The flag's value at call time is also handed
     * to ResponseHandler along with the payment-options URL and empty parameters.
     */
    public void requestDashboard() {
        pendingVisibility = true;
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.PAYMENT_OPTIONS_URL, new HashMap<>(), HomeFragment.this, pendingVisibility, 6).execute();
    }

    public void showComingSoon() {
        Context context = requireContext();
        Integer toastType = ResultCodes.INFO;
        AppUtils.showToast(context, getResources().getString(R.string.coming_soon));
    }

    /**
     * Locks the host's navigation drawer once the activity exists. The cast requires the host to
     * be a HomeActivity; any other host throws ClassCastException here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity) getActivity()).lockDrawer();
    }

    /**
     * Runs on every return to the screen, so the wallet figures refresh each time. Its balance
     * reply is also where the details request starts while needsReload is set, which makes this
     * the entry point of the whole balance, details and authorized-services chain.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        requestType = TYPE_BALANCE;
        new ApiCall(requireContext(), requireActivity(), ApiUrls.BALANCE_URL, params, HomeFragment.this, false).send();
    }

    @Override
    public void onRefresh() {
        // Skipped while detached or when the stored photo file name is blank after trimming.
        // Otherwise the same file is fetched two ways: PhotoLoadTask downloads it from
        // IMAGE_BASE_URL into this fragment's photo view, and AppUtils.loadImage puts it into the
        // activity's profile image.
        if (attachedContext != null) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new PhotoLoadTask().execute(new String[]{ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file()});
                AppUtils.loadImage(requireContext(), HomeActivity.profileImage, AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    /**
     * With several flags set, primary wins over secondary, and secondary over tertiary. With none
     * set, the instructions screen opens instead of the request screen. ResponseCode.SERVICE_NOT_ACTIVE
     * must be set whenever any flag is true, because its text is passed as the "Response" extra.
     */
    @Override
    public void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        if (attachedContext != null) {
            Intent intent;
            if (!dmt && !aeps && !matm) {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            } else {
                // This branch is reached only with at least one flag true, so one of the three
                // assignments below always runs and the extra is never the initial 0. For dmt
                // false, aeps true and matm true, transferType becomes ServiceType.SERVICE_TWO.
                Integer transferType = 0;
                if (dmt) {
                    transferType = ServiceType.SERVICE_ONE;
                } else if (aeps) {
                    transferType = ServiceType.SERVICE_TWO;
                } else if (matm) {
                    transferType = ServiceType.SERVICE_SIX;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("Response", ResponseCode.SERVICE_NOT_ACTIVE.toString());
                intent.putExtra("RequestType", transferType);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so replies and image tasks that finish after detach skip their view work instead
        // of calling requireContext on a detached fragment.
        attachedContext = null;
    }

    /**
     * Runs for every ApiCall reply. Only the details type acts when isException is true, by
     * revealing the grids; every other branch needs both a non-exception reply and an attached
     * fragment.
     */
    @Override
    public void onResult(String result, boolean isException) {
        // Grids are shown and shimmer placeholders hidden before parsing, and on a failed details
        // request too. A malformed reply therefore still ends the loading state, leaving empty or
        // partly built grids.
        if (attachedContext != null && requestType.compareTo(TYPE_DETAILS) == 0) {
            rechargeGrid.setVisibility(View.VISIBLE);
            billPaymentGrid.setVisibility(View.VISIBLE);
            bookingGrid.setVisibility(View.VISIBLE);
            othersGrid.setVisibility(View.VISIBLE);
            utilitiesGrid.setVisibility(View.VISIBLE);
            paymentGrid.setVisibility(View.VISIBLE);
            financialServicesGrid.setVisibility(View.VISIBLE);

            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout1.setVisibility(View.GONE);
            shimmerLayout2.setVisibility(View.GONE);
            shimmerLayout3.setVisibility(View.GONE);
            shimmerLayout4.setVisibility(View.GONE);
            shimmerLayout5.setVisibility(View.GONE);
            shimmerLayout6.setVisibility(View.GONE);
        }
        // Failed requests stop here with no parsing. For a details request the grids were already
        // revealed above, and needsReload stays set, so the next resume asks for details again.
        if (!isException) {
            if (attachedContext != null) {
                if (requestType.compareTo(TYPE_DETAILS) == 0) {
                    try {
                        // Reset before parsing so statuses from an earlier details reply do not
                        // linger. Entries are appended in reply order: the customer-details flags,
                        // then the services array, then Refer & Earn. A JSON error part way
                        // through leaves only the entries added before it.
                        HomeActivity.serviceStatuses = new ArrayList<>();

                        JSONObject jsonObject = new JSONObject(result);

                        // Get Customer Details
                        JSONObject customerDetails = jsonObject.getJSONObject("customer_details");

                        // first_name, last_name, customer_display_id, mobile and customer_type are
                        // required. A missing one throws JSONException and skips everything below
                        // in this block, including the grids and sliders. email is optional.
                        // The profile's fields that the details reply lacks (KYC status,
                        // onboarding) stay on the user the profile gave.
                        User user = AppUtils.currentUser != null ? AppUtils.currentUser : new User();
                        user.setFname(customerDetails.getString("first_name"));
                        user.setLname(customerDetails.getString("last_name"));
                        user.setId(customerDetails.getString("customer_display_id"));
                        user.setMobile(customerDetails.getString("mobile"));
                        user.setType(customerDetails.getString("customer_type"));

                        if (customerDetails.has("email")) {
                            user.setEmail(customerDetails.getString("email"));
                        }

                        AppUtils.currentUser = user;
                        // Tags crash reports with the display id and the full name, built as first
                        // name, a space and last name, so reports from this session carry the
                        // account they came from.
                        FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                        FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                        AppUtils.saveUser(AppUtils.toJson(AppUtils.currentUser));

                        memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                        // The drawer header shows the same name and the mobile number from this
                        // reply; header view 0 must contain tvMobileNumber or the cast call
                        // throws.
                        HomeActivity.customerNameText.setText(memberName.getText());
                        ((TextView) HomeActivity.navigationView.getHeaderView(0).findViewById(R.id.tvMobileNumber)).setText(AppUtils.currentUser.getMobile());

                        // Each of these optional flags becomes a ServiceStatus only when its key
                        // is present. Only the text "1" counts as active, so "0", "2" and "true"
                        // are all stored as off. The teldevik_matm key is stored under the name
                        // MATM and aeps_status under AePS.
                        if (customerDetails.has("money_transfer_status")) {
                            Boolean status = customerDetails.getString("money_transfer_status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("DMT", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if (customerDetails.has("teldevik_dmt")) {
                            Boolean status = customerDetails.getString("teldevik_dmt").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_DMT", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if (customerDetails.has("aeps_status")) {
                            Boolean status = customerDetails.getString("aeps_status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("AePS", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if (customerDetails.has("teldevik_aeps")) {
                            Boolean status = customerDetails.getString("teldevik_aeps").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_AEPS", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if (customerDetails.has("teldevik_matm")) {
                            Boolean status = customerDetails.getString("teldevik_matm").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("MATM", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        // notifications is required. Entries whose alert_type is "1" become news
                        // panels; any other entry is treated as the alert image, and when several
                        // such entries exist the last one wins. For types "1", "2", "2" the list
                        // gets one panel and alertImage holds the third entry's html_code.
                        JSONArray notifications = jsonObject.getJSONArray("notifications");

                        newsPanels = new ArrayList<>();
                        String alertImage = "";
                        for (int i = 0; i < notifications.length(); i++) {
                            JSONObject notification = notifications.getJSONObject(i);
                            if (notification.getString("alert_type").equals("1")) {
                                NewsPanel newsPanel = new NewsPanel();
                                newsPanel.setNews(notification.getString("html_code"));
                                newsPanels.add(newsPanel);
                            } else {
                                alertImage = notification.getString("html_code");
                            }
                        }

                        // Shared through AppUtils so other screens see the same panels; it refers
                        // to the same list object as newsPanels, not a copy.
                        AppUtils.newsPanels = newsPanels;

                        String newsText = "";
                        for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                            // Entries are joined with five tab characters between them and none
                            // before the first. For news "A" and "B", newsText becomes "A", five
                            // tabs, then "B". An empty list leaves newsText empty.
                            if (!newsText.equals("")) {
                                newsText += "\t\t\t\t\t";
                            }
                            newsText += AppUtils.newsPanels.get(i).getNews();
                        }

                        // Set all news as the headline text
                        try {
                            // PicassoImageGetter loads any img tags in the news HTML into the
                            // ticker. Android N and above use Html.fromHtml with
                            // FROM_HTML_MODE_COMPACT; older releases use the overload without
                            // flags. Rendering errors are caught here so they do not abort the
                            // rest of the details parsing.
                            Html.ImageGetter imageGetter = new PicassoImageGetter(requireContext(), news);
                            news.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(newsText, Html.FROM_HTML_MODE_COMPACT, imageGetter, null) : Html.fromHtml(newsText, imageGetter, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Show Alert Image
                        if (HomeActivity.isActivityReady) {
                            SharedPreferences pref = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                            if (pref.contains("show_image")) {
                                Boolean showImage = pref.getBoolean("show_image", false);
                                if (showImage) {
                                    if (!alertImage.equals("")) {
                                        String image = ApiUrls.IMAGE_BASE_URL + alertImage;
                                        new AlertImageTask().execute(new String[]{image});
                                    }
                                }
                            } else {
                                if (!alertImage.equals("")) {
                                    String image = ApiUrls.IMAGE_BASE_URL + alertImage;
                                    new AlertImageTask().execute(new String[]{image});
                                }
                            }
                        }

                        // Get Service List
                        JSONArray services = jsonObject.getJSONArray("services");

                        for (int i = 0; i < services.length(); i++) {
                            JSONObject object = services.getJSONObject(i);
                            ServiceStatus serviceStatus;
                            if (object.has("image")) {
                                serviceStatus = new ServiceStatus(object.getString("service"), object.getString("status").equals("1"), "", object.getString("image"));
                            } else {
                                serviceStatus = new ServiceStatus(object.getString("service"), object.getString("status").equals("1"));
                            }
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        // Visible when any one of the five listed services is active; for example,
                        // only Micro ATM on still shows the tile. Its click handler itself only
                        // shows the coming-soon toast.
                        moneyTransferLayout.setVisibility(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) ? View.VISIBLE : View.GONE);
                        // The shop, account opening and retailer-to-retailer tiles follow their own services.
                        ecommerceLayout.setVisibility(ServiceStatus.getServiceStatus("Ecommerce", HomeActivity.serviceStatuses) ? View.VISIBLE : View.GONE);
                        accountOpeningLayout.setVisibility(ServiceStatus.getServiceStatus("Account Opening", HomeActivity.serviceStatuses) ? View.VISIBLE : View.GONE);
                        internalPaymentTransferLayout.setVisibility(ServiceStatus.getServiceStatus("Internal Payment Transfer", HomeActivity.serviceStatuses) ? View.VISIBLE : View.GONE);

                        // Runs after the services array is parsed because the grids read
                        // HomeActivity.serviceStatuses. loadServiceGrids catches its own
                        // exceptions, so a failure while building tiles still lets Refer & Earn
                        // and the sliders below be parsed.
                        loadServiceGrids();

                        // Refer & Earn Service
                        JSONObject referEarn = jsonObject.getJSONObject("refer_earn");
                        Boolean status = referEarn.getString("status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", status);
                        HomeActivity.serviceStatuses.add(serviceStatus);

                        JSONArray sliders = jsonObject.getJSONArray("sliders");

                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < sliders.length(); i++) {
                            JSONObject object = sliders.getJSONObject(i);
                            list.add(object.getString("slider_image"));
                        }

                        // With no slider images the carousel is left as it was. Otherwise the page
                        // count is set before the listener, and HomeSliderCallback receives this
                        // fragment and the image list to render each page.
                        if (list.size() > 0) {
                            // Display Carousel
                            carousel.setSize(list.size());
                            carousel.setCarouselViewListener(new HomeSliderCallback(this, list));
                            carousel.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs whether or not parsing succeeded; invalidateOptionsMenu makes the host
                    // activity recreate its options menu.
                    requireActivity().invalidateOptionsMenu();

                    new ServerResponseHandler(requireContext(), requireActivity(), HomeFragment.this, false, 4).execute();

                    // Cleared even after a JSON error, so later resumes of this same view refresh
                    // only the balance and do not repeat the details request.
                    needsReload = false;

                    // Then the services the retailer is authorized for: the UTI tile and its flags.
                    requestType = TYPE_AUTH;
                    new ApiCall(requireContext(), requireActivity(), ApiUrls.AUTHORIZED_SERVICES_URL, new HashMap<String, String>(), HomeFragment.this, false).send();
                } else if (requestType.compareTo(TYPE_BALANCE) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        BigDecimal balance;

                        // balance is required; sale, commission and dmt_balance are optional. Each
                        // amount is parsed as BigDecimal, falls back to zero when unparseable, and
                        // is shown rounded half-up to two places: "1234.565" shows 1234.57, "12"
                        // shows 12.00 and "abc" shows 0.00. A missing balance key throws and skips
                        // the optional figures.
                        String temp = jsonObject.getString("balance");
                        try {
                            balance = new BigDecimal(temp);
                        } catch (Exception e) {
                            balance = BigDecimal.ZERO;
                        }

                        // toPlainString keeps exponent-form input out of the label, so "1E+3"
                        // shows as 1000.00 rather than in scientific notation.
                        String bal = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        walletBalance.setText(bal);

                        if (jsonObject.has("sale")) {
                            temp = jsonObject.getString("sale");
                            try {
                                balance = new BigDecimal(temp);
                            } catch (Exception e) {
                                balance = BigDecimal.ZERO;
                            }

                            bal = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                            todaysSale.setText(bal);
                        }

                        if (jsonObject.has("commission")) {
                            temp = jsonObject.getString("commission");
                            try {
                                balance = new BigDecimal(temp);
                            } catch (Exception e) {
                                balance = BigDecimal.ZERO;
                            }

                            bal = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                            commission.setText(bal);
                        }

                        if (jsonObject.has("dmt_balance")) {
                            temp = jsonObject.getString("dmt_balance");
                            try {
                                balance = new BigDecimal(temp);
                            } catch (Exception e) {
                                balance = BigDecimal.ZERO;
                            }

                            bal = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                            // The second wallet label adds a caption line and a rupee prefix,
                            // unlike the plain figures above; a dmt_balance of "50" shows the
                            // wallet_balance text, a newline, the rupee sign and 50.00.
                            aepsWalletBalance.setText(getResources().getString(R.string.wallet_balance) + "\n" + getResources().getString(R.string.rupee) + bal);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Placed outside the try, so even an unparseable balance reply moves on to the
                    // details request. Grids are hidden and shimmer placeholders shown until the
                    // details reply reverses this at the top of onResult.
                    if (needsReload) {
                        // Request for Service Statuses and Details
                        HashMap<String, String> params = new HashMap<>();
                        requestType = TYPE_DETAILS;

                        rechargeGrid.setVisibility(View.GONE);
                        billPaymentGrid.setVisibility(View.GONE);
                        bookingGrid.setVisibility(View.GONE);
                        othersGrid.setVisibility(View.GONE);
                        utilitiesGrid.setVisibility(View.GONE);
                        paymentGrid.setVisibility(View.GONE);
                        financialServicesGrid.setVisibility(View.GONE);

                        shimmerLayout.setVisibility(View.VISIBLE);
                        shimmerLayout1.setVisibility(View.VISIBLE);
                        shimmerLayout2.setVisibility(View.VISIBLE);
                        shimmerLayout3.setVisibility(View.VISIBLE);
                        shimmerLayout4.setVisibility(View.VISIBLE);
                        shimmerLayout5.setVisibility(View.VISIBLE);
                        shimmerLayout6.setVisibility(View.VISIBLE);

                        // The reply comes back as TYPE_DETAILS and is handled by the first branch
                        // of this method.
                        new ApiCall(requireContext(), requireActivity(), ApiUrls.DETAILS_URL, params, HomeFragment.this, false).send();
                    }
                } else if (requestType.compareTo(TYPE_PAN) == 0) {
                    // The reply carries a URL under pan that is opened with ACTION_VIEW; any
                    // failure, including a missing key or no app able to open the link, is caught
                    // and only printed.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Uri uri = Uri.parse(jsonObject.getString("pan"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(TYPE_INSURANCE) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Uri uri = Uri.parse(jsonObject.getString("insurance"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(TYPE_WHATSAPP) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The number from whatsapp_support is appended to a fixed api.whatsapp.com
                        // send link, and a chooser with an empty title lets the user pick which
                        // app opens it.
                        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=91" + jsonObject.getString("whatsapp_support"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(Intent.createChooser(intent, ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(TYPE_AUTH) == 0) {
                    loadAuthorizedServices(result);
                } else if (requestType.compareTo(TYPE_PAYMENT_GATEWAY) == 0) {
                    showPaymentGatewayDialog(result);
                } else if (requestType.compareTo(TYPE_UPI_ADD_MONEY) == 0) {
                    // This route passes false for ICICI and collect-pay and empty strings for the
                    // gateway and ICICI messages, so those rows of the add-money dialog stay
                    // hidden.
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        Boolean upi = jsonObject.getString("upi").equals("1");
                        Boolean upiApps = jsonObject.getString("upi_apps").equals("1");
                        String upiMsg = jsonObject.getString("upi_msg");
                        String upiAppMsg = jsonObject.getString("upi_app_msg");

                        showAddMoneyDialog(upi, upiApps, false, false, upiMsg, upiAppMsg, "", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(TYPE_OFFERS) == 0) {
                    loadOffers(result);
                } else if (requestType.compareTo(TYPE_YOUTUBE) == 0) {
                    openYoutubeLinks(result);
                } else if (requestType.compareTo(TYPE_TELEGRAM) == 0) {
                    openTelegramLinks(result);
                } else if (requestType.compareTo(TYPE_INSTAGRAM) == 0) {
                    openInstagramLinks(result);
                } else if (requestType.compareTo(TYPE_FACEBOOK) == 0) {
                    openFacebookLinks(result);
                }
            }
        }
    }

    /**
     * Builds the recharge and bill-payment grids from HomeActivity.serviceStatuses, so it must run
     * after the statuses are filled. Each grid is cleared, then gets one tile per active service
     * in a fixed order; a grid with no active service hides its whole card. One try covers both
     * grids, so an exception while building recharge tiles leaves the bill-payment grid unbuilt.
     */
    public void loadServiceGrids() {
        try {
            // Mobile Recharge
            ArrayList<GridMenuItem> rechargeItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Prepaid-Mobile", HomeActivity.serviceStatuses);
                rechargeItems.add(new GridMenuItem(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }

            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                rechargeItems.add(new GridMenuItem(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }

            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                rechargeItems.add(new GridMenuItem(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }

            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                rechargeItems.add(new GridMenuItem(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // Clearing first keeps a second details reply from appending duplicate tiles to the
            // ones already shown.
            rechargeGrid.removeAllViews();
            if (rechargeItems.size() > 0) {
                for (int i = 0; i < rechargeItems.size(); i++) {
                    // Inflated without a parent, so the item's own root layout parameters are
                    // dropped and the GridLayout.LayoutParams built below decide its size.
                    View grid = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = grid.findViewById(R.id.imageView);
                    TextView textView = grid.findViewById(R.id.textView);

                    final GridMenuItem item = rechargeItems.get(i);
                    // A tile with an icon URL loads it from SERVICE_ICON_URL; tiles without one
                    // use their drawable resource.
                    if (item.getIconUrl() != null) {
                        AppUtils.loadImage(requireContext(), imageView, ApiUrls.SERVICE_ICON_URL + item.getIconUrl());
                    } else {
                        imageView.setImageResource(item.getIconResId());
                    }
                    textView.setText(item.getTitle());

                    grid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // The click is routed by comparing the tile's label with string
                            // resources through InputUtils.isString, so renaming a string changes
                            // routing. Prepaid opens the mobile screen with a ServiceType extra;
                            // the others open SelectOperatorNew with a numeric service id and name
                            // put by InputUtils.putServiceExtras. A label matching no branch does
                            // nothing.
                            if (InputUtils.isString(HomeFragment.this, R.string.prepaid, item.label) || InputUtils.isString(HomeFragment.this, R.string.mobile_recharge, item.label)) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else if (InputUtils.isString(HomeFragment.this, R.string.postpaid, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(2, intent, "ServiceID", "ServiceName", R.string.postpaid);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.dth, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(4, intent, "ServiceID", "ServiceName", R.string.dth);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.landline, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.new_dth_connection, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(26, intent, "ServiceID", "ServiceName", R.string.new_dth_connection);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.google_play_store, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                            } else {
                                return;
                            }

                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyClickEffect(grid);

                    // Column weight 1 with width 0 makes tiles in the same row split the row's
                    // width equally; the side margins are set in pixels and keep neighbouring
                    // tiles apart.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

                    param.leftMargin = 5;
                    param.rightMargin = 5;

                    param.width = 0;
                    rechargeGrid.addView(grid, param);
                }
            } else {
                // Only hides the card; nothing in this method makes it visible, so its shown state
                // comes from the layout.
                rechargeCard.setVisibility(View.GONE);
            }

            // Bill Payments
            ArrayList<GridMenuItem> billPayments = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Electricity", HomeActivity.serviceStatuses);
                billPayments.add(new GridMenuItem(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }

            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("GAS", HomeActivity.serviceStatuses);
                billPayments.add(new GridMenuItem(R.drawable.gas, getResources().getString(R.string.gas)));
            }

            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Insurance", HomeActivity.serviceStatuses);
                billPayments.add(new GridMenuItem(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                billPayments.add(new GridMenuItem(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            if (ServiceStatus.getServiceStatus("Credit-Card", HomeActivity.serviceStatuses)) {
                billPayments.add(new GridMenuItem(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));
            }

            if (ServiceStatus.getServiceStatus("Loan Emi", HomeActivity.serviceStatuses)) {
                billPayments.add(new GridMenuItem(R.drawable.ic_loan, getResources().getString(R.string.loan_emi)));
            }

            if (ServiceStatus.getServiceStatus("Cable TV", HomeActivity.serviceStatuses)) {
                billPayments.add(new GridMenuItem(R.drawable.tv, getResources().getString(R.string.cable_tv)));
            }

            if (ServiceStatus.getServiceStatus("Water", HomeActivity.serviceStatuses)) {
                billPayments.add(new GridMenuItem(R.drawable.water, getResources().getString(R.string.water)));
            }

            if (ServiceStatus.getServiceStatus("Google Play", HomeActivity.serviceStatuses)) {
                billPayments.add(new GridMenuItem(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
            }

            if (ServiceStatus.getServiceStatus("FasTag", HomeActivity.serviceStatuses)) {
                billPayments.add(new GridMenuItem(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
            }

            // Cleared before refilling, as with the recharge grid, so repeated details replies do
            // not stack tiles.
            billPaymentGrid.removeAllViews();
            if (billPayments.size() > 0) {
                for (int i = 0; i < billPayments.size(); i++) {
                    View grid = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = grid.findViewById(R.id.imageView);
                    TextView textView = grid.findViewById(R.id.textView);

                    final GridMenuItem item = billPayments.get(i);
                    if (item.getIconUrl() != null) {
                        AppUtils.loadImage(requireContext(), imageView, ApiUrls.SERVICE_ICON_URL + item.getIconUrl());
                    } else {
                        imageView.setImageResource(item.getIconResId());
                    }
                    textView.setText(item.getTitle());

                    grid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Routing works as in the recharge grid: the label is compared with
                            // string resources, and each match opens SelectOperatorNew with its
                            // own service id and name.
                            if (InputUtils.isString(HomeFragment.this, R.string.electricity, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(6, intent, "ServiceID", "ServiceName", R.string.electricity);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.gas, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.insurance, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(8, intent, "ServiceID", "ServiceName", R.string.insurance);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.broadband, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.more, item.label)) {
                                // This branch shows its own dialog and returns before
                                // startActivity, since intent stays null on this path.
                                AlertDialog.Builder d = new AlertDialog.Builder(requireContext());

                                LayoutInflater li = LayoutInflater.from(requireContext());
                                View dialogView = li.inflate(R.layout.more_services_layout, null);

                                GridView gvServices = dialogView.findViewById(R.id.gvServices);

                                ArrayList<GridMenuItem> services = new ArrayList<>();

                                ServicesAdapter adapter = new ServicesAdapter(requireContext(), services);
                                gvServices.setAdapter(adapter);

                                d.setView(dialogView);

                                AlertDialog ad = d.create();
                                ad.show();
                                return;
                            } else if (InputUtils.isString(HomeFragment.this, R.string.google_play_store, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.fastag, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.loan_emi, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.water, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(14, intent, "ServiceID", "ServiceName", R.string.water);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.credit_card, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
                            } else if (InputUtils.isString(HomeFragment.this, R.string.cable_tv, item.label)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
                            } else {
                                return;
                            }

                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyClickEffect(grid);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

                    param.leftMargin = 5;
                    param.rightMargin = 5;

                    param.width = 0;
                    billPaymentGrid.addView(grid, param);
                }
            } else {
                billPaymentCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every entry of the auth and services arrays as text into one list, then switches
     * the UTI flags on from it. A JSON error keeps whatever was collected before it, so a reply
     * with auth but no services still uses the auth entries. The tile's visibility follows
     * utiServicesEnabled on each call.
     */
    public void loadAuthorizedServices(String result) {
        ArrayList<String> services = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            JSONArray auth = object.getJSONArray("auth");
            for (int i = 0; i < auth.length(); i++) {
                // toString turns numbers and strings alike into text, so an entry of 17 and one of
                // "17" both match the String.valueOf(17) check below.
                services.add(auth.get(i).toString());
            }

            JSONArray platformServices = object.getJSONArray("services");
            for (int i = 0; i < platformServices.length(); i++) {
                services.add(platformServices.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The UTI tile needs both entries at once: the text of ResponseCodes.CANCEL_START alone,
        // or 17 alone, leaves utiServicesEnabled as it was.
        if (services.contains(ResponseCodes.CANCEL_START.toString()) && services.contains(String.valueOf(17))) {
            utiServicesEnabled = true;
        }

        if (services.contains(ResponseCodes.CANCEL_END.toString())) {
            utiRegistrationEnabled = true;
        }

        if (services.contains(ResponseCodes.TIMEOUT_START.toString())) {
            utiCouponEnabled = true;
        }

        if (utiServicesEnabled) {
            utiServicesLayout.setVisibility(View.VISIBLE);
        } else {
            utiServicesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In the dialog branch, showAddMoneyDialog hides the gateway row whatever paymentGateway
     * holds, though the gateway message text is still passed through to it.
     */
    @Override
    public void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        if (attachedContext != null) {
            // The first answer after start only decides whether the QR layout is shown
            if (pendingVisibility) {
                if (qr) {
                    qrLayout.setVisibility(View.VISIBLE);
                } else {
                    qrLayout.setVisibility(View.GONE);
                }
                // Cleared after the first answer, so any later answer opens the add-money dialog
                // instead of changing the QR tile.
                pendingVisibility = false;
            } else {
                showAddMoneyDialog(upi, upiApps, icici, collectPay, upiMsg, upiAppMsg, paymentGatewayMsg, iciciMsg);
            }
        }
    }

    /**
     * Parses the payment-options reply and shows a dialog with one row per enabled add-money
     * method. Required keys include upi, upi_apps, their messages, the pgw_ flags, pgw_msg,
     * icici_bank, its message and collect_pay; a missing one throws JSONException, which is
     * caught, so no dialog appears.
     */
    public void showPaymentGatewayDialog(String result) {
        try {
            AlertDialog.Builder d = new AlertDialog.Builder(requireContext());

            JSONObject jsonObject = new JSONObject(result);

            // Flags follow the reply's "1" convention: "1" turns a row on and any other text
            // leaves it off.
            Boolean upi = jsonObject.getString("upi").equals("1");
            Boolean upiApps = jsonObject.getString("upi_apps").equals("1");
            String upiMsg = jsonObject.getString("upi_msg");
            String upiAppMsg = jsonObject.getString("upi_app_msg");

            // Payment Gateway
            Boolean pg = jsonObject.getString("pgw_status").equals("1");
            Boolean pgNetbanking = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean pgUPI = jsonObject.getString("pgw_upi").equals("1");
            // The debit-card flag reads pgw_debit_card when present, else pgw_card; with neither
            // key the lookup throws and no dialog is shown.
            Boolean pgDebitCard = (jsonObject.has("pgw_debit_card") ? jsonObject.getString("pgw_debit_card") : jsonObject.getString("pgw_card")).equals("1");
            Boolean pgCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean pgWallet = jsonObject.getString("pgw_wallet").equals("1");
            String pgMsg = jsonObject.getString("pgw_msg");

            // Each message prefers its pg_*_message key and falls back to an older name; the
            // debit-card text falls back to the general pgw_msg instead. A reply with cc_msg but
            // no pg_cc_message uses cc_msg; one with neither throws.
            String pgCreditCardMsg = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            String pgDebitCardMsg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pgMsg;
            String pgNetbankingMsg = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String pgUPIMsg = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String pgWalletMsg = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");


            Boolean cashfreeVPA = false;
            Boolean icici = jsonObject.getString("icici_bank").equals("1");
            String iciciMsg = jsonObject.getString("icici_bank_msg");
            Boolean collectPay = jsonObject.getString("collect_pay").equals("1");
            String cashfreeMsg = "";
            String vpa = "";

            // cashfree_vpa, cashfree_vpa_msg and vpa are optional and default to off or empty, so
            // replies without them simply hide the VPA row.
            if (jsonObject.has("cashfree_vpa")) {
                cashfreeVPA = jsonObject.getString("cashfree_vpa").equals("1");
            }

            cashfreeMsg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";

            if (jsonObject.has("vpa")) {
                vpa = jsonObject.getString("vpa");
            }

            LayoutInflater li = LayoutInflater.from(requireContext());
            View dialogView = li.inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
            RoundRectView collectPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView upiPGLayout = dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView ccPGLayout = dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView dcPGLayout = dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView nbPGLayout = dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView walletPGLayout = dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaLayout = dialogView.findViewById(R.id.vpa_layout);

            TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppsMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upiMsg);
            tvUPIAppsMsg.setText(upiAppMsg);
            tvICICIMsg.setText(iciciMsg);
            tvPGUPIMsg.setText(pgUPIMsg);
            tvPGCCMsg.setText(pgCreditCardMsg);
            tvPGDCMsg.setText(pgDebitCardMsg);
            tvPGNBMsg.setText(pgNetbankingMsg);
            tvPGWalletMsg.setText(pgWalletMsg);
            tvVPAMsg.setText(cashfreeMsg);

            // Each row is shown or hidden by its own flag. The bank row has no flag and keeps the
            // visibility its layout gives it, and its message view keeps the layout's text.
            if (upi) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upiApps) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            if (icici) {
                iciciLayout.setVisibility(View.VISIBLE);
            } else {
                iciciLayout.setVisibility(View.GONE);
            }

            if (collectPay) {
                collectPayLayout.setVisibility(View.VISIBLE);
            } else {
                collectPayLayout.setVisibility(View.GONE);
            }

            // The five gateway rows need the master pgw_status flag as well as their own: with
            // pgw_status "0" all five stay hidden even if pgw_upi is "1".
            if (pg) {
                if (pgUPI) {
                    upiPGLayout.setVisibility(View.VISIBLE);
                } else {
                    upiPGLayout.setVisibility(View.GONE);
                }

                if (pgCreditCard) {
                    if (pgCreditCard) {
                        ccPGLayout.setVisibility(View.VISIBLE);
                    } else {
                        ccPGLayout.setVisibility(View.GONE);
                    }
                } else {
                    ccPGLayout.setVisibility(View.GONE);
                }

                if (pgDebitCard) {
                    dcPGLayout.setVisibility(View.VISIBLE);
                } else {
                    dcPGLayout.setVisibility(View.GONE);
                }

                if (pgNetbanking) {
                    nbPGLayout.setVisibility(View.VISIBLE);
                } else {
                    nbPGLayout.setVisibility(View.GONE);
                }

                if (pgWallet) {
                    walletPGLayout.setVisibility(View.VISIBLE);
                } else {
                    walletPGLayout.setVisibility(View.GONE);
                }
            } else {
                upiPGLayout.setVisibility(View.GONE);
                ccPGLayout.setVisibility(View.GONE);
                dcPGLayout.setVisibility(View.GONE);
                nbPGLayout.setVisibility(View.GONE);
                walletPGLayout.setVisibility(View.GONE);
            }

            if (cashfreeVPA) {
                vpaLayout.setVisibility(View.VISIBLE);
            } else {
                vpaLayout.setVisibility(View.GONE);
            }

            d.setView(dialogView);

            final AlertDialog dialog = d.create();
            // A transparent window background means only the inflated layout's own shapes are
            // drawn, not the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Listeners are attached after show; each dismisses the dialog before opening its
            // screen, so returning to the home screen does not find the dialog still open.
            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoney.class);
                    startActivity(intent);
                }
            });

            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), FundRequest.class);
                    startActivity(intent);
                }
            });

            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
                    startActivity(intent);
                }
            });

            collectPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), CollectPayRequest.class);
                    startActivity(intent);
                }
            });

            // Every gateway row opens AddMoneyCashfree with exactly one boolean extra naming the
            // method: upi, credit_card, debit_card, netbanking or wallet.
            upiPGLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            ccPGLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            dcPGLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            nbPGLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            walletPGLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            // Copied into a final local because the anonymous listener may only capture
            // effectively final variables, and vpa is reassigned above.
            final String finalVPA = vpa;
            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", finalVPA);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, upiPGLayout, ccPGLayout, dcPGLayout, nbPGLayout, walletPGLayout, vpaLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the simpler add-money dialog from flags already parsed by the caller. The gateway, VPA
     * and UPI-gateway rows are always hidden here, and each row's click goes to a listener object
     * that is given this fragment and the dialog.
     */
    public void showAddMoneyDialog(Boolean upi, Boolean upiApps, Boolean icici, Boolean collectPay, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg) {
        AlertDialog.Builder d = new AlertDialog.Builder(requireContext());

        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaLayout = dialogView.findViewById(R.id.vpa_layout);
        RoundRectView upiGatewayLayout = dialogView.findViewById(R.id.upi_gateway_layout);

        TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppsMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);
        TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);
        TextView tvUPIGatewayMsg = dialogView.findViewById(R.id.tvUPIGatewayMsg);

        tvUPIMsg.setText(upiMsg);
        tvUPIAppsMsg.setText(upiAppMsg);
        tvPaymentGatewayMsg.setText(paymentGatewayMsg);
        tvICICIMsg.setText(iciciMsg);
        // The VPA and UPI-gateway texts are blanked because this method never shows those rows.
        tvVPAMsg.setText("");
        tvUPIGatewayMsg.setText("");

        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (upiApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        paymentGatewayLayout.setVisibility(View.GONE);

        if (icici) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (collectPay) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        vpaLayout.setVisibility(View.GONE);
        upiGatewayLayout.setVisibility(View.GONE);

        d.setView(dialogView);

        AlertDialog dialog = d.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        upiLayout.setOnClickListener(new AddMoneyClickListener(this, dialog));
        bankLayout.setOnClickListener(new FundRequestClickListener(this, dialog));
        upiAppsLayout.setOnClickListener(new SelectUpiAppClickListener(this, dialog));
        paymentGatewayLayout.setOnClickListener(new AddMoneyPgClickListener(this, dialog));
        iciciLayout.setOnClickListener(new AddMoneyIciciClickListener(this, dialog));
        collectPayLayout.setOnClickListener(new CollectPayRequestClickListener(this, dialog));
        vpaLayout.setOnClickListener(new RazorpayAddMoneyUpiClickListener(this, dialog));
        upiGatewayLayout.setOnClickListener(new UpiPaymentClickListener(this, dialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayLayout, upiGatewayLayout);
    }

    /**
     * Parses a top-level JSON array of offers; every entry needs thumbnail_img, offer_type,
     * service_id, service, type, message and description. A failure stops the loop but keeps
     * offers parsed before it, so a bad third entry still shows the first two. The slider card is
     * shown only when at least one offer parsed.
     */
    public void loadOffers(String result) {
        ArrayList<OfferItem> offerItems = new ArrayList<>();
        try {
            JSONArray offers = new JSONArray(result);
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                String image = offer.getString("thumbnail_img");
                String type = offer.getString("offer_type");
                String serviceId = offer.getString("service_id");
                String serviceName = offer.getString("service");
                offer.getString("type");
                String offerMessage = offer.getString("message");
                String offerDescription = offer.getString("description");

                // Constructor order is image, message, description, service id, service name and
                // offer type; the type value fetched above is discarded but still required, since
                // a missing key throws.
                OfferItem offerItem = new OfferItem(image, offerMessage, offerDescription, serviceId, serviceName, type);
                offerItems.add(offerItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (offerItems.size() > 0) {
            offersSliderCard.setVisibility(View.VISIBLE);
        } else {
            offersSliderCard.setVisibility(View.GONE);
        }

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(R.drawable.gradient_1);
        colors.add(R.drawable.gradient_2);
        colors.add(R.drawable.gradient_3);
        colors.add(R.drawable.gradient_4);
        colors.add(R.drawable.gradient_5);
        colors.add(R.drawable.gradient_6);
        colors.add(R.drawable.gradient_7);
        colors.add(R.drawable.gradient_8);
        colors.add(R.drawable.gradient_9);
        colors.add(R.drawable.gradient_10);

        // Old offer views are removed first so a repeated reply replaces the cards rather than
        // appending to them.
        offersLayout.removeAllViews();
        for (int i = 0; i < offerItems.size(); i++) {
            View item = LayoutInflater.from(requireContext()).inflate(R.layout.slider_banner_layout, null);
            LinearLayout linearLayout = item.findViewById(R.id.linearLayout);
            ImageView imageView = item.findViewById(R.id.imageView);
            TextView title = item.findViewById(R.id.tvHeading);
            TextView description = item.findViewById(R.id.tvData);
            final OfferItem offerItem = offerItems.get(i);
            title.setText(offerItem.title);
            description.setText(offerItem.description);

            // Offer images come from OFFER_IMAGE_URL plus the thumbnail path, a different base
            // from service icons and profile photos.
            AppUtils.loadImage(requireContext(), imageView, ApiUrls.OFFER_IMAGE_URL + offerItem.imageUrl);

            // Backgrounds cycle through the ten gradients by index: offer 0 gets gradient_1, offer
            // 9 gets gradient_10, and offer 11 wraps to gradient_2.
            linearLayout.setBackgroundResource(colors.get(i % colors.size()));
            // HomeServiceClickListener is given this fragment and the card's own offer, so each
            // card handles its click with its own data.
            item.setOnClickListener(new HomeServiceClickListener(this, offerItem));

            ViewUtils.applyClickEffect(item);
            offersLayout.addView(item);
        }
    }

    /**
     * Scans the social-media reply and opens every entry whose media equals YOUTUBE ignoring case,
     * so two matching entries start two viewers and none starts nothing. Every entry needs media;
     * a missing key or no app able to open the link throws and ends the scan, with the error only
     * printed.
     */
    public void openYoutubeLinks(String result) {
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("media").equalsIgnoreCase("YOUTUBE")) {
                    String youtubeLinks = object.getString("link");
                    Intent intent;
                    Uri uri = Uri.parse(youtubeLinks);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as the YouTube handler, matching TELEGRAM ignoring case and opening each match's
     * link.
     */
    public void openTelegramLinks(String result) {
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("media").equalsIgnoreCase("TELEGRAM")) {
                    String telegramLinks = object.getString("link");
                    Intent intent;
                    Uri uri = Uri.parse(telegramLinks);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as the YouTube handler, matching INSTAGRAM ignoring case and opening each match's
     * link.
     */
    public void openInstagramLinks(String result) {
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("media").equalsIgnoreCase("INSTAGRAM")) {
                    String instagramLinks = object.getString("link");
                    Intent intent;
                    Uri uri = Uri.parse(instagramLinks);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as the YouTube handler, matching FACEBOOK ignoring case and opening each match's
     * link.
     */
    public void openFacebookLinks(String result) {
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("media").equalsIgnoreCase("FACEBOOK")) {
                    String facebookLinks = object.getString("link");
                    Intent intent;
                    Uri uri = Uri.parse(facebookLinks);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the profile photo off the main thread and shows it in photo. The URL arrives as
     * the first element of a String array, so execute must be given a String[]; any other argument
     * type fails the cast.
     */
    @SuppressLint("StaticFieldLeak")
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap bitmap;

            // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
            // recording the request for Firebase Performance Monitoring; try-with-resources closes
            // the stream whether or not decoding succeeds. Any error yields a null bitmap.
            try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(@Nullable Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // Runs on the main thread; the attached check keeps the view untouched after detach. A
            // null bitmap from a failed download clears the image.
            if (attachedContext != null) {
                photo.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same download as PhotoLoadTask, but the result goes into the ImageView given to the
     * constructor, so one task class serves any target view.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ImageLoadTask extends AsyncTask {
        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap bitmap;

            try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(@Nullable Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            if (attachedContext != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the alert image chosen by the details parser and shows it in a popup over the home
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    public final class AlertImageTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap bitmap;

            try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(@Nullable Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // The dialog is built even when the download failed, in which case its image is empty.
            // With setCancelable(false), back and outside touches do not close it; the close
            // icon's listener is the way out.
            if (attachedContext != null) {
                AlertDialog.Builder d = new AlertDialog.Builder(requireContext());

                LayoutInflater li = LayoutInflater.from(requireContext());
                View dialogView = li.inflate(R.layout.alert_image, null);

                ImageView ivClose = dialogView.findViewById(R.id.ivClose);

                ImageView imageView = dialogView.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);

                d.setView(dialogView);
                d.setCancelable(false);

                final AlertDialog alertDialog = d.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                ivClose.setOnClickListener(new DialogDismissListener(alertDialog));

                // Clearing the flag after showing means later details replies skip the popup until
                // the flag is set true again elsewhere.
                HomeActivity.isActivityReady = false;
            }
        }
    }

    /**
     * Adapter for the grid in the More dialog: each cell shows an item's icon and label and routes
     * a click by label, like the main grids. Unmatched labels show the coming-soon toast instead
     * of opening a screen.
     */
    public final class ServicesAdapter extends ArrayAdapter<GridMenuItem> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<GridMenuItem> items;

        public ServicesAdapter(Context context, ArrayList<GridMenuItem> items) {
            super(context, R.layout.more_services_view, items);

            this.context = context;
            this.layoutResourceId = R.layout.more_services_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // The passed view is replaced by a fresh inflation each time, so no icon, text or
            // listener carries over from a recycled cell.
            view = LayoutInflater.from(context).inflate(layoutResourceId, null);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView textView = view.findViewById(R.id.textView);

            final GridMenuItem serviceItem = items.get(position);
            imageView.setImageResource(serviceItem.iconResId);
            textView.setText(serviceItem.label);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Routing here covers a wider set of labels than the bill-payment grid,
                    // including utilities payments and landline; any other label shows the toast
                    // and returns before startActivity, since intent is unset on that path.
                    if (InputUtils.isString(HomeFragment.this, R.string.fastag, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.google_play_store, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.broadband, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.credit_card, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.loan_emi, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.cable_tv, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.water, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(14, intent, "ServiceID", "ServiceName", R.string.water);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.utilities_payments, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(20, intent, "ServiceID", "ServiceName", R.string.utilities_payments);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.gas, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                    } else if (InputUtils.isString(HomeFragment.this, R.string.landline, serviceItem.label)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        InputUtils.putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);
                    } else {
                        Context context = requireContext();
                        Integer toastType = ResultCodes.INFO;
                        AppUtils.showToast(context, getResources().getString(R.string.coming_soon));
                        return;
                    }

                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
