/*
 * Runs the app's main screen: it binds the toolbar, side drawer and bottom navigation to a
 * NavController, and sends drawer, menu and popup choices on to other activities. When the device
 * is online, onCreate checks for Play in-app updates. If the remote-config flag
 * mandatory_update_enabled is true, or reading it fails, the update info goes to
 * UpdateResolutionSuccessListener; otherwise a flexible update is started here. onResume, onPause
 * and onActivityResult then follow whichever branch mandatoryUpdate chose. Support and referral
 * actions share one response callback: each caller sets pendingAction before sending an ApiCall,
 * and onResult picks its branch from that field. Several views and serviceStatuses are static, so
 * they hold whatever the latest onCreate or onRestoreInstanceState stored.
 */
package com.fennotro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.MoneyTransferCheckListener;
import app.core.RefreshListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ServiceType;
import core.UpdateCheckListener;
import core.UpdateCheckTask;
import app.core.ViewUtils;

import app.qrcode2.PaymentOptionsCallback;
import com.google.android.material.badge.BadgeDrawable;
import androidx.activity.result.contract.ActivityResultContracts;
import app.request.RequestConfig;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import app.payment.response.ServerResponseHandler;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.play.core.install.InstallState;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.MyCommission;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.settings.Support;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.CustomBottomNavigationView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import app.core.ApiUrls;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.DeviceUtils;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import app.util.NoOpTaskListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.core.AppConstants;

/**
 * Also acts as the listener for update checks, API replies, money-transfer flags, payment options
 * and refreshes, so most of its work starts from those callbacks rather than from onCreate.
 */
public class HomeActivity extends AppCompatActivity implements UpdateCheckListener, ApiResponseListener, MoneyTransferCheckListener, PaymentOptionsCallback, RefreshListener {

    /**
     * These static view fields are reassigned on every onCreate, so they point at the views of the
     * most recently created instance.
     */
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;
    public static TextView customerNameText;
    public static CircleImageView profileImage;
    public static ImageView logoImage;
    public RelativeLayout container;
    public static FloatingActionButton fabBanking, fabSupport;
    /**
     * May be null before the first onCreate, which is why updateNotificationBadge checks it before
     * use.
     */
    public static BottomNavigationView bottomNavigation;
    /**
     * Becomes true only near the end of onCreate, after the update check has started and the
     * floating buttons have listeners; nothing here sets it back to false.
     */
    public static Boolean isActivityReady = false;
    /**
     * Written to the saved instance state and read back in onRestoreInstanceState, so a restored
     * activity replaces this static list with the saved copy.
     */
    public static ArrayList<ServiceStatus> serviceStatuses = new ArrayList<>();
    public SpaceNavigationView spaceNavigation;
    public AppUpdateManager appUpdateManager;

    /**
     * mandatoryUpdate is read from remote config in onCreate. When true, onResume looks for an
     * in-progress immediate update instead of a finished flexible download, and onPause keeps
     * installStateListener registered.
     */
    public boolean updateCheckEnabled = true, mandatoryUpdate = false;
    public Boolean openedFromNotification = false;
    /**
     * Tells onResult which reply it is handling. It starts at 0, which matches no branch, so a
     * reply that arrives before any action is set is ignored. A value is never cleared after use.
     */
    public Integer pendingAction = 0;
    /**
     * The four values onResult compares pendingAction against; each is set just before the
     * matching ApiCall is sent.
     */
    public final Integer ACTION_WHATSAPP = 1, ACTION_SHARE = 2, ACTION_SUPPORT_POPUP = 3, ACTION_CALL_SUPPORT = 4;
    /**
     * Registered in checkAppUpdate just before a flexible update flow starts, so it hears the
     * download from its beginning.
     */
    public InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {

        @Override
        public final void onStateUpdate(InstallState state) {
            InstallState installState = (InstallState) state;
            // Only status 11, the downloaded state, changes the screen, by showing the restart
            // snackbar; status 2 is the downloading state and shows nothing.
            if (installState.installStatus() == 2) {
                installState.bytesDownloaded();
                installState.totalBytesToDownload();
            } else {
                if (installState.installStatus() == 11) {
                    showUpdateSnackbar(HomeActivity.this);
                }
            }
        }
    };
    /**
     * Created as a field initializer so the launcher is registered before the activity reaches
     * STARTED, which the Activity Result API requires. The grant or denial is handled by
     * NotificationPermissionCallback.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new NotificationPermissionCallback(this)
    );

    /**
     * Static, so the install listener and onResume can both call it with the activity. The
     * snackbar is indefinite, so it stays until its RESTART action is used or it is dismissed.
     */
    public static void showUpdateSnackbar(HomeActivity homeActivity) {
        // Walks up from container; this throws if container is null or has no CoordinatorLayout or
        // FrameLayout above it.
        ViewGroup parent = findSuitableParent(homeActivity.container);
        final Snackbar snackbar = Snackbar.make(parent, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);

        HomeClickListener clickListener = new HomeClickListener(homeActivity);

        snackbar.setAction("RESTART", clickListener);

        // The action's text is yellow.
        int color = homeActivity.getResources().getColor(R.color.yellow);
        snackbar.setActionTextColor(color);
        snackbar.show();
    }

