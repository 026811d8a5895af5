/*
 * Drives the app's home dashboard: it shows the wallet balance, profile, news ticker, notice
 * popup, slider, service grids and sales figures, and opens the matching screens on taps. Each
 * onResume sends a dashboard call, and its reply sends the profile call while initialLoadPending
 * is true. The field requestType routes every reply through the single onResult callback, so the
 * last request started decides how a reply is parsed. The profile reply rebuilds the shared
 * HomeActivity.serviceStatuses list, and loadServiceGrids and the banking tap then read that list.
 * The callbacks from the other listener interfaces only act while context is non-null, that is,
 * between onAttach and onDetach.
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
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.MoneyTransferCheckListener;
import app.core.GridMenuItem;
import app.core.RefreshListener;
import app.core.ResponseCode;
import core.SalesSummaryListener;
import app.core.ServiceType;
import app.core.ViewUtils;
import app.payment.response.ServerResponseHandler;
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
import com.fennotro.other_services.MyCommission;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.QRActivity;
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
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.util.InputUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Acts as the result listener for the API calls, the money-transfer check, the payment-option
 * settings and the sales summary, so all those replies land on this one fragment instance.
 */
public class HomeFragmentNew extends Fragment implements ApiResponseListener, RefreshListener, MoneyTransferCheckListener, PaymentOptionsCallback, SalesSummaryListener {

    /**
     * Set in onAttach and cleared in onDetach; every callback and task checks it for null before
     * touching views, so late replies after detach are dropped.
     */
    public Context context;

    public TextView walletBalanceText, memberNameText, mobileText, emailText, newsText, todaysSaleText, thisMonthSaleText, lastMonthSaleText;

    public ImageView photoView,youtubeIcon,telegramIcon,instagramIcon,facebookIcon;

    public CarouselView carouselView;

    public RoundRectView addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout,myCommissionLayout;

    public RoundRectView rechargeView, billPaymentView;

    public RoundRectView transactionReportLayout;

    public GridLayout rechargeGrid, billPaymentGrid;

    public ShimmerFrameLayout shimmerLayout,shimmerLayoutAlt;

    public RelativeLayout bankingLayout;

    /**
     * True from view creation until a profile reply has been handled without a transport error;
     * while true, each balance reply triggers a profile request.
     */
    public Boolean initialLoadPending = false;

    /**
     * Notifications with alert_type "1" from the last profile reply; the news tap passes this list
     * to NewsList.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * Records which request is in flight so onResult knows how to parse the reply; it is
     * overwritten whenever a new request starts.
     */
    public Integer requestType = 0;
    /**
     * Distinct codes compared with requestType through compareTo; the values only need to differ
     * from each other.
     */
    public final Integer PROFILE_REQUEST = 1, BALANCE_REQUEST = 2, YOUTUBE_REQUEST = 3, INSTAGRAM_REQUEST = 4,
            TELEGRAM_REQUEST = 5, FACEBOOK_REQUEST = 6;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Keeps the attached context so the async callbacks can tell whether the fragment is still
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Clearing context here is what makes the callbacks and AsyncTasks skip UI work once the
     * fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    public HomeFragmentNew() {
        // Required empty public constructor
    }

