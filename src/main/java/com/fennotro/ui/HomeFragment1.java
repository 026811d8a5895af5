/*
 * Drives the home screen: the wallet balance, member profile, news ticker, service grid, banner
 * carousel, recharge totals, and the add-money and money-transfer entry points. Each onResume
 * sends a balance request. While isLoggedIn is set, the balance reply sends a profile request. The
 * profile reply fills shared state in AppUtils and HomeActivity, builds the grid and sends the
 * recharge-summary request. Replies to the ApiCall requests made here arrive in onResult, which
 * picks a parser from the single request field, so that field is set before every send. The image
 * tasks and the listener callbacks touch views only while context is non-null, which holds between
 * onAttach and onDetach.
 */
package com.fennotro.ui;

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
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.core.AppUtils;
import app.core.MoneyTransferCheckListener;
import app.core.GridMenuItem;
import app.core.RefreshListener;
import app.core.ResponseCode;
import app.core.ServiceType;
import app.core.ViewUtils;
import app.payment.response.ServerResponseHandler;
import app.paymentlog.ResponseHandler;
import app.qrcode2.PaymentOptionsCallback;
import app.shop.ui.PicassoImageGetter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import app.requests.MoneyTransferCheckRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;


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
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Acts as the callback object for four listener interfaces. All of its state lives in public
 * fields that the inner task and data classes read through the outer instance.
 */
public class HomeFragment1 extends Fragment implements ApiResponseListener, RefreshListener, MoneyTransferCheckListener, PaymentOptionsCallback {

    /**
     * Set in onAttach and cleared in onDetach, so a non-null value means the fragment is still
     * attached. onResult, onRefresh, onFlagsChanged, onSettingsChanged and all three image tasks
     * test it before touching views or calling requireContext.
     */
    public Context context;
    public ImageView ivPhoto;
    public TextView tvWalletBalance, tvMemberName, tvMobileNumber, tvEmail, tvEarning, tvSuccess, tvPending, tvFailed, tvNews;
    /**
     * Starts empty, so a news tap before any profile reply opens NewsList with no items. Each
     * handled profile reply swaps in a new list and stores that same list in AppUtils.newsPanels.
     */
    public ArrayList<NewsPanel> newsPanels;
    public LinearLayout add_money_layout, aeps_settlement_layout, qr_layout;
    public GridLayout servicesGrid;
    /**
     * Shown in place of servicesGrid while the profile request is in flight.
     */
    public ShimmerFrameLayout shimmer_view;
    public CardView cvBanking;
    /**
     * Configured only when a profile reply carries at least one slider.
     */
    public CarouselView carouselView;

    /**
     * Code of the reply onResult is waiting for. One field serves every request, so it is set
     * immediately before each send, and a reply is parsed by whatever code the field holds when it
     * arrives. Its starting value 0 matches no branch, so a reply that comes before any request
     * was tagged is ignored.
     */
    public Integer request = 0;
    /**
     * Reply codes that onResult dispatches on. They are compared by value with compareTo, not by
     * Integer identity.
     */
    public final Integer requestGetProfile = 1;
    public final Integer requestBalance = 2;
    public final Integer requestPan = 3;
    public final Integer requestInsurance = 4;
    public final Integer requestRechargeSummary = 5;
    /**
     * A reply tagged request_get_upi is rendered by showPaymentGatewayDialog, and a reply tagged
     * requestPaymentGateway by showUpiDialog. These are the last two branches of onResult.
     */
    public final Integer request_get_upi = 8;
    public final Integer requestPaymentGateway = 9;
    /**
     * True from onCreateView until the first non-error profile reply is handled. While it is true,
     * each balance reply also requests the profile, so a rebuilt view loads the profile again, and
     * later resumes only refresh the balance.
     */
    public Boolean isLoggedIn = false;

    /**
     * Only prepares the empty news list. Views are bound later, in onCreateView.
     */
    public HomeFragment1() {
        newsPanels = new ArrayList<>();
    }