    /**
     * Climbs the parent chain from the given view and stops at the first CoordinatorLayout or at
     * the FrameLayout whose id is android.R.id.content. If neither is found, it returns the last
     * FrameLayout met, which is the one highest up the chain. The climb ends when a parent is not
     * a View, as at the top of a window's hierarchy.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup viewGroup = null;
        while (true) {
            if (view instanceof CoordinatorLayout) {
                viewGroup = (ViewGroup) view;
                break;
            }

            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    viewGroup = (ViewGroup) view;
                    break;
                }
                // Keep the nearest FrameLayout in case nothing better is found further up
                viewGroup = (ViewGroup) view;
            }
            // The else branch only runs when the caller passed null, which makes the loop end with
            // no group found.
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            } else {
                view = null;
            }

            if (view == null) {
                break;
            }
        }
        if (viewGroup != null) {
            return viewGroup;
        }
        // Reached with a null view or with a chain that holds no FrameLayout or CoordinatorLayout.
        throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
    }

    /**
     * Shows a blocking progress dialog while Firebase builds a short referral link. It then loads
     * the referral image with Picasso into a ShareBitmapTarget that gets the message and the short
     * link. Both the success and the failure path dismiss the progress dialog.
     */
    public final void showReferralDialog(String referCode, String referImage, String referMessage, int referCount) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_dialog);
        // Not cancelable, so the user waits until the link task completes.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        // For example, referCode "AB12" gives a link ending in /refer?referrer=AB12 on the host
        // named by the website_url string.
        String link = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCode;
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse(link));
        builder.setDomainUriPrefix(AppConstants.LINK_DOMAIN_PREFIX);
        Bundle bundle = new Bundle();
        // The Android package name and minimum version code 5 go into a Bundle and are read
        // straight back into the AndroidParameters builder.
        bundle.putString("apn", "com.fennotro.shreerecharge");
        bundle.putInt("amv", 5);
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(bundle.getString("apn")).setMinimumVersion(bundle.getInt("amv")).build());
        // Passing the activity makes this an activity-scoped listener, which the Tasks API removes
        // when the activity stops, so a reply after that is dropped.
        builder.buildShortDynamicLink().addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public final void onComplete(com.google.android.gms.tasks.Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    progressDialog.dismiss();
                    String uri = task.getResult().getShortLink().toString();

                    try {
                        // referImage is a path joined directly onto ApiUrls.BASE_URL, so it must
                        // fit that base with no separator added here.
                        String imageUrl = ApiUrls.BASE_URL + referImage;
                        Picasso.get().load(imageUrl).into(new ShareBitmapTarget(HomeActivity.this, referMessage, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(HomeActivity.this, getResources().getString(R.string.failed_to_create_referral_link));
                }
            }
        });
    }

    /**
     * Back presses and no other control in this class lead here.
     */
    public final void showExitDialog() {
        String title = getResources().getString(R.string.exit);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        new ConfirmDialog(this, title, message, false,
                new RequestConfig(getResources().getString(R.string.yes), R.drawable.ic_baseline_exit_to_app_24, new ConfirmDialog.DialogActionListener() {
                    @Override
                    public final void onAction(DialogHost dialogHost) {
                        ((ConfirmDialog) dialogHost).dismiss();
                        // The launcher intent starts before finish, so the user lands on the home
                        // screen. System.exit then ends the whole process, which clears static
                        // state such as the AppUtils session values.
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        System.exit(0);
                    }
                }),
                new RequestConfig(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DialogDismissListener()))
                .show();
    }

    /**
     * Flexible update path, used directly when the update is not mandatory and as the fallback
     * when the mandatory setup throws.
     */
    public final void checkAppUpdate() {
        try {
            // This overwrites any manager made in onCreate, so onPause and onResume work with this
            // instance.
            appUpdateManager = AppUpdateManagerFactory.create(this);

            Task updateTask = appUpdateManager.getAppUpdateInfo();

            updateTask.addOnSuccessListener(new OnSuccessListener() {
                @Override
                public final void onSuccess(Object result) {
                    AppUpdateInfo updateInfo = (AppUpdateInfo) result;
                    // updateAvailability 2 means an update is available, and update type 0 is the
                    // flexible type. Both must hold before the flow starts.
                    if (updateInfo.updateAvailability() == 2 && updateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(0))) {
                        try {
                            // Registered before the flow starts so installStateListener sees the
                            // download finish and can offer the restart snackbar.
                            appUpdateManager.registerListener(installStateListener);
                            // Request code 1 is ignored by onActivityResult, so declining a
                            // flexible update has no further effect.
                            appUpdateManager.startUpdateFlowForResult(updateInfo, 0, HomeActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
            updateTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new ExceptionPrinter());
        } catch (Exception e) {
            e.printStackTrace();
            new UpdateCheckTask(getApplicationContext(), this).execute();
        }
    }

    /**
     * Reads the notification list stored as a JSON array string under "notif" in the notif_pref
     * preferences. It counts the entries whose is_read is false and shows that count on the fifth
     * bottom-navigation item. For example, three stored entries with two unread give a visible
     * badge showing 2.
     */
    public final void updateNotificationBadge() {
        int length = 0;

        SharedPreferences sharedPreferences = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("notif")) {
            String id = sharedPreferences.getString("notif", "0");

            try {
                JSONArray notifications = new JSONArray(id);
                JSONArray unread = new JSONArray();
                for (int i = 0; i < notifications.length(); i++) {
                    JSONObject notification = notifications.getJSONObject(i);
                    if (!notification.getBoolean("is_read")) {
                        unread.put(notification);
                    }
                    String title = notification.getString("notif_title");
                    // Every CASHBACK entry whose is_cashback_shown is false opens its own cashback
                    // dialog, so several such entries open several dialogs on one pass.
                    if (title.equals("CASHBACK") && !Boolean.valueOf(notification.getBoolean("is_cashback_shown"))) {
                        int notificationId = notification.getInt("id");
                        AppUtils.showCashbackDialog(this, this, title, notification.getString("notif_body"), notificationId);
                    }
                }
                // length is set only after the whole array parses. A JSONException partway through
                // leaves it at 0, so the badge hides, though dialogs for earlier entries have
                // already been shown.
                length = unread.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (bottomNavigation != null) {
            // Index 4 is the fifth item, so the bottom navigation menu must have at least five
            // items or getItem throws.
            int itemId = bottomNavigation.getMenu().getItem(4).getItemId();

            // getOrCreateBadge makes the item's badge on the first call and hands the same one back
            // after.
            BadgeDrawable badgeDrawable = bottomNavigation.getOrCreateBadge(itemId);
            if (length > 0) {
                badgeDrawable.setVisible(true);
            } else {
                badgeDrawable.setVisible(false);
            }

            // Update the shown number and redraw the badge only when it changed
            int max = Math.max(0, length);
            if (badgeDrawable.getNumber() != max) {
                badgeDrawable.setNumber(max);
                badgeDrawable.invalidateSelf();
            }
        }
    }

    /**
     * Shows nothing when no update is available. The update button goes to OpenPlayStoreListener
     * and the decline button to HomeExitOnPermissionCallback.
     */
    public final void showUpdateDialog(boolean updateAvailable) {
        if (updateAvailable) {
            String title = getResources().getString(R.string.app_name);
            String message = getResources().getString(R.string.app_update_available);
            new ConfirmDialog(this, title, message, false,
                    new RequestConfig(getResources().getString(R.string.update_now), R.drawable.ic_baseline_exit_to_app_24, new OpenPlayStoreListener(this)),
                    new RequestConfig(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new HomeExitOnPermissionCallback(this)))
                    .show();
        }
    }

    /**
     * Reply handler for every ApiCall sent with this activity as listener. A reply flagged as an
     * error is ignored outright. Otherwise the branch follows the last pendingAction set, and each
     * branch catches its own exceptions so a bad reply ends quietly.
     */
    @Override
    public final void onResult(String response, boolean error) {
        if (!error) {
            if (pendingAction.compareTo(ACTION_WHATSAPP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The whatsapp_support value is used as the phone number for the chat link.
                    openWhatsAppChat(jsonObject.getString("whatsapp_support"));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else if (pendingAction.compareTo(ACTION_SHARE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String code = jsonObject.getString("refer_code");
                    String toastMessage;
                    // An empty refer_code leads to a warning message instead of a referral link.
                    if (code.equals("")) {
                        Integer messageType = ResultCodes.WARNING;
                        toastMessage = getResources().getString(R.string.refer_code_not_generated_for_your_account);
                    } else {
                        JSONObject conditions = jsonObject.getJSONObject("conditions");
                        String image = conditions.getString("refer_image");
                        String message = conditions.getString("refer_message");
                        String maxReferCount = conditions.getString("max_refer");
                        String referCount = jsonObject.getString("refer_count");
                        // A missing or non-numeric count stays 0. For example, max_refer "5" with
                        // refer_count "3" opens the referral dialog, while refer_count "5" shows
                        // the limit message. A non-numeric max_refer leaves the limit at 0, so
                        // every account gets the limit message.
                        int maxRefer = 0;
                        int count = 0;
                        try {
                            maxRefer = Integer.parseInt(maxReferCount);
                        } catch (Exception e) {
                        }
                        try {
                            count = Integer.parseInt(referCount);
                        } catch (Exception e) {
                        }
                        if (count < maxRefer) {
                            showReferralDialog(code, image, message, count);
                            return;
                        }
                        Integer messageType = ResultCodes.ERROR;
                        toastMessage = getResources().getString(R.string.you_have_exceeded_max_referrals);
                    }
                    AppUtils.showMessage(HomeActivity.this, toastMessage);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (pendingAction.compareTo(ACTION_SUPPORT_POPUP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String customerSupport = jsonObject.getString("customer_support");
                    final String whatsAppSupport = jsonObject.getString("whatsapp_support");
                    final String supportEmail = jsonObject.getString("support_email");
                    String mobile;
                    // customer_support may list several numbers separated by commas; only the
                    // first is shown, trimmed. For example, "111, 222" shows "111".
                    if (customerSupport.contains(",")) {
                        mobile = customerSupport.split(",")[0].trim();
                    } else {
                        mobile = customerSupport;
                    }
                    View popupView = LayoutInflater.from(this).inflate(R.layout.support_popup, null);

                    TextView tvCustomerSupport = (TextView) popupView.findViewById(R.id.tvCustomerSupport);

                    TextView tvWhatsAppSupport = (TextView) popupView.findViewById(R.id.tvWhatsAppSupport);

                    TextView tvSupportEmail = (TextView) popupView.findViewById(R.id.tvSupportEmail);

                    ImageView ivClose = (ImageView) popupView.findViewById(R.id.ivClose);

                    tvCustomerSupport.setText(mobile);
                    tvWhatsAppSupport.setText(whatsAppSupport);
                    tvSupportEmail.setText(supportEmail);

                    // Tapping the WhatsApp number is handled by CopyTextClickListener, which gets
                    // the activity and that text view.
                    tvWhatsAppSupport.setOnClickListener(new CopyTextClickListener(this, tvWhatsAppSupport));

                    // getViewBounds returns null for a null container; the coordinate reads below
                    // then throw and fall into this branch's catch.
                    Rect viewBounds = getViewBounds(container);


                    PopupWindow popupWindow = new PopupWindow(this);
                    popupWindow.setContentView(popupView);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // x and y place the popup's top-left corner at the container's bottom-right
                    // corner in screen pixels; fabSupport only supplies the window the popup
                    // attaches to. For example, a container at (0, 200) that is 1080 by 1600 gives
                    // the offsets (1080, 1800).
                    popupWindow.showAtLocation(fabSupport, Gravity.TOP | Gravity.LEFT, viewBounds.right, viewBounds.bottom);

                    ivClose.setOnClickListener(new DismissPopupClickListener(popupWindow));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (pendingAction.compareTo(ACTION_CALL_SUPPORT) == 0) {
                // All three keys must be present or getString throws, and then no contact is
                // saved; only whatsapp_support is passed on.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String customerSupport = jsonObject.getString("customer_support");
                    String whatsAppSupport = jsonObject.getString("whatsapp_support");
                    String supportEmail = jsonObject.getString("support_email");
                    String mobile;
                    if (customerSupport.contains(",")) {
                        mobile = customerSupport.split(",")[0].trim();
                    } else {
                        mobile = customerSupport;
                    }

                    saveSupportContact(whatsAppSupport);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

    }

    /**
     * The order matters: views are bound and the NavController is set up before the notification
     * flag selects a tab. Update checks run before the button listeners are set, and the
     * permission prompt comes last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_drawer_view);

        // Index 0 requires the drawer layout to declare a header view; the customer name and
        // profile image live there.
        View headerView = navigationView.getHeaderView(0);

        customerNameText = headerView.findViewById(R.id.tvCustomerName);
        profileImage = headerView.findViewById(R.id.civProfile);
        TextView mobileText = headerView.findViewById(R.id.tvMobileNumber);

        bottomNavigation = findViewById(R.id.nav_view);

        CustomBottomNavigationView customNav = findViewById(R.id.custom_nav_view);

        container = findViewById(R.id.container);
        fabBanking = findViewById(R.id.fabBanking);
        logoImage = findViewById(R.id.imageView);
        fabSupport = findViewById(R.id.fabSupport);
        spaceNavigation = findViewById(R.id.spaceNavigationView);

        // The logo stays hidden for as long as this screen is shown, since nothing here makes it
        // visible again.
        logoImage.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The flag is read only when the extra exists, so a plain launch keeps the default false.
        if (intent.hasExtra("IsNotification")) {
            openedFromNotification = intent.getBooleanExtra("IsNotification", false);
        }

        // Destinations in this set are top-level, so the toolbar shows no Up arrow on them.
        int[] topLevelIds = new int[]{
                R.id.navigation_home,
                R.id.navigation_reports,
                R.id.navigation_profile,
                R.id.navigation_settings,
                R.id.navigation_notifications,
                R.id.navigation_ecommerce,
                R.id.navigation_ecommerce_new,
                R.id.navigation_home1,
                R.id.navigation_home_new,
                R.id.navigation_profile_new
        };
        Set<Integer> topLevelDestinationIds = new HashSet<>();
        for (int id : topLevelIds) {
            topLevelDestinationIds.add(id);
        }

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinationIds).build();

        // requireViewById throws if the layout lacks the nav host view.
        NavController navController = Navigation.findNavController(ActivityCompat.requireViewById(this, R.id.nav_host_fragment_activity_home));
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131362813");
        }

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        // The bottom navigation menu item ids must match these navigation destination ids for a
        // tap to navigate.
        NavigationUI.setupWithNavController(bottomNavigation, navController);

        // This comes after setupWithNavController so that selecting the item also navigates to the
        // notifications destination.
        if(openedFromNotification)
            bottomNavigation.setSelectedItemId(R.id.navigation_notifications);

        // Offline, no update check runs and appUpdateManager stays null; onPause skips it, and
        // onResume's use of it throws into its catch.
        if (DeviceUtils.isConnected(this)) {

            try {
                // If remote config has not been fetched, getBoolean returns the static default,
                // false. A thrown exception forces the mandatory branch instead.
                mandatoryUpdate = FirebaseRemoteConfig.getInstance().getBoolean("mandatory_update_enabled");
            } catch (Exception e) {
                e.printStackTrace();
                mandatoryUpdate = true;
            }

            if (mandatoryUpdate) {
                try {
                    appUpdateManager = AppUpdateManagerFactory.create(this);

                    Task updateTask = appUpdateManager.getAppUpdateInfo();
                    // The update info goes to UpdateResolutionSuccessListener, and failures of the
                    // info request are passed to a NoOpTaskListener.
                    updateTask.addOnSuccessListener(new UpdateResolutionSuccessListener(HomeActivity.this));
                    updateTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new NoOpTaskListener());
                } catch (Exception e) {
                    e.printStackTrace();

                    // mandatoryUpdate stays true on this fallback, so onResume and onPause still
                    // follow the mandatory branch even though a flexible flow may have started.
                    checkAppUpdate();
                }
            } else {
                checkAppUpdate();
            }
        }

        fabBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Integer messageType = ResultCodes.INFO;
                AppUtils.showMessage(HomeActivity.this, getResources().getString(R.string.coming_soon));
            }
        });

        // pendingAction is set before the request so that onResult opens the support popup for
        // this reply.
        fabSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                pendingAction = ACTION_SUPPORT_POPUP;
                new ApiCall(HomeActivity.this, HomeActivity.this, ApiUrls.supportDetailsUrl, new HashMap<>(), HomeActivity.this, true).send();
            }
        });

        isActivityReady = true;
        ViewUtils.applyClickEffect(fabBanking, fabSupport);

        // Every handled entry closes the drawer before acting; an unknown id returns false, so the
        // selection is not treated as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem menuItem) {
                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.nav_change_password:
                        drawerLayout.close();
                        intent = new Intent(HomeActivity.this, ChangePassword.class);
                        startActivity(intent);
                        return true;
                    case R.id.nav_change_pin:
                        drawerLayout.close();
                        intent = new Intent(HomeActivity.this, ChangePIN.class);
                        startActivity(intent);
                        return true;
                    case R.id.nav_forgot_pin:
                        drawerLayout.close();
                        intent = new Intent(HomeActivity.this, ForgotPIN.class);
                        startActivity(intent);
                        return true;
                    case R.id.nav_rate_app:

                        drawerLayout.close();
                        AppUtils.rateApp(HomeActivity.this);
                        return true;
                    case R.id.nav_logout:
                        drawerLayout.close();
                        String title = getResources().getString(R.string.logout);
                        String message = getResources().getString(R.string.are_you_sure_you_want_to_logout);
                        // The logout button goes to RequestSubmitListener and the other button to
                        // DismissResultListener.
                        new ConfirmDialog(HomeActivity.this, title, message, false,
                                new RequestConfig(getResources().getString(R.string.logout), R.drawable.ic_baseline_power_settings_new_24, new RequestSubmitListener(HomeActivity.this)),
                                new RequestConfig(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DismissResultListener()))
                                .show();
                        return true;
                    case R.id.nav_refer:
                        drawerLayout.close();
                        intent = new Intent(HomeActivity.this, ReferAndEarn.class);
                        startActivity(intent);
                        return true;
                    case R.id.nav_edit_profile:
                        drawerLayout.close();
                        intent = new Intent(HomeActivity.this, EKYCProfile.class);
                        startActivity(intent);
                        return true;
                    case R.id.nav_eKYC:
                        drawerLayout.close();
                        intent = new Intent(HomeActivity.this, EKYC.class);
                        startActivity(intent);
                        return true;
                }
                return false;
            }
        });

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // prompt. When the system says a rationale should be shown, the explanation dialog comes
        // first and its OK button goes to HomePermissionGrantedCallback; otherwise the system
        // prompt opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    new ConfirmDialog(this, "Enable Notification Permission", "Notifications will not be shown unless you enable this permission.", false,
                            new RequestConfig(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_24, new HomePermissionGrantedCallback(HomeActivity.this)),
                            new RequestConfig(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AcknowledgeResultListener()))
                            .show();
                }else {
                    permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                }
            }

        }
    }

    /**
     * Saves the AppUtils session values and the service list, so a process recreated by the system
     * can restore them in onRestoreInstanceState. ServiceStatus entries must be Serializable for
     * putSerializable to store them. The space navigation view writes its own state into the same
     * bundle before super saves the view hierarchy.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("USER_ID", AppUtils.customerId);
        outState.putString("TOKEN", AppUtils.token);
        outState.putSerializable("SERVICE_STATUS", serviceStatuses);
        outState.putString("FIREBASE_TOKEN", AppUtils.firebaseToken);

        spaceNavigation.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    /**
     * Builds and shows the add-money chooser; each flag shows or hides its option. The bank option
     * is always visible and the payment-gateway option is always hidden. Each option's click
     * listener receives the shown dialog.
     */
    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici,
                                        Boolean collectPay, Boolean qr,
                                        String upiMsg,
                                        String upiAppMsg, String paymentGatewayMsg, String iciciMsg,
                                        Boolean paytm, String paytmMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);

        RoundRectView llUPI = (RoundRectView) dialogView.findViewById(R.id.upi_layout);

        RoundRectView llBank = (RoundRectView) dialogView.findViewById(R.id.bank_layout);

        RoundRectView llUPIApp = (RoundRectView) dialogView.findViewById(R.id.upi_apps_layout);

        RoundRectView llPaymentGateway = (RoundRectView) dialogView.findViewById(R.id.payment_gateway_layout);

        RoundRectView llICICI = (RoundRectView) dialogView.findViewById(R.id.icici_layout);

        RoundRectView llCollectPay = (RoundRectView) dialogView.findViewById(R.id.collect_pay_request_layout);

        TextView tvUPI = (TextView) dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBank = (TextView) dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUPIApp = (TextView) dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGateway = (TextView) dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvIcici = (TextView) dialogView.findViewById(R.id.tvICICIMsg);

        tvUPI.setText(upiMsg);
        tvUPIApp.setText(upiAppMsg);
        tvPaymentGateway.setText(paymentGatewayMsg);
        tvIcici.setText(iciciMsg);

        if (upi) {
            llUPI.setVisibility(View.VISIBLE);
        } else {
            llUPI.setVisibility(View.GONE);
        }
        if (upiApps) {
            llUPIApp.setVisibility(View.VISIBLE);
        } else {
            llUPIApp.setVisibility(View.GONE);
        }

        // Hidden regardless of paymentGateway.
        llPaymentGateway.setVisibility(View.GONE);

        if (icici) {
            llICICI.setVisibility(View.VISIBLE);
        } else {
            llICICI.setVisibility(View.GONE);
        }

        if (collectPay) {
            llCollectPay.setVisibility(View.VISIBLE);
        } else {
            llCollectPay.setVisibility(View.GONE);
        }

        builder.setView(dialogView);

        // The window exists once create has run, so its background can be made transparent before
        // show; otherwise the default dialog frame would surround the rounded layout.
        AlertDialog dialog = builder.create();


        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        llUPI.setOnClickListener(new AddMoneyClickListener(this, dialog));

        llBank.setOnClickListener(new FundRequestClickListener(this, dialog));

        llUPIApp.setOnClickListener(new SelectUpiAppClickListener(this, dialog));

        llPaymentGateway.setOnClickListener(new AddMoneyPgClickListener(this, dialog));

        llICICI.setOnClickListener(new AddMoneyIciciClickListener(this, dialog));

        llCollectPay.setOnClickListener(new CollectPayRequestClickListener(this, dialog));


        ViewUtils.applyClickEffect(llUPI, llBank, llUPIApp, llPaymentGateway, llICICI, llCollectPay);
    }

    /**
     * invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which re-inflates
     * home_menu.
     */
    @Override
    public final void onRefresh() {
        invalidateOptionsMenu();
    }

    /**
     * With every service flag false, the user sees the money-transfer instructions. Otherwise the
     * first true flag, checked in the order dmt, aeps, matm, picks the request type. For example,
     * dmt false with aeps and matm true gives SERVICE_TWO. The SERVICE_NOT_ACTIVE code is passed
     * as a string extra.
     */
    @Override
    public final void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        Intent intent;
        if (!dmt && !aeps && !matm) {
            intent = new Intent(HomeActivity.this, MoneyTransferInstructions.class);
        } else {
            Integer requestType = 0;
            if (dmt) {
                requestType = ServiceType.SERVICE_ONE;
            } else if (aeps) {
                requestType = ServiceType.SERVICE_TWO;
            } else if (matm) {
                requestType = ServiceType.SERVICE_SIX;
            }

            intent = new Intent(HomeActivity.this, MoneyTransferRequest.class);
            intent.putExtra("Response", ResponseCode.SERVICE_NOT_ACTIVE.toString());
            intent.putExtra("RequestType", requestType);
        }
        startActivity(intent);
    }

    /**
     * Opens the system's insert-contact screen prefilled with the phone number and the app name
     * followed by " Support". It then records contact_save as true in contact_pref whether or not
     * the user saves the contact. commit writes synchronously, so the flag is on disk before this
     * method returns.
     */
    public final void saveSupportContact(String phone) {
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra("phone", phone)
                .putExtra("phone_type", 3)
                .putExtra("name", getResources().getString(R.string.app_name) + " Support");
        startActivity(intent);

        SharedPreferences.Editor edit = getSharedPreferences("contact_pref", Context.MODE_PRIVATE).edit();
        edit.putBoolean("contact_save", true);
        edit.commit();
    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view. For example, a
     * view drawn at (0, 200) that is 1080 wide and 1600 high gives left 0, top 200, right 1080,
     * bottom 1800. Before layout the width and height are 0, so the rectangle collapses to a
     * point.
     */
    public final Rect getViewBounds(View view) {
        int[] location = new int[2];

        if (view == null) {
            return null;
        }
        try {
            view.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            return null;
        }
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        return rect;
    }

    public final void shareApp() {
        // Set before the request so onResult takes the referral branch.
        pendingAction = ACTION_SHARE;
        new ApiCall(this, this, ApiUrls.referDetailsUrl, new HashMap<>(), this, true).send();
    }

    public final void openWhatsAppChat(String phoneNumber) {
        // The number is appended to 91 in WhatsApp's send link; for example, "9876543210" becomes
        // phone=919876543210. The chooser has an empty title.
        startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse("https://api.whatsapp.com/send?phone=91" + phoneNumber)), ""));
    }

    public final void lockDrawer() {
        // Lock mode 1 keeps the drawer closed and ignores swipe gestures until unlockDrawer sets
        // mode 0.
        drawerLayout.setDrawerLockMode(1);
    }

    public final void unlockDrawer() {
        drawerLayout.setDrawerLockMode(0);
    }

    /**
     * Request code 1 is the flexible update flow and is ignored. Code 2 is the immediate flow
     * started in onResume: a result of 0 or 1 finishes the activity, while -1 (RESULT_OK) keeps it
     * open. Code 1111 comes from UpgradeToPremium, and only RESULT_OK starts
     * ServerResponseHandler.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1) {
            if (requestCode != 2) {
                if (requestCode == 1111 && resultCode == -1) {
                    new ServerResponseHandler(this, this, this, true, 4).execute();
                }
            } else if (resultCode != -1 && (resultCode == 0 || resultCode == 1)) {
                finish();
            }
        }
    }

    public void onBackArrowClick(View view) {
        drawerLayout.close();
    }

    /**
     * super is not called, so Back never pops navigation destinations or closes the activity
     * itself; it always asks through the exit dialog.
     */
    @Override
    public final void onBackPressed() {
        showExitDialog();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the drawer only if it is not already open.
     */
    public void onDrawerClick(View view) {
        if (!drawerLayout.isOpen()) {
            drawerLayout.open();
        }
    }


    /**
     * Items that need server data set pendingAction before their ApiCall. Upgrade uses request
     * code 1111, which onActivityResult checks. Every item is still passed to super, and its
     * return value is returned.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.miWhatsappSupport) {
            pendingAction = ACTION_WHATSAPP;
            new ApiCall(this, this, ApiUrls.supportDetailsUrl, new HashMap<>(), this, true).send();
        } else if (item.getItemId() == R.id.action_notification) {
            intent = new Intent(HomeActivity.this, NotificationsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.miShare) {
            shareApp();
        } else if (item.getItemId() == R.id.miUpgradetoPremium) {
            startActivityForResult(new Intent(HomeActivity.this, UpgradeToPremium.class), 1111);
        } else if (item.getItemId() == R.id.miOffers) {
            intent = new Intent(HomeActivity.this, OffersActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_search) {
            intent = new Intent(HomeActivity.this, ServicesSearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Null when onCreate ran offline, in which case there is nothing to unregister.
        if (appUpdateManager != null) {
            try {
                // In the mandatory branch the install listener is left registered across pauses.
                if (!mandatoryUpdate) {
                    appUpdateManager.unregisterListener(installStateListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after onStart and only when there is saved state; it puts the session values back into
     * AppUtils and replaces the static service list.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppUtils.customerId = savedInstanceState.getString("USER_ID");
        AppUtils.token = savedInstanceState.getString("TOKEN");
        serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
        AppUtils.firebaseToken = savedInstanceState.getString("FIREBASE_TOKEN");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so returning from NotificationsActivity or elsewhere refreshes the
        // badge from the stored list.
        updateNotificationBadge();
        try {
            OnSuccessListener<AppUpdateInfo> successListener;
            Task updateTask;
            if (mandatoryUpdate) {
                updateTask = appUpdateManager.getAppUpdateInfo();
                successListener = new OnSuccessListener() {
                    @Override
                    public final void onSuccess(Object result) {
                        AppUpdateInfo updateInfo = (AppUpdateInfo) result;
                        // updateAvailability 3 means an immediate update is already in progress,
                        // as after the user left during one. The flow is restarted with type 1 and
                        // request code 2, so onActivityResult can finish the activity if the user
                        // cancels.
                        if (updateInfo.updateAvailability() == 3) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(updateInfo, 1, HomeActivity.this, 2);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
            } else {
                updateTask = appUpdateManager.getAppUpdateInfo();
                successListener = new OnSuccessListener() {
                    @Override
                    public final void onSuccess(Object result) {
                        // installStatus 11 means a flexible update was downloaded while the
                        // activity was away, so the restart snackbar is shown again.
                        if (((AppUpdateInfo) result).installStatus() == 11) {
                            showUpdateSnackbar(HomeActivity.this);
                        }
                    }
                };
            }
            updateTask.addOnSuccessListener(successListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the home popup with the commission and support entries; the refer, password and PIN
     * entries are hidden, so their listeners below never run. Like the support popup, it is placed
     * at the container's bottom-right corner in screen coordinates, and the tapped view supplies
     * the window it attaches to. A null container leaves viewBounds null and makes
     * showAtLocation's arguments throw.
     */
    public void onSupportClick(View view) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.home_popup, null);

        RoundRectView rrvCommission = popupView.findViewById(R.id.rrvMyCommission);

        RoundRectView rrvSupport = popupView.findViewById(R.id.rrvSupport);

        RoundRectView rrvReferAndEarn = popupView.findViewById(R.id.rrvReferAndEarn);

        RoundRectView rrvChangePassword = popupView.findViewById(R.id.rrvChangePassword);

        RoundRectView rrvChangePIN = popupView.findViewById(R.id.rrvChangePIN);

        RoundRectView rrvForgotPIN = popupView.findViewById(R.id.rrvForgotPIN);

        ImageView ivClose = (ImageView) popupView.findViewById(R.id.ivClose);
         rrvReferAndEarn.setVisibility(View.GONE);
            rrvChangePassword.setVisibility(View.GONE);
            rrvChangePIN.setVisibility(View.GONE);
            rrvForgotPIN.setVisibility(View.GONE);

        rrvSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, Support.class));
            }
        });

        rrvCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, MyCommission.class));
            }
        });

        rrvReferAndEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                shareApp();
            }
        });

        rrvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ChangePassword.class);
                startActivity(intent);
            }
        });

        rrvChangePIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ChangePIN.class);
                startActivity(intent);
            }
        });

        rrvForgotPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ForgotPIN.class);
                startActivity(intent);
            }
        });
        Rect viewBounds = getViewBounds(container);


        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);


        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, viewBounds.right, viewBounds.bottom);
        ivClose.setOnClickListener(new PopupDismissListener(popupWindow));
    }

}
