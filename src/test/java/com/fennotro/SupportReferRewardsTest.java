/*
 * Tests the support, DTH customer care, rewards and refer-and-earn screens reached from a
 * logged-in HomeActivity. home and openHome give each test a home whose profile has loaded and
 * whose launch intents are drained, so nextStarted afterwards returns only what the test's own
 * click started. openFromSettings switches to the settings tab and clicks a row found by its label
 * through find. ShortLinkService replaces the Firebase short-link builder. Its static shortLink is
 * reset to null (unreachable) before each test, and a test sets it to get a link, which
 * assertShared then checks inside the share chooser.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import app.core.AppUtils;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.other_services.Rewards;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.profile.ReferAndEarn1;
import com.fennotro.profile.ReferAndEarn2;
import com.fennotro.settings.Support;
import com.fennotro.shreerecharge.R;

/** Support contacts, DTH customer care, rewards and refer-and-earn, opened from home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SupportReferRewardsTest.ShortLinkService.class)
public class SupportReferRewardsTest extends BackendTestBase {

    /** HomeActivity of the seed's retailer, with its profile loaded and what it started at launch let go. */
    static HomeActivity home() {
        // Logs in first; openHome only opens the home for whatever login is saved.
        HomeDashboardTest.loggedIn();
        return openHome();
    }

    /** HomeActivity for the saved login, once it has the account's profile. */
    static HomeActivity openHome() {
        // Cleared so the wait below passes only once this HomeActivity sets a user again, not on a
        // user left over from an earlier test.
        AppUtils.currentUser = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dashboard sets a first user; the profile that follows it completes it (KYC, onboarding).
        waitFor(() -> AppUtils.currentUser != null && AppUtils.currentUser.getKyc_status() != null);
        // Each getNextStartedActivity call removes one intent, so this loop empties the queue and
        // the next nextStarted sees only intents from the test's own clicks.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // launch-time intents (none of this job's)
        }
        return home;
    }

    /** Switches HomeActivity to its settings tab and clicks the row or grid cell with that title. */
    static Intent openFromSettings(HomeActivity home, int title) {
        // bottomNavigation is reached through the class, not through the home instance passed in.
        HomeActivity.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        waitFor(() -> true);
        // The settings list is tried first, and the other-services grid only when no row there
        // matches.
        View row = find(home.findViewById(R.id.llSettings), home.getString(title));
        if (row == null) {
            row = find(home.findViewById(R.id.glOtherServices), home.getString(title));
        }
        // The title string is the failure message, so a missing row names itself.
        assertNotNull(home.getString(title), row);
        row.performClick();
        // The caller opens the returned intent as the screen it expects.
        return nextStarted();
    }

    /** The child of the container whose textView shows the text. */
    static View find(android.view.ViewGroup container, String text) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each child is searched for a view with the textView id anywhere inside it; children
            // without one are passed over.
            TextView label = container.getChildAt(i).findViewById(R.id.textView);
            // contentEquals compares the label's characters, so styled text still matches.
            if (label != null && text.contentEquals(label.getText())) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Forwards to AllServicesTest.open, so the tests here can call open without a class prefix.
     */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return AllServicesTest.open(type, intent);
    }

    /** Firebase's short-link service (which can't be had here): it answers this link, or can't be reached (null). */
    @Implements(DynamicLink.Builder.class)
    public static class ShortLinkService {
        static String shortLink;

        @Implementation
        protected Task<ShortDynamicLink> buildShortDynamicLink() {
            // A null link gives a failed Task carrying an IOException; otherwise the Task
            // completes with a ShortDynamicLink for the set URL.
            return shortLink == null ? Tasks.forException(new java.io.IOException("Dynamic Links service unreachable")) : Tasks.forResult(link(shortLink));
        }
    }

    @Before
    public void shortLinkServiceUnreachable() {
        // Each test starts with the link service unreachable and sets shortLink itself when it
        // needs a link.
        ShortLinkService.shortLink = null;
    }

    @Test
    public void supportShowsContactsAndOpensWhatsAppAndDialer() {
        HomeActivity home = home();
        Support support = open(Support.class, openFromSettings(home, R.string.support));
        // Waits on the first number, then asserts the other fields directly once it shows.
        waitFor(() -> "9800000001".contentEquals(support.customerSupport1.getText()));
        assertEquals("9800000002", support.customerSupport2.getText().toString());
        assertEquals("9800000003", support.salesSupport1.getText().toString());
        assertEquals("9800000004", support.whatsAppSupport.getText().toString());
        assertEquals("support@example.com", support.supportEmail.getText().toString());
        assertEquals("sales@example.com", support.salesEmail.getText().toString());
        assertEquals("Pune, Maharashtra", support.addressView.getText().toString());

        support.whatsAppSupport.performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chat = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The WhatsApp number gets the 91 prefix: 9800000004 becomes phone=919800000004.
        assertEquals("https://api.whatsapp.com/send?phone=919800000004", chat.getDataString());

        // Calling needs the phone permission: asked for first, a refusal on the system's
        // permission screen is said, and no call is made.
        support.customerSupport1.performClick();
        Intent ask = nextStarted();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // The permission screen's answer arrives as its result intent, whose names and results
        // extras hold CALL_PHONE and a denial.
        shadowOf(support).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        waitFor(() -> support.getString(R.string.permission_denied).equals(ShadowToast.getTextOfLatestToast()));
        // Null here means no call intent was started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With the permission already granted, the next click makes a call with no request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        support.customerSupport2.performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number carries +91: 9800000002 becomes tel:+919800000002.
        assertEquals("tel:+919800000002", call.getDataString());

        // The social links the stand-in gives open in their app or the browser.
        support.findViewById(R.id.tvYoutube).performClick();
        Intent channel = nextStarted();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("https://www.youtube.com/", channel.getDataString());
    }

    @Test
    public void supportListEndingInACommaShowsItsOneNumber() throws Exception {
        // The list "9800000001," holds one number followed by an empty entry; the first field
        // should show just the number.
        backend.home.getJSONObject("support").put("customer_support", "9800000001,");
        HomeActivity home = home();
        Support support = open(Support.class, openFromSettings(home, R.string.support));
        // Waits on the email rather than on the number, so the number is checked once, after the
        // data has arrived.
        waitFor(() -> "support@example.com".contentEquals(support.supportEmail.getText()));
        assertEquals("9800000001", support.customerSupport1.getText().toString());
    }

    @Test
    public void homeMenuOpensTheWhatsAppChatWithSupport() {
        HomeActivity home = home();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Triggers the toolbar menu item directly; the chooser must hold the same WhatsApp chat
        // the support screen opens.
        toolbar.getMenu().performIdentifierAction(R.id.miWhatsappSupport, 0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chat = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=919800000004", chat.getDataString());
    }

    @Test
    public void dthCustomerCareListsOperatorsAndCallsOne() {
        HomeActivity home = home();
        DTHCustomerCare care = open(DTHCustomerCare.class, openFromSettings(home, R.string.customer_care));
        waitFor(() -> care.listView.getAdapter() != null);
        ListView list = care.listView;
        // The backend lists two operators; getView builds the first row outside the list, so its
        // labels can be read and its click handler run.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Tata Play", ((TextView) first.findViewById(R.id.tvOperatorName)).getText().toString());
        assertEquals("18002086633", ((TextView) first.findViewById(R.id.tvCustomerCare)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The row's click handler runs on the detached view built above.
        first.performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Unlike the support numbers, the customer-care number is dialled as shown, without +91.
        assertEquals("tel:18002086633", call.getDataString());
    }

    @Test
    public void dthCustomerCareWithNoOperatorsShowsTheEmptyView() throws Exception {
        // The empty dth_care array is set before home opens, so the screen loads with no
        // operators.
        backend.home.put("dth_care", new JSONArray());
        HomeActivity home = home();
        DTHCustomerCare care = open(DTHCustomerCare.class, openFromSettings(home, R.string.customer_care));
        waitFor(() -> care.listView.getAdapter() != null);
        assertEquals(0, care.listView.getAdapter().getCount());
        // The list's empty view is the screen's emptyView, and it is visible while the adapter has
        // no rows.
        assertEquals(care.emptyView, care.listView.getEmptyView());
        assertEquals(View.VISIBLE, care.emptyView.getVisibility());
    }

    @Test
    public void rewardsShowEachCashbackAndTheTotal() {
        HomeActivity home = home();
        HomeDashboardTest.homeTab(home).rewardsCard.performClick();
        Rewards rewards = open(Rewards.class, nextStarted());
        // The total is the sum of the two cashbacks, 10 + 5.5 = 15.50, shown with two decimals
        // while the grid keeps each amount as received.
        waitFor(() -> "15.50".contentEquals(rewards.totalRewards.getText()));
        GridView grid = rewards.rewardsGrid;
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("10", grid.getAdapter().getItem(0));
        assertEquals("5.5", grid.getAdapter().getItem(1));
    }

    @Test
    public void referAndEarnShowsTheCodeAndItsRules() {
        HomeActivity home = home();
        // performIdentifierAction returns true only when the menu item was found and handled.
        assertTrue(HomeActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_refer, 0));
        ReferAndEarn refer = open(ReferAndEarn.class, nextStarted());
        waitFor(() -> "RAMESH1001".contentEquals(refer.tvReferCode.getText()));
        // The amounts are formatted into the screen's strings: the rupee string plus " 50" in the
        // first message, then 500 and 50.
        assertEquals(refer.getString(R.string.refer_msg_1, refer.getString(R.string.rupee) + " 50"), refer.tvMessage.getText().toString());
        assertEquals(refer.getString(R.string.refer_msg_3, "500"), refer.tvMessage2.getText().toString());
        assertEquals(refer.getString(R.string.refer_msg_4, "50"), refer.tvMessage3.getText().toString());
        assertEquals(View.VISIBLE, refer.invite_layout.getVisibility());
        assertEquals("Join me and earn on every recharge.", refer.refer_message);

        // Firebase's link service can't be reached: the screen says so.
        ShadowToast.reset();
        refer.invite_layout.performClick();
        waitFor(() -> refer.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // No share chooser was started when the link failed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // When the service answers with a short link, it is shared with the referral message.
        ShortLinkService.shortLink = "https://sr.page.link/RAMESH1001";
        refer.invite_layout.performClick();
        // The shared text is the referral message, a newline, then the short link.
        assertShared(nextStarted(), "Join me and earn on every recharge.\nhttps://sr.page.link/RAMESH1001");
    }

    @Test
    public void referAndEarnSaysSoWhenTheAccountHasNoCode() throws Exception {
        // Gives the seed retailer an empty refer_code before home loads the profile.
        backend.retailer("9876543210").profile.put("refer_code", "");
        HomeActivity home = home();
        assertTrue(HomeActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_refer, 0));
        ReferAndEarn refer = open(ReferAndEarn.class, nextStarted());
        // The screen finishes instead of showing an empty code, and its toast says why.
        waitFor(refer::isFinishing);
        assertEquals(refer.getString(R.string.refer_code_not_generated_for_your_account), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referAndEarnLevelsAskForTheTermsThenShowTheCode() {
        // ReferAndEarn1 is built straight from the saved login, without a home screen.
        HomeDashboardTest.loggedIn();
        ReferAndEarn1 refer = Robolectric.buildActivity(ReferAndEarn1.class).setup().get();
        waitFor(() -> refer.confirmationLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refer.referCodeLayout.getVisibility());
        // Before the terms are accepted, only the confirmation layout shows and the code layout
        // stays hidden.
        assertEquals("Your friend must add at least 500 to the wallet.", refer.freezeAmountView.getText().toString());
        String rupee = refer.getString(R.string.rupee);
        assertEquals(rupee + " 5", refer.level1View.getText().toString());
        // Level 1 pays 5 and level 7 pays 1, each after the rupee string and a space.
        assertEquals(rupee + " 1", refer.level7View.getText().toString());
        assertEquals(refer.getString(R.string.refer_msg_3, "500"), refer.message2View.getText().toString());

        // "Yes" records the retailer's agreement in the stand-in.
        refer.yesButton.performClick();
        waitFor(() -> "You have accepted the refer and earn terms.".equals(ShadowToast.getTextOfLatestToast()));
        // The agreement is stored on the profile as "1" under refer_amount_freeze.
        assertEquals("1", backend.retailer("9876543210").profile.optString("refer_amount_freeze"));

        // Opened again, the screen shows the code to share.
        ReferAndEarn1 again = Robolectric.buildActivity(ReferAndEarn1.class).setup().get();
        waitFor(() -> again.referCodeLayout.getVisibility() == View.VISIBLE);
        assertEquals("RAMESH1001", again.referCodeView.getText().toString());
        assertEquals(View.GONE, again.confirmationLayout.getVisibility());
        assertEquals(View.VISIBLE, again.inviteLayout.getVisibility());
        ShortLinkService.shortLink = "https://sr.page.link/L1";
        again.inviteLayout.performClick();
        assertShared(nextStarted(), "Join me and earn on every recharge.\nhttps://sr.page.link/L1");
    }

    @Test
    public void referAndEarnShortShowsTheCodeAndSharesIt() {
        HomeDashboardTest.loggedIn();
        ReferAndEarn2 refer = Robolectric.buildActivity(ReferAndEarn2.class).setup().get();
        waitFor(() -> "RAMESH1001".contentEquals(refer.referCodeView.getText()));
        // The referral message is kept in a field, which the share below reads.
        assertEquals("Join me and earn on every recharge.", refer.referMessage);
        ShortLinkService.shortLink = "https://sr.page.link/L2";
        refer.inviteLayout.performClick();
        assertShared(nextStarted(), "Join me and earn on every recharge.\nhttps://sr.page.link/L2");
    }

    @Test
    public void referAndEarnShortLetsGoOfTheScreenWhenNoLinkCanBeMade() {
        HomeDashboardTest.loggedIn();
        ReferAndEarn2 refer = Robolectric.buildActivity(ReferAndEarn2.class).setup().get();
        waitFor(() -> "RAMESH1001".contentEquals(refer.referCodeView.getText()));
        // The link service is unreachable: the wait it shows goes away again.
        refer.inviteLayout.performClick();
        // Taken right after the click, so this is the wait dialog that the link request opened.
        Dialog wait = ShadowDialog.getLatestDialog();
        // The dialog must be dismissed once the link request has failed.
        waitFor(() -> !wait.isShowing());
    }

    /** A short link as Firebase's link service answers it. */
    static ShortDynamicLink link(String url) {
        // Only the short link is answered; there is no preview link and the warnings list is
        // empty.
        return new ShortDynamicLink() {
            @Override
            public Uri getShortLink() {
                return Uri.parse(url);
            }

            @Override
            public Uri getPreviewLink() {
                return null;
            }

            @Override
            public List<? extends Warning> getWarnings() {
                return Collections.emptyList();
            }
        };
    }

    /**
     * Checks for a chooser that wraps a plain-text ACTION_SEND whose text is exactly the given
     * string.
     */
    static void assertShared(Intent chooser, String text) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