    /**
     * Casts the host to HomeActivity, so this fragment works only inside that activity; any other
     * host throws ClassCastException here. The drawer is locked once the host activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity)getActivity()).lockDrawer();
    }

    /**
     * Keeps the context so that later callbacks can tell whether the fragment is still attached.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Inflates the layout, binds every view field and wires the tap handlers. No data is requested
     * here, because onResume starts the loading chain. Setting isLoggedIn makes the next balance
     * reply also fetch the profile for this new view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home1, container, false);

        isLoggedIn = true;

        ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        tvWalletBalance = (TextView) view.findViewById(R.id.tvWalletBalance);
        tvMemberName = (TextView) view.findViewById(R.id.tvMemberName);
        tvMobileNumber = (TextView) view.findViewById(R.id.tvMobileNumber);
        tvEmail = view.findViewById(R.id.tvEmail);
        add_money_layout = (LinearLayout)view.findViewById(R.id.add_money_layout);
        aeps_settlement_layout = (LinearLayout)view.findViewById(R.id.aeps_settlement_layout);
        servicesGrid = (GridLayout)view.findViewById(R.id.gvServices);
        shimmer_view = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view);
        tvSuccess = (TextView) view.findViewById(R.id.tvSuccess);
        tvEarning = (TextView) view.findViewById(R.id.tvEarning);
        tvPending = (TextView) view.findViewById(R.id.tvPending);
        tvFailed = (TextView) view.findViewById(R.id.tvFailed);
        RoundRectView newsView = view.findViewById(R.id.newsView);
        LinearLayout bannerLayout = view.findViewById(R.id.bannerLayout);
        tvNews = (TextView) view.findViewById(R.id.tvNews);
        cvBanking = (CardView) view.findViewById(R.id.cvBanking);
        carouselView = (CarouselView) view.findViewById(R.id.carouselView);
        qr_layout = (LinearLayout)view.findViewById(R.id.qr_layout);

        // Stays hidden until loadServices finds a "Money Transfer" or "AEPS" service enabled.
        // Nothing else in this class hides it again.
        cvBanking.setVisibility(View.GONE);

        // Sends a PAYMENT_LOG request with an empty parameter map, passing this fragment as the
        // callback object together with the flag true and the code 6. No dialog is opened directly
        // from this tap.
        add_money_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> data = new HashMap<>();
                new ResponseHandler(requireContext(), requireActivity(), ApiUrls.PAYMENT_LOG, data, HomeFragment1.this, true, 6).execute();
            }
        });

        // The settlement tile and the banking card both go through openMoneyTransfer. That method
        // either opens the money-transfer screen or asks the server first.
        aeps_settlement_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMoneyTransfer(HomeFragment1.this);
            }
        });

        // Opens the full news list with the same items the ticker shows.
        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });
        // Selection lets a marquee-ellipsized TextView scroll without holding focus, so the ticker
        // keeps moving.
        tvNews.setSelected(true);

        cvBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoneyTransfer(HomeFragment1.this);
            }
        });

        qr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(requireContext(),QRActivity.class);
                startActivity(i);
            }
        });

        // Gives the five tappable areas the shared click effect. Views created later, such as grid
        // cells and dialog rows, get the effect where they are built.
        ViewUtils.applyClickEffect(add_money_layout, aeps_settlement_layout, tvNews, cvBanking, qr_layout);

        return view;
    }

    /**
     * Clearing context is the signal that every later callback checks. Replies and downloads that
     * finish after detach are then dropped instead of touching released views.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Runs on every return to the screen, so the balance is always refreshed. The request code is
     * set before sending because onResult reads it when the reply lands. The balance branch then
     * decides whether the profile request follows.
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> data = new HashMap<>();
        request = requestBalance;
        new ApiCall(requireContext(), requireActivity(), ApiUrls.BALANCE, data, HomeFragment1.this, false).send();
    }

    /**
     * Single entry point for ApiCall replies; the request field chooses the parser. Only the
     * balance and profile branches send more requests, so the chain runs balance, then profile
     * while isLoggedIn is true, then the recharge summary. The PAN and insurance branches only
     * open a URL taken from the reply.
     */
    @Override
    public void onResult(String result, boolean isError) {
        // Error replies, and replies arriving after onDetach, are dropped without touching
        // request, so the chain stops there. Because isLoggedIn stays true after a dropped balance
        // or profile reply, the next onResume runs the whole chain again. A failed profile reply
        // still swaps the shimmer for the grid.
        if (! isError && context != null) {
            // The shimmer is hidden before parsing starts, so a malformed profile reply still
            // leaves the grid showing instead of the loading placeholder.
            if (request.compareTo(requestGetProfile) == 0) {
                shimmer_view.setVisibility(View.GONE);
                servicesGrid.setVisibility(View.VISIBLE);
                try {
                    // A fresh list on every profile reply keeps statuses from piling up across
                    // reloads. Entries are added in the order DMT, AePS, the services array, and
                    // finally Refer & Earn, after the grid has been built.
                    HomeActivity.serviceStatuses = new ArrayList<>();

                    JSONObject jObject = new JSONObject(result);
                    // customer_details and its first_name, last_name, customer_display_id, mobile
                    // and customer_type fields are required. A missing one throws JSONException,
                    // which skips the rest of this block but not the summary request placed after
                    // the catch.
                    JSONObject customer_details = jObject.getJSONObject("customer_details");

                    User user = new User();
                    user.setFname(customer_details.getString("first_name"));
                    user.setLname(customer_details.getString("last_name"));
                    user.setId(customer_details.getString("customer_display_id"));
                    user.setMobile(customer_details.getString("mobile"));
                    user.setType(customer_details.getString("customer_type"));
                    // email is optional; without it, the user's email keeps its initial value.
                    if (customer_details.has("email"))
                        user.setEmail(customer_details.getString("email"));

                    // onRefresh later reads this global currentUser for the photo file name. It is
                    // saved as JSON through AppUtils.saveUser before the header texts are filled.
                    AppUtils.currentUser = user;

                    // Crash reports are tagged with the display id and the full name of the member
                    // just parsed.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                    AppUtils.saveUser(AppUtils.toJson(AppUtils.currentUser));
                    tvMemberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    tvMobileNumber.setText(AppUtils.currentUser.getMobile());
                    tvEmail.setText(AppUtils.currentUser.getEmail());

                    // Only the exact string "1" counts as enabled, here and in every status below;
                    // "0", "true" or an empty value all mean disabled. openMoneyTransfer checks
                    // these DMT and AePS keys, while loadServices looks for "Money Transfer" and
                    // "AEPS", which in this class can only come from the services array.
                    if (customer_details.has("money_transfer_status")) {
                        Boolean dmtStatus = customer_details.getString("money_transfer_status").equals("1");
                        ServiceStatus dmtService = new ServiceStatus("DMT", dmtStatus);
                        HomeActivity.serviceStatuses.add(dmtService);
                    }

                    if (customer_details.has("aeps_status")) {
                        Boolean aepsStatus = customer_details.getString("aeps_status").equals("1");
                        ServiceStatus aepsService = new ServiceStatus("AePS", aepsStatus);
                        HomeActivity.serviceStatuses.add(aepsService);
                    }

                    // Entries with alert_type "1" become ticker items. Any other type is taken as
                    // the popup image, and when several exist the last one wins. For types 1, 2, 2
                    // the ticker holds one item and image holds the third entry's html_code.
                    JSONArray notifications = jObject.getJSONArray("notifications");

                    newsPanels = new ArrayList<>();
                    String image = "";
                    for (int i = 0; i < notifications.length(); i++) {
                        JSONObject jsonObject = notifications.getJSONObject(i);
                        if (jsonObject.getString("alert_type").equals("1")) { // Top Alert
                            NewsPanel panel = new NewsPanel();
                            panel.setNews(jsonObject.getString("html_code"));
                            newsPanels.add(panel);
                        } else { // Alert Image
                            image = jsonObject.getString("html_code");
                        }
                    }

                    AppUtils.newsPanels = newsPanels;

                    // Items are joined with five tab characters between them and none at either
                    // end. For items A and B the HTML is A, then five tabs, then B; an empty list
                    // gives an empty string.
                    String htmlData = "";
                    for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                        if (! htmlData.equals("")) {
                            htmlData += "\t\t\t\t\t";
                        }
                        htmlData += AppUtils.newsPanels.get(i).getNews();
                    }

                    // The image getter lets <img> tags inside the ticker HTML load into tvNews.
                    // API 24 and above use the compact-mode overload, and older versions use the
                    // flagless overload.
                    PicassoImageGetter imageGetter = new PicassoImageGetter(requireContext(), tvNews);
                    tvNews.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(htmlData, Html.FROM_HTML_MODE_COMPACT, imageGetter, null) : Html.fromHtml(htmlData, imageGetter,null));

                    // The popup is considered only while HomeActivity.isActivityReady is true.
                    // With no show_image preference the image is shown; with the preference
                    // present, it is shown only when that preference is true. In both cases an
                    // empty image name skips the download.
                    if (HomeActivity.isActivityReady) {
                        SharedPreferences prefs = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if (prefs.contains("show_image")) {
                            if (Boolean.valueOf(prefs.getBoolean("show_image", false))) {
                                if (! image.equals("")) {
                                    // The reply holds only a file name, so IMAGE_BASE_URL is
                                    // prefixed to form the download URL. onRefresh builds the
                                    // photo URL the same way.
                                    String url = ApiUrls.IMAGE_BASE_URL + image;
                                    new AlertImageTask().execute(url);
                                }
                            }
                        } else {
                            if (! image.equals("")) {
                                String url = ApiUrls.IMAGE_BASE_URL + image;
                                new AlertImageTask().execute(url);
                            }
                        }
                    }

                    // Each services entry adds one named status. loadServices looks up these
                    // names, so a name spelled differently from its strings leaves that tile out.
                    JSONArray jsonArray = jObject.getJSONArray("services");
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String service = jsonObject.getString("service");
                        Boolean status = jsonObject.getString("status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus(service, status);
                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }

                    // Runs before Refer & Earn is added and before the sliders are parsed, so a
                    // missing refer_earn or sliders key still leaves the grid built.
                    loadServices();

                    // refer_earn is required; without it, JSONException skips this status and the
                    // whole carousel.
                    JSONObject refer_earn = jObject.getJSONObject("refer_earn");
                    ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", refer_earn.getString("status").equals("1"));
                    HomeActivity.serviceStatuses.add(serviceStatus);

                    JSONArray sliders = jObject.getJSONArray("sliders");

                    // Each slider entry contributes only its slider_image value, in array order.
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < sliders.length(); i++) {
                        JSONObject jsonObject = sliders.getJSONObject(i);
                        String sliderImage = jsonObject.getString("slider_image");
                        imageUrls.add(sliderImage);
                    }

                    // With no sliders, the carousel is never sized or shown. The size is set
                    // before the listener and show(), and the callback receives this fragment and
                    // the URL list so it can bind each page.
                    if (imageUrls.size() > 0) {
                        carouselView.setSize(imageUrls.size());
                        carouselView.setCarouselViewListener(new HomeFragment1SliderCallback(this, imageUrls));
                        carouselView.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed outside the try, so the summary request and the ServerResponseHandler
                // call are made even when the profile JSON was malformed. request is switched
                // first so that the summary reply lands in its own branch.
                request = requestRechargeSummary;
                new ApiCall(requireContext(),requireActivity(), ApiUrls.RECHARGE_SUMMARY, new HashMap<>(), this, false).send();

                // Also started with this fragment as the callback object, with the flag false and
                // the code 4.
                new ServerResponseHandler(requireContext(), requireActivity(), this, false, 4).execute();
                // Cleared even when parsing failed above, because only an error callback keeps the
                // flag set.
                isLoggedIn = false;
            } else if (request.compareTo(requestBalance) == 0) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    String balance = jObject.getString("balance");
                    BigDecimal bal = null;
                    try {
                        bal = new BigDecimal(balance);
                    } catch (Exception e) {
                        bal = BigDecimal.ZERO;
                    }
                    tvWalletBalance.setText(bal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The shimmer is shown and the grid hidden before the profile request goes out.
                // The profile branch, or its error path, reverses this.
                if (isLoggedIn) {
                    HashMap<String, String> data = new HashMap<>();
                    request = requestGetProfile;
                    shimmer_view.setVisibility(View.VISIBLE);
                    servicesGrid.setVisibility(View.GONE);
                    new ApiCall(requireContext(), requireActivity(), ApiUrls.PROFILE, data, HomeFragment1.this, false).send();
                }
            } else if (request.compareTo(requestPan) == 0) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Uri uri = Uri.parse(jObject.getString("pan"));
                    Intent panIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(panIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (request.compareTo(requestInsurance) == 0) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Uri uri = Uri.parse(jObject.getString("insurance"));
                    Intent insuranceIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(insuranceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (request.compareTo(requestRechargeSummary) == 0) {
                try {
                    JSONObject jObject = new JSONObject(result);

                    JSONObject success_recharge = jObject.getJSONObject("success_recharge");
                    String success_recharge_count = success_recharge.getString("count");
                    String success_recharge_total = success_recharge.getString("total");

                    BigDecimal count = null;
                    try {
                        count = new BigDecimal(success_recharge_count);
                    } catch (Exception e) {
                        count = BigDecimal.ZERO;
                    }
                    BigDecimal total = null;
                    try {
                        total = new BigDecimal(success_recharge_total);
                    } catch (Exception e) {
                        total = BigDecimal.ZERO;
                    }
                    // getResources needs the fragment to be attached, which the context check at
                    // the top of onResult ensures.
                    tvSuccess.setText(getResources().getString(R.string.rupee) + " " + total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + count.stripTrailingZeros().toPlainString() + ")");

                    JSONObject failed_recharge = jObject.getJSONObject("failed_recharge");
                    String failed_recharge_count = failed_recharge.getString("count");
                    String failed_recharge_total = failed_recharge.getString("total");

                    count = null;
                    try {
                        count = new BigDecimal(failed_recharge_count);
                    } catch (Exception e) {
                        count = BigDecimal.ZERO;
                    }
                    total = null;
                    try {
                        total = new BigDecimal(failed_recharge_total);
                    } catch (Exception e) {
                        total = BigDecimal.ZERO;
                    }
                    tvFailed.setText(getResources().getString(R.string.rupee) + " " + total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + count.stripTrailingZeros().toPlainString() + ")");

                    JSONObject pending_recharge = jObject.getJSONObject("pending_recharge");
                    String pending_recharge_count = pending_recharge.getString("count");
                    String pending_recharge_total = pending_recharge.getString("total");

                    count = null;
                    try {
                        count = new BigDecimal(pending_recharge_count);
                    } catch (Exception e) {
                        count = BigDecimal.ZERO;
                    }
                    total = null;
                    try {
                        total = new BigDecimal(pending_recharge_total);
                    } catch (Exception e) {
                        total = BigDecimal.ZERO;
                    }
                    tvPending.setText(getResources().getString(R.string.rupee) + " " + total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + count.stripTrailingZeros().toPlainString() + ")");

                    // Commission has only a total, so the earning line has no count in brackets.
                    JSONObject commission = jObject.getJSONObject("commission");
                    String commission_total = commission.getString("total");

                    total = null;
                    try {
                        total = new BigDecimal(commission_total);
                    } catch (Exception e) {
                        total = BigDecimal.ZERO;
                    }
                    tvEarning.setText(getResources().getString(R.string.rupee) + " " + total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (request.compareTo(request_get_upi) == 0) {
                // Passes the raw reply string on; the dialog method parses it itself.
                showPaymentGatewayDialog(result);
            } else if (request.compareTo(requestPaymentGateway) == 0) {
                showUpiDialog(result);
            }
        } else if (context != null && request.compareTo(requestGetProfile) == 0) {
            shimmer_view.setVisibility(View.GONE);
            servicesGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so the caller passes in the fragment. When neither DMT nor AePS is enabled in
     * HomeActivity.serviceStatuses, it opens nothing. Instead it sends a MoneyTransferCheckRequest
     * with an empty map and the fragment as its listener. When either service is enabled, it opens
     * MoneyTransferAEPS at once.
     */
    public static void openMoneyTransfer(HomeFragment1 fragment) {
        if (!ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            HashMap<String, String> data = new HashMap<>();
            new MoneyTransferCheckRequest(fragment.requireContext(), fragment.requireActivity(), data, fragment).send();
        } else {
            Intent intent = new Intent(fragment.requireContext(), MoneyTransferAEPS.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * Builds one tile for each enabled service among prepaid, postpaid, DTH, landline,
     * electricity, gas, insurance and broadband, in that fixed order, and then fills servicesGrid.
     * If a status check fails partway, the tiles collected so far are still shown. The tiles and
     * the padding share one list, because ServiceGridData keeps the list it is given.
     */
    public final void loadServices() {
        ArrayList<GridMenuItem> items = new ArrayList<>();
        try {
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                items.add(new GridMenuItem(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                items.add(new GridMenuItem(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                items.add(new GridMenuItem(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                items.add(new GridMenuItem(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                items.add(new GridMenuItem(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                items.add(new GridMenuItem(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                items.add(new GridMenuItem(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }
            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                items.add(new GridMenuItem(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }
            // The banking card uses the names "Money Transfer" and "AEPS". Either one enabled
            // makes the card visible; neither adds a grid tile.
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)
                || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
                cvBanking.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServiceGridData adapter = new ServiceGridData(requireContext(), items);

        // Pad with empty, invisible cells so every row holds four items
        if (items.size() % 4 != 0) {
            // Worked example: six tiles give 6 % 4 = 2, so diff is 2, and two placeholders make
            // eight cells in two full rows. Zero tiles need no padding and leave the grid empty.
            int diff = 4 - adapter.items.size() % 4;
            for (int i=0; i<diff; i++)
                adapter.items.add(new GridMenuItem(0, ""));
        }

        // Skipped entirely when no tile is enabled, so an empty grid also gets no size listener.
        if (adapter.items.size() > 0) {
            for (int i = 0; i < adapter.items.size(); i++) {
                // Inflated with no parent, so the root layout_ attributes of service_view are not
                // applied at this point.
                View v = LayoutInflater.from(adapter.context).inflate(R.layout.service_view, null);

                ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
                TextView tvService = (TextView) v.findViewById(R.id.tvService);

                GridMenuItem gridMenuItem = adapter.items.get(i);

                imageView.setImageResource(gridMenuItem.iconRes);
                tvService.setText(gridMenuItem.label);

                // Placeholders carry icon 0. INVISIBLE keeps their cell space, unlike GONE, so the
                // last row stays aligned to four columns, and invisible views receive no taps.
                if (gridMenuItem.iconRes == 0)
                    v.setVisibility(View.INVISIBLE);

                // Each cell gets its own ServiceClickListener carrying its item and the shared
                // data bundle.
                v.setOnClickListener(new ServiceClickListener(adapter, gridMenuItem));

                ViewUtils.applyClickEffect(v);

                servicesGrid.addView(v);
            }

            // The size listener runs after layout, when the grid has real dimensions. It gets the
            // same data bundle as the click listeners.
            servicesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new GridSizeListener(adapter));
        }
    }

    /**
     * Downloads the member photo in the background when currentUser has a non-blank photo file
     * name. currentUser and that name must be non-null here, since trim is called on the name
     * directly. A detached fragment skips the load.
     */
    @Override
    public void onRefresh() {
        if (context != null) {
            if (! AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file();
                new PhotoLoadTask().execute(url);
            }
        }
    }

    /**
     * With all three flags false, it opens the instructions screen. Otherwise it opens
     * MoneyTransferRequest with the first true flag, in the order dmt, aeps, matm, as the request
     * type; dmt false, aeps true and matm true give SERVICE_TWO. The initial 0 is always replaced,
     * because that branch needs at least one true flag.
     */
    @Override
    public void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        if (context != null) {
            Intent intent;
            if (!dmt && !aeps && !matm) {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            } else {
                Integer type = 0;
                if (dmt) {
                    type = ServiceType.SERVICE_ONE;
                } else if (aeps) {
                    type = ServiceType.SERVICE_TWO;
                } else if (matm) {
                    type = ServiceType.SERVICE_SIX;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // ResponseCode.SERVICE_NOT_ACTIVE must be set before this callback fires, since toString
                // is called on it unconditionally.
                intent.putExtra("Response", ResponseCode.SERVICE_NOT_ACTIVE.toString());
                intent.putExtra("RequestType", type);
            }
            startActivity(intent);
        }
    }

    /**
     * Downloads one bitmap off the main thread and then sets it on ivPhoto on the main thread. The
     * first execute argument must be the URL string. Any network or decoding failure yields null,
     * and setImageBitmap(null) clears the photo.
     */
    public class PhotoLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String urlDisplay = (String) objects[0];
            Bitmap mIcon = null;
            // try-with-resources closes the stream even when decoding throws. The outer catch
            // turns any failure, including a malformed URL, into a null result.
            try {
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay))) {
                    mIcon = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap result = (Bitmap) o;
            if (context != null) {
                ivPhoto.setImageBitmap(result);
            }
        }
    }

    /**
     * Bundles the context and the tile list, so the click and size listeners receive them
     * together. items is the very list passed in, and loadServices pads it after construction.
     */
    public class ServiceGridData {
        /** The fragment whose services grid this data fills. */
        public HomeFragment1 fragment = HomeFragment1.this;
        public Context context;
        public ArrayList<GridMenuItem> items;

        public ServiceGridData(Context context, ArrayList<GridMenuItem> items) {
            this.context = context;
            this.items = items;
        }
    }


    /**
     * Performs the same download as PhotoLoadTask, but into the ImageView given at construction,
     * so one task type can serve any image view.
     */
    public class ImageLoadTask extends AsyncTask {
        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String urlDisplay = (String) objects[0];
            Bitmap mIcon = null;
            try {
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay))) {
                    mIcon = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap result = (Bitmap) o;
            if (context != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Downloads the popup image and shows it in a dialog that the back key and outside taps cannot
     * dismiss. Only ivClose closes it, through DialogDismissListener. If the download fails, the
     * dialog still appears, with no image.
     */
    public class AlertImageTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String urlDisplay = (String) objects[0];
            Bitmap mIcon = null;
            try {
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay))) {
                    mIcon = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap result = (Bitmap) o;
            if (context != null) {
                // requireContext would throw if the fragment were detached; the context check
                // above rules that out.
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeFragment1.this.requireContext());
                View alertView = LayoutInflater.from(HomeFragment1.this.requireContext()).inflate(R.layout.alert_image, null);

                ImageView ivClose = (ImageView) alertView.findViewById(R.id.ivClose);
                ImageView imageView = (ImageView) alertView.findViewById(R.id.imageView);
                imageView.setImageBitmap(result);
                builder.setView(alertView);
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                // A transparent window background lets the alert_image layout supply its own
                // background instead of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                ivClose.setOnClickListener(new DialogDismissListener(alertDialog));
                // The alert image is shown only once per session
                HomeActivity.isActivityReady = false;
            }
        }
    }

    /**
     * paymentGatewayMsg fills the payment-gateway message slot, and the four wallet and card flags
     * are passed on as false.
     */
    @Override
    public void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // Only the upi and upiApps flags act as visibility switches. showAddMoneyDialog always
        // hides the gateway, ICICI and collect-request rows, so the other flags given here do not
        // change which rows appear.
        if (context != null) {
            showAddMoneyDialog(upi, upiApps, false, false, false, false, upiMsg, upiAppMsg, paymentGatewayMsg, iciciMsg);
        }
    }

    /**
     * Builds the add-money chooser from a reply holding upi, upi_apps, upi_msg, upi_app_msg,
     * upi_gateway and upi_gateway_msg. A missing key, or any other exception, is printed and no
     * dialog appears. The UPI, UPI apps and UPI gateway rows follow their flags. The gateway,
     * ICICI, collect-request and VPA rows are always hidden, and the bank row keeps its layout
     * visibility.
     */
    public final void showUpiDialog(String result) {
        try {
            JSONObject jObject = new JSONObject(result);
            Boolean isUPI = jObject.getString("upi").equals("1");
            Boolean upi_apps = jObject.getString("upi_apps").equals("1");
            String upi_msg = jObject.getString("upi_msg");
            String upi_apps_msg = jObject.getString("upi_app_msg");
            Boolean upi_gateway = jObject.getString("upi_gateway").equals("1");
            String upi_gateway_msg = jObject.getString("upi_gateway_msg");

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);

            RoundRectView upi_layout = (RoundRectView)dialogView.findViewById(R.id.upi_layout);
            RoundRectView bank_layout = (RoundRectView)dialogView.findViewById(R.id.bank_layout);
            RoundRectView upi_apps_layout = (RoundRectView)dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView payment_gateway_layout = (RoundRectView)dialogView.findViewById(R.id.payment_gateway_layout);
            RoundRectView icici_layout = (RoundRectView)dialogView.findViewById(R.id.icici_layout);
            RoundRectView collect_pay_request_layout = (RoundRectView)dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView vpa_layout = (RoundRectView)dialogView.findViewById(R.id.vpa_layout);
            RoundRectView upi_gateway_layout = (RoundRectView)dialogView.findViewById(R.id.upi_gateway_layout);

            TextView tvUPIMsg = (TextView)dialogView.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = (TextView)dialogView.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = (TextView)dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView tvUPIGatewayMsg = (TextView) dialogView.findViewById(R.id.tvUPIGatewayMsg);

            tvUPIMsg.setText(upi_msg);
            tvUPIAppMsg.setText(upi_apps_msg);

            tvUPIGatewayMsg.setText(upi_gateway_msg);
            if (isUPI) {
                upi_layout.setVisibility(View.VISIBLE);
            } else {
                upi_layout.setVisibility(View.GONE);
            }

            if (upi_apps) {
                upi_apps_layout.setVisibility(View.VISIBLE);
            } else {
                upi_apps_layout.setVisibility(View.GONE);
            }

            payment_gateway_layout.setVisibility(View.GONE);
            icici_layout.setVisibility(View.GONE);
            collect_pay_request_layout.setVisibility(View.GONE);
            vpa_layout.setVisibility(View.GONE);

            if (upi_gateway) {
                upi_gateway_layout.setVisibility(View.VISIBLE);
            } else {
                upi_gateway_layout.setVisibility(View.GONE);
            }

            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Listeners are attached after show(); taps are handled on the main thread only after
            // this method returns. Each row dismisses the dialog before starting its activity, so
            // coming back lands on the home screen, not the chooser.
            upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoney.class);
                    startActivity(intent);
                }
            });

            bank_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), FundRequest.class);
                    startActivity(intent);
                }
            });

            upi_apps_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            upi_gateway_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), UpiPayment.class);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upi_layout, bank_layout, upi_apps_layout, upi_gateway_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showUpiDialog but uses add_money_dialog_1 and adds five gateway rows. Only
     * JSONException is caught here, so other runtime failures propagate out of this method.
     */
    public final void showPaymentGatewayDialog(String result) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            JSONObject jObject = new JSONObject(result);

            Boolean isUPI = jObject.getString("upi").equals("1");
            Boolean upi_apps = jObject.getString("upi_apps").equals("1");
            String upi_msg = jObject.getString("upi_msg");
            String upi_apps_msg = jObject.getString("upi_app_msg");

            // A gateway row shows only when pgw_status and its own flag are both "1". With
            // pgw_status "1", pgw_upi "1" and pgw_credit_card "0", the UPI row shows and the card
            // row is hidden; pgw_status "0" hides all five.
            Boolean payment_gateway = jObject.getString("pgw_status").equals("1");
            Boolean netbanking = jObject.getString("pgw_netbanking").equals("1");
            Boolean upi_pg = jObject.getString("pgw_upi").equals("1");
            Boolean dc = jObject.getString("pgw_debit_card").equals("1");
            Boolean cc = jObject.getString("pgw_credit_card").equals("1");
            Boolean wallet = jObject.getString("pgw_wallet").equals("1");
            // The value is discarded, but the call still requires pgw_msg in the reply. Without
            // it, JSONException ends the method before any dialog is built.
            jObject.getString("pgw_msg");

            String cc_msg = jObject.getString("pg_cc_message");
            String dc_msg = jObject.getString("pg_dc_message");
            String nb_msg = jObject.getString("pg_nb_message");
            String upi_pg_msg = jObject.getString("pg_upi_message");
            String wallet_msg = jObject.getString("pg_wallet_message");

            Boolean upi_gateway = jObject.getString("upi_gateway").equals("1");
            String upi_gateway_msg = jObject.getString("upi_gateway_msg");

            View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upi_layout = (RoundRectView)dialogView.findViewById(R.id.upi_layout);
            RoundRectView bank_layout = (RoundRectView)dialogView.findViewById(R.id.bank_layout);
            RoundRectView upi_apps_layout = (RoundRectView)dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView icici_layout = (RoundRectView)dialogView.findViewById(R.id.icici_layout);
            RoundRectView collect_pay_request_layout = (RoundRectView)dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pg_upi_layout = (RoundRectView)dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView pg_cc_layout = (RoundRectView)dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView pg_dc_layout = (RoundRectView)dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView pg_nb_layout = (RoundRectView)dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView pg_wallet_layout = (RoundRectView)dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpa_layout = (RoundRectView)dialogView.findViewById(R.id.vpa_layout);
            RoundRectView upi_gateway_layout = (RoundRectView)dialogView.findViewById(R.id.upi_gateway_layout);

            TextView tvUPIMsg = (TextView)dialogView.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = (TextView)dialogView.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = (TextView)dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = (TextView)dialogView.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = (TextView)dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = (TextView)dialogView.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = (TextView)dialogView.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = (TextView)dialogView.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = (TextView)dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = (TextView)dialogView.findViewById(R.id.tvVPAMsg);
            TextView tvUPIGatewayMsg = (TextView)dialogView.findViewById(R.id.tvUPIGatewayMsg);

            tvUPIMsg.setText(upi_msg);
            tvUPIAppMsg.setText(upi_apps_msg);

            tvPGUPIMsg.setText(upi_pg_msg);
            tvPGCCMsg.setText(cc_msg);
            tvPGDCMsg.setText(dc_msg);
            tvPGNBMsg.setText(nb_msg);
            tvPGWalletMsg.setText(wallet_msg);
            tvUPIGatewayMsg.setText(upi_gateway_msg);

            if (isUPI) {
                upi_layout.setVisibility(View.VISIBLE);
            } else {
                upi_layout.setVisibility(View.GONE);
            }

            if (upi_apps) {
                upi_apps_layout.setVisibility(View.VISIBLE);
            } else {
                upi_apps_layout.setVisibility(View.GONE);
            }

            // ICICI, collect-request and VPA rows are always hidden in this dialog, while their
            // click handlers are still attached below.
            icici_layout.setVisibility(View.GONE);
            collect_pay_request_layout.setVisibility(View.GONE);

            if (payment_gateway) {
                if (upi_pg) {
                    pg_upi_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_upi_layout.setVisibility(View.GONE);
                }

                if (cc) {
                    pg_cc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_cc_layout.setVisibility(View.GONE);
                }

                if (dc) {
                    pg_dc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_dc_layout.setVisibility(View.GONE);
                }

                if (netbanking) {
                    pg_nb_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_nb_layout.setVisibility(View.GONE);
                }

                if (wallet) {
                    pg_wallet_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_wallet_layout.setVisibility(View.GONE);
                }
            } else {
                pg_upi_layout.setVisibility(View.GONE);
                pg_cc_layout.setVisibility(View.GONE);
                pg_dc_layout.setVisibility(View.GONE);
                pg_nb_layout.setVisibility(View.GONE);
                pg_wallet_layout.setVisibility(View.GONE);
            }

            vpa_layout.setVisibility(View.GONE);

            if (upi_gateway) {
                upi_gateway_layout.setVisibility(View.VISIBLE);
            } else {
                upi_gateway_layout.setVisibility(View.GONE);
            }

            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoney.class);
                    startActivity(intent);
                }
            });

            bank_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), FundRequest.class);
                    startActivity(intent);
                }
            });

            upi_apps_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            icici_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
                    startActivity(intent);
                }
            });

            collect_pay_request_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), CollectPayRequest.class);
                    startActivity(intent);
                }
            });

            // All five gateway rows open AddMoneyCashfree with one boolean extra named after the
            // chosen method: upi, credit_card, debit_card, netbanking or wallet.
            pg_upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pg_cc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pg_dc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pg_nb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pg_wallet_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            vpa_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", "");
                    startActivity(intent);
                }
            });

            upi_gateway_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), UpiPayment.class);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upi_layout, bank_layout, upi_apps_layout, icici_layout, collect_pay_request_layout, pg_upi_layout, pg_cc_layout, pg_dc_layout, pg_nb_layout, pg_wallet_layout, vpa_layout, upi_gateway_layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the add_money_dialog chooser directly from arguments, with no reply to parse. The
     * four message strings fill their views, with bank_msg going to the ICICI view. Only upi and
     * upi_apps switch rows on. The gateway, ICICI and collect-request rows are always hidden, and
     * the bank row keeps its layout visibility. The paytm, pay_phone and two airtel flags do not
     * affect the dialog.
     */
    public final void showAddMoneyDialog(Boolean upi, Boolean upi_apps, Boolean paytm, Boolean pay_phone, Boolean airtel_wallet, Boolean airtel_card, String upi_msg, String upi_apps_msg, String payment_gateway_msg, String bank_msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);

        RoundRectView upi_layout = (RoundRectView)dialogView.findViewById(R.id.upi_layout);
        RoundRectView bank_layout = (RoundRectView)dialogView.findViewById(R.id.bank_layout);
        RoundRectView upi_apps_layout = (RoundRectView)dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView payment_gateway_layout = (RoundRectView)dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView icici_layout = (RoundRectView)dialogView.findViewById(R.id.icici_layout);
        RoundRectView collect_pay_request_layout = (RoundRectView)dialogView.findViewById(R.id.collect_pay_request_layout);

        TextView tvUPIMsg = (TextView)dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = (TextView)dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = (TextView)dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = (TextView)dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = (TextView)dialogView.findViewById(R.id.tvICICIMsg);

        tvUPIMsg.setText(upi_msg);
        tvUPIAppMsg.setText(upi_apps_msg);
        tvPaymentGatewayMsg.setText(payment_gateway_msg);
        tvICICIMsg.setText(bank_msg);

        if (upi) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        if (upi_apps) {
            upi_apps_layout.setVisibility(View.VISIBLE);
        } else {
            upi_apps_layout.setVisibility(View.GONE);
        }

        payment_gateway_layout.setVisibility(View.GONE);
        icici_layout.setVisibility(View.GONE);
        collect_pay_request_layout.setVisibility(View.GONE);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        upi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoney.class);
                startActivity(intent);
            }
        });

        bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), FundRequest.class);
                startActivity(intent);
            }
        });

        upi_apps_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                startActivity(intent);
            }
        });

        // In this dialog the payment-gateway row opens AddMoneyPG, while the gateway rows of
        // showPaymentGatewayDialog go to AddMoneyCashfree.
        payment_gateway_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyPG.class);
                startActivity(intent);
            }
        });


        icici_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
                startActivity(intent);
            }
        });

        collect_pay_request_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), CollectPayRequest.class);
                startActivity(intent);
            }
        });

        ViewUtils.applyClickEffect(upi_layout, bank_layout, upi_apps_layout, payment_gateway_layout, icici_layout, collect_pay_request_layout);
    }
}