    /**
     * Casts the host to HomeActivity, so this fragment can only be hosted by that activity; the
     * drawer is locked while it is shown.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        ((HomeActivity)getActivity()).lockDrawer();
    }

    /**
     * Inflates the dashboard, binds every view field and wires the tap handlers; no network call
     * starts here, as onResume sends the first request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        // A new view hierarchy needs the profile data again, so the next balance reply will chain
        // a profile request.
        initialLoadPending = true;

        walletBalanceText = view.findViewById(R.id.tvWalletBalance);

        photoView = view.findViewById(R.id.ivPhoto);
        memberNameText = view.findViewById(R.id.tvMemberName);
        mobileText = view.findViewById(R.id.tvMobileNumber);
        emailText = view.findViewById(R.id.tvEmail);

        newsText = view.findViewById(R.id.tvNews);
        carouselView = view.findViewById(R.id.carouselView);

        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        qrLayout = view.findViewById(R.id.qr_layout);

        rechargeGrid = view.findViewById(R.id.glRecharge);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        shimmerLayout = view.findViewById(R.id.shimmer_layout);
        shimmerLayoutAlt = view.findViewById(R.id.shimmer_layout_1);

        bankingLayout = view.findViewById(R.id.bankingLayout);
        rechargeView = view.findViewById(R.id.rechargeView);
        billPaymentView = view.findViewById(R.id.billPaymentView);

        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaysSaleText = view.findViewById(R.id.tvTodaysSale);

        myCommissionLayout = view.findViewById(R.id.my_commission_layout);

        lastMonthSaleText = view.findViewById(R.id.tvLastMonthSale);
        thisMonthSaleText = view.findViewById(R.id.tvThisMonthSale);

        youtubeIcon = view.findViewById(R.id.ivYoutube);
        telegramIcon = view.findViewById(R.id.ivTelegram);
        instagramIcon = view.findViewById(R.id.ivInstagram);
        facebookIcon = view.findViewById(R.id.ivFacebook);

        // QR stays hidden until onSettingsChanged reports qr as true; the commission tile is
        // hidden, and no code in this class shows it again.
        qrLayout.setVisibility(View.GONE);
        myCommissionLayout.setVisibility(View.GONE);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), AddMoneyOptions.class));
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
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

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), QRActivity.class);
                startActivity(intent);
            }
        });

        // Opens the combined money-transfer screen when getServiceStatus returns true for "DMT" or
        // "AePS"; otherwise it asks the server, and the reply comes back through onFlagsChanged.
        bankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These two names are the ones added from customer_details in the profile reply,
                // so before any profile reply the list holds neither name.
                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) ||
                        ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    startActivity(new Intent(requireContext(), MoneyTransferAEPS.class));
                } else {
                    // Empty parameters; this fragment is the MoneyTransferCheckListener that
                    // receives the flags.
                    new MoneyTransferCheckRequest(requireContext(), requireActivity(), new HashMap<>(), HomeFragmentNew.this).send();
                }
            }
        });

        newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Sends the list held at tap time; it is empty until a profile reply has been
                // parsed.
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });
        // Selection is what lets a marquee-ellipsized TextView scroll its text.
        newsText.setSelected(true);

        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);

            }
        });

        myCommissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), MyCommission.class);
                startActivity(intent);
            }
        });

        // Each social icon sends the same social-links request and differs only in the requestType
        // it sets, which decides which link key onResult reads from the reply.
        youtubeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before send so the reply is parsed as a YouTube link.
                requestType = YOUTUBE_REQUEST;
                HashMap<String, String> params = new HashMap<>();
                ApiCall apiCall = new ApiCall(requireContext(), requireActivity(), ApiUrls.socialLinksUrl, params, HomeFragmentNew.this, true);
                apiCall.send();
            }
        });

        telegramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = TELEGRAM_REQUEST;
                HashMap<String, String> params = new HashMap<>();
                ApiCall apiCall = new ApiCall(requireContext(), requireActivity(), ApiUrls.socialLinksUrl, params, HomeFragmentNew.this, true);
                apiCall.send();
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = INSTAGRAM_REQUEST;
                HashMap<String, String> params = new HashMap<>();
                ApiCall apiCall = new ApiCall(requireContext(), requireActivity(), ApiUrls.socialLinksUrl, params, HomeFragmentNew.this, true);
                apiCall.send();
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = FACEBOOK_REQUEST;
                HashMap<String, String> params = new HashMap<>();
                ApiCall apiCall = new ApiCall(requireContext(), requireActivity(), ApiUrls.socialLinksUrl, params, HomeFragmentNew.this, true);
                apiCall.send();
            }
        });

        // Only the static tiles get the effect here; grid cells get it when loadServiceGrids
        // builds them.
        ViewUtils.applyClickEffect(addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, newsText, bankingLayout,
                transactionReportLayout);

        // Hidden although onResult still fills it with the user's email.
        emailText.setVisibility(View.GONE);

        return view;
    }

    /**
     * Refreshes the balance every time the fragment resumes; on the first resume after
     * onCreateView, this request also starts the profile load.
     */
    @Override
    public void onResume() {
        super.onResume();


        HashMap<String, String> params = new HashMap<>();
        // Set before send so the dashboard reply takes the balance branch in onResult.
        requestType = BALANCE_REQUEST;
        ApiCall apiCall = new ApiCall(requireContext(), requireActivity(), ApiUrls.dashboardUrl, params, HomeFragmentNew.this, false);
        apiCall.send();
    }

    @Override
    public void onResult(String result, boolean isException) {
        // Failed calls and responses arriving after detach are ignored, except that a
        // failed profile call still reveals the grids and stops the shimmer.
        if (!isException && context != null) {
            // Balance branch: formats the balance, then chains the profile request on the first
            // load. The chain runs even if the balance JSON fails to parse.
            if (requestType.compareTo(BALANCE_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when the "balance" key is missing, which
                    // skips the display update but not the profile chain below.
                    String balance = jsonObject.getString("balance");

                    BigDecimal value;

                    // A non-numeric balance shows as 0.00 instead of breaking the screen.
                    try {
                        value = new BigDecimal(balance);
                    } catch (Exception e) {
                        value = BigDecimal.ZERO;
                    }

                    // Rounds to two decimals half-up and avoids exponent notation: "12.345"
                    // becomes "12.35", "1E+3" becomes "1000.00" and "abc" becomes "0.00".
                    balance = value.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    walletBalanceText.setText(balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the first balance reply after view creation (or after a failed profile
                // call) fetches the profile; later resumes refresh only the balance.
                if (initialLoadPending) {
                    HashMap<String, String> params = new HashMap<>();
                    // requestType must switch before the call so its reply is parsed as a profile.
                    requestType = PROFILE_REQUEST;
                    // Grids are swapped for shimmer placeholders until the profile reply arrives;
                    // both the success and failure branches undo this.
                    rechargeGrid.setVisibility(View.GONE);
                    billPaymentGrid.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.VISIBLE);
                    shimmerLayoutAlt.setVisibility(View.VISIBLE);
                    ApiCall apiCall = new ApiCall(requireContext(), requireActivity(), ApiUrls.profileUrl, params, HomeFragmentNew.this, false);
                    apiCall.send();
                }

            } else if (requestType.compareTo(PROFILE_REQUEST) == 0) {

                // Placeholders are removed before parsing, so the grids reappear even if the JSON
                // below throws.
                rechargeGrid.setVisibility(View.VISIBLE);
                billPaymentGrid.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayoutAlt.setVisibility(View.GONE);
                try {
                    // Starts a fresh shared list; every status added below comes from this single
                    // reply.
                    HomeActivity.serviceStatuses = new ArrayList<ServiceStatus>();


                    JSONObject jsonObj = new JSONObject(result);
                    JSONObject customerDetailsObj = jsonObj.getJSONObject("customer_details");
                    User user = new User();
                    user.setFname(customerDetailsObj.getString("first_name"));
                    user.setLname(customerDetailsObj.getString("last_name"));
                    user.setId(customerDetailsObj.getString("customer_display_id"));
                    user.setMobile(customerDetailsObj.getString("mobile"));
                    user.setType(customerDetailsObj.getString("customer_type"));
                    // Email is optional in the reply; without it the user keeps whatever email the
                    // new User object starts with.
                    if (customerDetailsObj.has("email")) {
                        user.setEmail(customerDetailsObj.getString("email"));
                    }
                    // Stores the parsed user globally, tags crash reports with its id and name,
                    // and saves it as JSON.
                    AppUtils.currentUser = user;
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    AppUtils.saveUser(AppUtils.toJson(AppUtils.currentUser));


                    memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    mobileText.setText(AppUtils.currentUser.getMobile());
                    emailText.setText(AppUtils.currentUser.getEmail());

                    // The value "1" means enabled, and any other value means disabled. These two
                    // flags are stored under the names "DMT" and "AePS" that the banking tap
                    // checks.
                    if (customerDetailsObj.has("money_transfer_status")) {
                        Boolean status = customerDetailsObj.getString("money_transfer_status").equals("1");
                        ServiceStatus moneyTransferStatus = new ServiceStatus("DMT", status);
                        HomeActivity.serviceStatuses.add(moneyTransferStatus);
                    }
                    if (customerDetailsObj.has("aeps_status")) {
                        Boolean aepsStatus = customerDetailsObj.getString("aeps_status").equals("1");
                        ServiceStatus aepsServiceStatus = new ServiceStatus("AePS", aepsStatus);
                        HomeActivity.serviceStatuses.add(aepsServiceStatus);
                    }

                    // Splits notifications: alert_type "1" entries become ticker text, and any
                    // other entry supplies the popup image. With several such entries the last
                    // image wins.
                    JSONArray newsArray = jsonObj.getJSONArray("notifications");
                    newsPanels = new ArrayList<>();

                    // Empty strings mean no popup image and no banner link; the popup code below
                    // tests for them.
                    String noticeImage = "";
                    String redirectLink = "";
                    for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject newsObj = newsArray.getJSONObject(i);
                        // The type is compared as a string, so a numeric 1 in the JSON still
                        // matches because getString converts it.
                        if (newsObj.getString("alert_type").equals("1")) {
                            NewsPanel newsPanel = new NewsPanel();
                            newsPanel.setNews(newsObj.getString("html_code"));
                            newsPanels.add(newsPanel);
                        } else {
                            // The redirect link is replaced only when the entry carries one, so an
                            // earlier entry's link can stay paired with a later image.
                            noticeImage = newsObj.getString("html_code");
                            if (newsObj.has("redirect_link")) {
                                redirectLink = newsObj.getString("redirect_link");
                            }
                        }
                    }

                    // Publishes the ticker list globally before the joined text is built from it.
                    AppUtils.newsPanels = newsPanels;

                    // Joins the items with five tab characters between them: ["A", "B"] gives
                    // "A\t\t\t\t\tB", and an empty list gives "".
                    String news = "";
                    for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                            if (!news.equals("")) news += "\t\t\t\t\t";
                        news += AppUtils.newsPanels.get(i).getNews();
                    }

                    // The two-argument-flag form of fromHtml exists only from API 24; older
                    // devices use the legacy overload. Both resolve img tags through the given
                    // image getter.
                    Spanned result1 = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result1 = Html.fromHtml(news, Html.FROM_HTML_MODE_COMPACT, new PicassoImageGetter(requireContext(), newsText), null);
                    } else {
                        result1 = Html.fromHtml(news, new PicassoImageGetter(requireContext(), newsText), null);
                    }

                    newsText.setText(result1);

                    // The popup shows at most once while HomeActivity.isActivityReady stays true,
                    // because AlertImageTask sets it false after showing.
                    if (HomeActivity.isActivityReady) {
                        SharedPreferences sharedpreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        // If the "show_image" preference has been saved, the popup appears only
                        // when it is true; if it was never saved, the popup appears whenever an
                        // image exists.
                        if (sharedpreferences.contains("show_image")) {
                            Boolean startDayTimeStatus = sharedpreferences.getBoolean("show_image", false);
                            if (startDayTimeStatus && !noticeImage.equals("")) {
                                String url = ApiUrls.IMAGE_BASE_URL + noticeImage;
                                new AlertImageTask(redirectLink).execute(url);
                            }
                        } else {
                            if (!noticeImage.equals("")) {
                                String url = ApiUrls.IMAGE_BASE_URL + noticeImage;
                                new AlertImageTask(redirectLink).execute(url);
                            }
                        }
                    }

                    // Appends one status per service entry, where "1" means enabled; duplicate
                    // codes are all added, and getServiceStatus decides which one counts.
                    JSONArray servicesArray = jsonObj.getJSONArray("services");
                    for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject serviceObj = servicesArray.getJSONObject(i);
                        String code = serviceObj.getString("service");
                        Boolean status = serviceObj.getString("status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus(code, status);
                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }

                    // Visibility checks the names "Money Transfer" and "AEPS" from the services
                    // array, while the banking tap checks "DMT" and "AePS" from customer_details.
                    if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) ||
                            ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
                        bankingLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankingLayout.setVisibility(View.GONE);
                    }

                    // Builds the grids from the list as it stands now, so it sees every status
                    // except "Refer & Earn", which is added afterwards.
                    loadServiceGrids();

                    // A missing "refer_earn" or "sliders" key throws and ends the parse here; by
                    // then the grids are already built.
                    JSONObject referObj = jsonObj.getJSONObject("refer_earn");
                    Boolean status = referObj.getString("status").equals("1");
                    ServiceStatus referEarnStatus = new ServiceStatus("Refer & Earn", status);
                    HomeActivity.serviceStatuses.add(referEarnStatus);

                    JSONArray sliderArray = jsonObj.getJSONArray("sliders");
                    ArrayList<String> sliderImages = new ArrayList<>();
                    for (int i = 0; i < sliderArray.length(); i++) {
                        JSONObject slider = sliderArray.getJSONObject(i);
                        sliderImages.add(slider.getString("slider_image"));
                    }

                    // With no slider images the carousel is left untouched. Otherwise it is sized
                    // to the image count and fed images by HomeNewSliderCallback.
                    if (sliderImages.size() > 0) {
                        carouselView.setSize(sliderImages.size());
                        carouselView.setCarouselViewListener(new HomeNewSliderCallback(this, sliderImages));
                        carouselView.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a parse error, so the options menu is rebuilt with whatever the
                // globals now hold.
                requireActivity().invalidateOptionsMenu();

                // This fragment is passed as the listener to ServerResponseHandler, which is
                // started once per handled profile reply.
                new ServerResponseHandler(requireContext(), requireActivity(), this, false, 4).execute();
                // Cleared even when parsing failed, so only a transport failure makes the next
                // resume fetch the profile again.
                initialLoadPending = false;
            } else if (requestType.compareTo(YOUTUBE_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Uri uri = Uri.parse(jsonObject.getString("youtube_link"));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(TELEGRAM_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Uri uri = Uri.parse(jsonObject.getString("telegram_link"));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(INSTAGRAM_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Uri uri = Uri.parse(jsonObject.getString("instagram_link"));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(FACEBOOK_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Uri uri = Uri.parse(jsonObject.getString("facebook_link"));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (context != null && requestType.compareTo(PROFILE_REQUEST) == 0) {
            rechargeGrid.setVisibility(View.VISIBLE);
            billPaymentGrid.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayoutAlt.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the recharge and bill-payment tiles from getServiceStatus results. It pads each list
     * to full rows, hides a section with no tiles, and sizes the cells once the grid has been laid
     * out.
     */
    public void loadServiceGrids() {
        try {
            // Tile order is fixed: prepaid, postpaid, DTH, landline. Only services for which
            // getServiceStatus returns true are added.
            ArrayList<GridMenuItem> rechargeItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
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

            // Pad with empty cells so every row holds four items
            if ((rechargeItems.size() % 4) != 0) {
                // Three tiles get one blank, five get three, and zero stays zero, so an empty list
                // hides the section instead of showing four blanks.
                int remaining = 4 - (rechargeItems.size() % 4);
                for (int i = 0; i < remaining; i++) {
                    rechargeItems.add(new GridMenuItem(0, ""));
                }
            }

            // Clears tiles from an earlier call; without this a second profile reply would add a
            // duplicate set.
            rechargeGrid.removeAllViews();

            if (rechargeItems.size() > 0) {


                for (int i = 0; i < rechargeItems.size(); i++) {
                    // Inflated without a parent; the GridLayout.LayoutParams given to addView
                    // below supply the layout instead.
                    View v = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
                    TextView textView = (TextView) v.findViewById(R.id.textView);
                    RoundRectView roundRectView = (RoundRectView) v.findViewById(R.id.roundRectView);

                    GridMenuItem item = rechargeItems.get(i);
                    imageView.setImageResource(item.iconRes);
                    textView.setText(item.label);

                    // Blank padding cells become INVISIBLE, not GONE, so they still take up their
                    // grid slot and keep the real tiles aligned.
                    if(item.iconRes == 0) {
                        roundRectView.setVisibility(View.INVISIBLE);
                    }

                    // Picks the target by comparing the tile label with string resources. Prepaid
                    // opens MobileActivity, and the other tiles open SelectOperatorNew with a
                    // numeric service id through InputUtils.putServiceExtras.
                    v.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            if (item.label.equals(getResources().getString(R.string.prepaid))) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else if (item.label.equals(getResources().getString(R.string.postpaid))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(2, intent, "ServiceID", "ServiceName", R.string.postpaid);
                            } else if (item.label.equals(getResources().getString(R.string.dth))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(4, intent, "ServiceID", "ServiceName", R.string.dth);
                            } else if (item.label.equals(getResources().getString(R.string.landline))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);
                            } else if (item.label.equals(getResources().getString(R.string.new_dth_connection))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(26, intent, "ServiceID", "ServiceName", R.string.new_dth_connection);
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(v);

                    // A weight of 1 on an undefined column lets GridLayout place each cell in the
                    // next free column and share the width evenly.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    rechargeGrid.addView(v, params);
                }

                // Runs after every layout pass once registered and is never removed; each call of
                // this method registers another listener.
                rechargeGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                int gridWidth = rechargeGrid.getWidth();
                                int gridHeight = rechargeGrid.getHeight();
                                int columnCount = rechargeGrid.getColumnCount();
                                int rowCount = rechargeGrid.getRowCount();

                                // Integer division, for example width 1000 over 4 columns gives
                                // 250. With 5 px margins on each side, each cell is 240 wide and
                                // fills exactly 250.
                                int cellWidth = gridWidth / columnCount;
                                int cellHeight = gridHeight / rowCount;

                                for (int row = 0; row < rowCount; row++) {
                                    for (int col = 0; col < columnCount; col++) {
                                        // Row-major index; getChildAt returns null when rows times
                                        // columns exceeds the child count, so the padding must
                                        // match the grid's column count.
                                        int index = row * columnCount + col;

                                        GridLayout.LayoutParams params =
                                                (GridLayout.LayoutParams) rechargeGrid
                                                        .getChildAt(index)
                                                        .getLayoutParams();

                                        params.width = cellWidth - 10;
                                        params.height = cellHeight - 10;
                                        params.setMargins(5, 5, 5, 5);

                                        rechargeGrid.getChildAt(index)
                                                .setLayoutParams(params);
                                    }
                                }
                            }
                        });


            } else {
                // Hides the whole recharge section only when no recharge service is enabled;
                // nothing here makes it visible again.
                rechargeView.setVisibility(View.GONE);
            }

            // Same build as the recharge grid, for electricity, gas, insurance and broadband, in
            // that fixed order.
            ArrayList<GridMenuItem> billPaymentItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                billPaymentItems.add(new GridMenuItem(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                billPaymentItems.add(new GridMenuItem(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                billPaymentItems.add(new GridMenuItem(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }
            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                billPaymentItems.add(new GridMenuItem(R.drawable.m2_router, getResources().getString(R.string.broadband)));
            }

            // Same padding rule: for example, two enabled bill services add two blank cells.
            if ((billPaymentItems.size() % 4) != 0) {
                int remaining = 4 - (billPaymentItems.size() % 4);
                for (int i = 0; i < remaining; i++) {
                    billPaymentItems.add(new GridMenuItem(0, ""));
                }
            }

            // Clears tiles from an earlier call so repeated profile replies do not stack
            // duplicates.
            billPaymentGrid.removeAllViews();

            if (billPaymentItems.size() > 0) {

                for (int i = 0; i < billPaymentItems.size(); i++) {
                    View v = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
                    TextView textView = (TextView) v.findViewById(R.id.textView);
                    RoundRectView roundRectView = (RoundRectView) v.findViewById(R.id.roundRectView);

                    GridMenuItem item = billPaymentItems.get(i);
                    imageView.setImageResource(item.iconRes);
                    textView.setText(item.label);

                    if(item.iconRes == 0) {
                        roundRectView.setVisibility(View.INVISIBLE);
                    }

                    // Tints the icon only for a tile whose label equals the "more" string.
                    if(item.label.equals(getResources().getString(R.string.more))) {
                        imageView.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_1));
                    }

                    // Maps the label to a SelectOperatorNew launch with its numeric service id;
                    // unmatched labels, including blank cells, return without starting anything.
                    v.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            if (item.label.equals(getResources().getString(R.string.electricity))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(6, intent, "ServiceID", "ServiceName", R.string.electricity);
                            } else if (item.label.equals(getResources().getString(R.string.gas))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                            } else if (item.label.equals(getResources().getString(R.string.insurance))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(8, intent, "ServiceID", "ServiceName", R.string.insurance);
                            } else if (item.label.equals(getResources().getString(R.string.broadband))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                            } else if (item.label.equals(getResources().getString(R.string.google_play_store))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                InputUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(v);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    billPaymentGrid.addView(v, params);
                }

                // Same cell sizing as the recharge grid: each child gets width/columns − 10 by
                // height/rows − 10 with 5 px margins, recomputed on each layout pass.
                billPaymentGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                int gridWidth = billPaymentGrid.getWidth();
                                int gridHeight = billPaymentGrid.getHeight();
                                int columnCount = billPaymentGrid.getColumnCount();
                                int rowCount = billPaymentGrid.getRowCount();

                                int cellWidth = gridWidth / columnCount;
                                int cellHeight = gridHeight / rowCount;

                                for (int row = 0; row < rowCount; row++) {
                                    for (int col = 0; col < columnCount; col++) {
                                        int index = row * columnCount + col;

                                        GridLayout.LayoutParams params =
                                                (GridLayout.LayoutParams) billPaymentGrid
                                                        .getChildAt(index)
                                                        .getLayoutParams();

                                        params.width = cellWidth - 10;
                                        params.height = cellHeight - 10;
                                        params.setMargins(5, 5, 5, 5);

                                        billPaymentGrid.getChildAt(index)
                                                .setLayoutParams(params);
                                    }
                                }
                            }
                        });

            } else {
                // Hides the bill-payment section when none of its services is enabled.
                billPaymentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while building, such as a null status list or a detached fragment in
            // requireContext, is only logged and leaves the grids partly built.
            e.printStackTrace();
        }
    }

    /**
     * Reloads the profile photo when a refresh is requested; it needs AppUtils.currentUser to be
     * set already, and a blank photo_file skips the download.
     */
    @Override
    public void onRefresh() {
        if (context != null) {
            // trim() means a photo name of only spaces counts as no photo.
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file();
                new ProfilePhotoTask().execute(url);
            }
        }
    }

    /**
     * Downloads one image URL off the main thread and shows it in photoView if the fragment is
     * still attached.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ProfilePhotoTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Runs on the main thread. A failed download passes null, which clears the photo view.
         */
        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            if (context != null) {
                photoView.setImageBitmap(bmp);
            }
        }

        /**
         * Takes only the first URL argument and returns null on any network or decode error; the
         * stream is opened through the Firebase Performance wrapper so the request is measured.
         */
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bmp = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }
    }

    /**
     * Receives the server's money-transfer flags after the banking tap found neither service
     * enabled locally. Any true flag opens the request screen, and all false opens the
     * instructions.
     */
    @Override
    public void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        if (context != null) {
            Intent intent;
            if (dmt || aeps || matm) {
                Integer requestCode;
                // Priority is dmt, then aeps, then matm: aeps and matm both true gives
                // SERVICE_TWO, and only matm true gives SERVICE_SIX.
                if (dmt) {
                    requestCode = ServiceType.SERVICE_ONE;
                } else if (aeps) {
                    requestCode = ServiceType.SERVICE_TWO;
                } else {
                    requestCode = ServiceType.SERVICE_SIX;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // The request screen gets the not-active response code as a string together with
                // the chosen service code.
                intent.putExtra("Response", ResponseCode.SERVICE_NOT_ACTIVE.toString());
                intent.putExtra("RequestType", requestCode);
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Of all the payment settings, only the qr flag is used: it shows or hides the QR tile. A null
     * qr would fail when unboxed.
     */
    @Override
    public void onSettingsChanged(Boolean upi,
                                  Boolean upiApps,
                                  Boolean paymentGateway,
                                  Boolean icici,
                                  Boolean collectPay,
                                  Boolean qr,
                                  String upiMsg,
                                  String upiAppMsg,
                                  String paymentGatewayMsg,
                                  String iciciMsg,
                                  Boolean paytm,
                                  String paytmMsg) {

        if(context != null) {
            if(qr) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills the three sales figures. The parameters are positional, and this month's profit comes
     * before this month's sales, unlike the other two groups, so callers must follow the declared
     * order.
     */
    @Override
    public void setSalesSummary(String toDateSalesString,
                                String toDateSalesValue,
                                String toDateProfitValue,
                                String thisMonthSalesString,
                                String thisMonthProfitValue,
                                String thisMonthSalesValue,
                                String lastMonthSalesString,
                                String lastMonthSalesValue,
                                String lastMonthProfitValue) {

        if(context != null) {
            // Only the sales values are shown; the labels and profit values are not displayed.
            lastMonthSaleText.setText(lastMonthSalesValue);
            thisMonthSaleText.setText(thisMonthSalesValue);
            todaysSaleText.setText(toDateSalesValue);
        }

    }

    /**
     * Downloads the notice image and shows it in a popup dialog that cannot be cancelled. The
     * close button or a banner tap dismisses it, and HomeActivity.isActivityReady is cleared
     * afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    public final class AlertImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Link opened by a banner tap; the values "" and "null" mean no link.
         */
        public String redirectLink;

        /** The fragment the popup belongs to; the banner link is started from it. */
        public HomeFragmentNew fragment = HomeFragmentNew.this;

        /**
         * The link is taken at construction, so it stays paired with the image URL passed to
         * execute.
         */
        public AlertImageTask(String redirectLink) {
            this.redirectLink = redirectLink;
        }

        /**
         * Builds the dialog on the main thread even if the download failed, in which case the
         * image view shows no bitmap.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View alertImage = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView closeBtn = alertImage.findViewById(R.id.ivClose);
                ImageView imageView = alertImage.findViewById(R.id.imageView);

                imageView.setImageBitmap(bitmap);
                builder.setView(alertImage);
                // With cancel disabled, back presses and outside taps leave the popup open, so the
                // close button is the only plain way out.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                // The transparent window lets the rounded layout show without the default dialog
                // frame; the window exists after create, before show.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                // The literal text "null" is treated like an empty link, which covers a JSON null
                // read through getString.
                if (!redirectLink.equals("") && !redirectLink.equals("null")) {
                    imageView.setOnClickListener(new BannerClickListener(this, alert));
                }

                // DialogDismissListener receives the dialog so the close button can dismiss it.
                closeBtn.setOnClickListener(new DialogDismissListener(alert));

                // Clearing this flag stops onResult from showing the popup again on later profile
                // replies.
                HomeActivity.isActivityReady = false;
            }
        }

        /**
         * Fetches the first URL and returns null on any failure, which onPostExecute then shows as
         * an empty image.
         */
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap mBitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                mBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mBitmap;
        }
    }

    /**
     * General loader: fetches the first URL off the main thread into the ImageView given at
     * construction, and skips the view update once the fragment is detached.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * A null bitmap from a failed load clears the target view.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (context != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        /**
         * Same download and decode path as the other tasks, measured through Firebase Performance;
         * all errors are logged and give null.
         */
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap mBitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                mBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mBitmap;
        }
    }

}
