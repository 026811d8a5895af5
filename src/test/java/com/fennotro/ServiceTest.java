/*
 * Drives the app's bill and service payment screens end to end under Robolectric against the test
 * backend, from a dashboard or search tile through the operator picker into the Service form. The
 * static helpers chain: homeTile or searchTile yields the tile's intent, service opens the picker
 * from it and taps an operator to reach a built form, field, button and pick fill that form, and
 * confirmed pays through ServiceConfirm. Tests then check the form's fields, errors and toasts,
 * and what the backend recorded, such as transactions and the retailer's balance. Each wait polls
 * until the asynchronously loaded screen reaches the expected state.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.services.SelectBillingUnit;
import com.fennotro.services.SelectDTHBoxPackage;
import com.fennotro.services.SelectOTTPlan;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.services.SelectSetTopBox;
import com.fennotro.services.SelectVIPNumber;
import com.fennotro.services.Service;
import com.fennotro.services.ServiceConfirm;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;

/**
 * The server-defined services. A home or search tile opens the operator picker, the tapped
 * operator opens Service with the form the stand-in defines for it (OPERATOR_PARAMETERS), its
 * pickers fill their fields, the bill is fetched (BILL_FETCH) and ServiceConfirm pays it with the
 * PIN (SERVICE_REQUEST). Every service the dashboard lists has its own form.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends BackendTestBase {

    /** Service for the operator at this position of the picker a tile opened, with its form built. */
    static Service service(Intent tile, int position, int fields) {
        SelectOperatorNew picker = AllServicesTest.open(SelectOperatorNew.class, tile);
        // The grid's adapter fills after the operators load, so the tap waits until it holds more
        // than position items; for position 0 at least one operator must be listed.
        waitFor(() -> picker.gridView.getAdapter().getCount() > position);
        // A row built by getView with no recycled view carries the same click listener as a
        // laid-out one, and clicking it starts Service, which is read back from the picker's
        // shadow.
        picker.gridView.getAdapter().getView(position, null, picker.gridView).performClick();
        Service service = AllServicesTest.open(Service.class, shadowOf(picker).getNextStartedActivity());
        // The wait needs exactly the given number of parameter rows, so a caller passing the wrong
        // count never gets past it.
        waitFor(() -> service.parametersLayout.getChildCount() == fields);
        return service;
    }

    /** What the home tab's recharge or bill tile with this title opens. */
    static Intent homeTile(HomeActivity home, int title) {
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        // A non-empty bill grid is taken as the sign that the dashboard's tiles are built; the
        // recharge grid is searched on the same assumption.
        waitFor(() -> tab.billPaymentGrid.getChildCount() > 0);
        // A title found among the recharge tiles is clicked there, and any other title is looked
        // for in the bill payment grid.
        ViewGroup grid = AllServicesTest.titles(tab.rechargeGrid).contains(home.getString(title)) ? tab.rechargeGrid : tab.billPaymentGrid;
        AllServicesTest.tile(grid, home.getString(title)).performClick();
        return nextStarted();
    }

    /** What the search screen's tile of this service opens. */
    static Intent searchTile(String name) {
        ServicesSearchActivity search = AllServicesTest.openSearch();
        AllServicesTest.tile(search.servicesGrid, name).performClick();
        return nextStarted();
    }

    static EditText field(Service service, int index) {
        // Rows sit in parametersLayout in form order, so index 0 is the form's first parameter's
        // input box.
        return service.parametersLayout.getChildAt(index).findViewById(R.id.txtParameter);
    }

    /** The extra button of the form with this text. */
    static View button(Service service, int text) {
        for (int i = 0; i < service.buttonGrid.getChildCount(); i++) {
            TextView button = service.buttonGrid.getChildAt(i).findViewById(R.id.button);
            // contentEquals compares the string against the button's CharSequence text, whatever
            // type it is.
            if (service.getString(text).contentEquals(button.getText())) {
                return button;
            }
        }
        // Reaching here means no extra button carries that text.
        throw new AssertionError("no button " + service.getString(text));
    }

    /** Picks the item at this position in the picker the field opened and hands it back. */
    static <T extends Activity> void pick(Service service, int field, Class<T> type, int position, int requestCode) {
        // Tapping the field's input box is what starts that field's picker activity.
        field(service, field).performClick();
        T picker = MobileRechargeTest.open(service, type);
        // The chain picks the list field by picker class, and any type other than the first three
        // is cast to SelectBillingUnit, so type must be one of the four pickers.
        android.widget.AdapterView<?> list = type == SelectDTHBoxPackage.class ? ((SelectDTHBoxPackage) picker).listView
                : type == SelectOTTPlan.class ? ((SelectOTTPlan) picker).listView : type == SelectSetTopBox.class ? ((SelectSetTopBox) picker).listView
                : ((SelectBillingUnit) picker).listView;
        // The adapter may still be null until the picker's items load, hence both checks.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.getAdapter().getView(position, null, list).performClick();
        // The picker's result goes back to Service under the given requestCode, which is how
        // Service fills the field.
        MobileRechargeTest.returnResult(service, picker, requestCode);
    }

    /** Confirms ServiceConfirm with the PIN and returns the title of the dialog Service then shows. */
    static String confirmed(Service service, ServiceConfirm confirm) {
        // Always confirms with PIN 1234, passing 2001 through to the shared helper.
        return BroadbandTest.confirmed(service, confirm, confirm.confirmButton, "1234", 2001);
    }

    @Test
    public void electricityBillFromTheHomeTileFetchedAndPaid() {
        HomeActivity home = AllServicesTest.home();
        Service service = service(homeTile(home, R.string.electricity), 0, 3);
        assertEquals("MSEDCL", service.operatorNameField.getText().toString());

        // With the consumer number still empty, View Bill stops at field 0 with an error and
        // fetches nothing.
        button(service, R.string.view_bill).performClick();
        assertEquals("Please enter Consumer Number.", field(service, 0).getError().toString());
        field(service, 0).setText("170012345678");
        // The first billing unit is chosen, and its code lands in field 1.
        pick(service, 1, SelectBillingUnit.class, 0, 9999);
        assertEquals("4637", field(service, 1).getText().toString());

        // With both fields set, View Bill now fetches the bill and opens ServiceConfirm prefilled
        // with its amount.
        button(service, R.string.view_bill).performClick();
        ServiceConfirm confirm = MobileRechargeTest.open(service, ServiceConfirm.class);
        assertEquals("1240.00", confirm.amountEdit.getText().toString());
        assertEquals(service.getString(R.string.payment_request_submitted), confirmed(service, confirm));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Electricity", backend.transactions.get(0).optString("service"));
        // The retailer's wallet shows 5000.00 before any payment, so 5000 - 1240 = 3760 after this
        // bill.
        assertEquals(3760.0, backend.retailer("9876543210").balance, 0.001);
    }

    @Test
    public void unknownBillAndEmptyAmountAreRefused() {
        HomeActivity home = AllServicesTest.home();
        Service service = service(homeTile(home, R.string.gas), 0, 2);
        field(service, 0).setText("210000000000");
        button(service, R.string.view_bill).performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing on a null.
        waitFor(() -> "Bill not found for this consumer number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        field(service, 0).setText("210098765432");
        button(service, R.string.view_bill).performClick();
        ServiceConfirm confirm = MobileRechargeTest.open(service, ServiceConfirm.class);
        assertEquals("860.00", confirm.amountEdit.getText().toString());
        // Clearing the fetched amount makes confirm stop at the amount box's error instead of
        // sending the request.
        confirm.amountEdit.setText("");
        confirm.confirmButton.performClick();
        assertEquals(confirm.getString(R.string.please_enter_amount), confirm.amountEdit.getError().toString());
    }

    @Test
    public void everyDashboardServiceHasItsOwnForm() {
        HomeActivity home = AllServicesTest.home();
        // each tile's first operator: its form's first field (postpaid's is no DTH operator's)
        Object[][] forms = {{R.string.postpaid, "Mobile Number", 2}, {R.string.landline, "STD Code", 3}, {R.string.insurance, "Policy Number", 2},
                {R.string.broadband, "Customer ID", 2}, {R.string.credit_card, "Card Number", 2}, {R.string.loan_emi, "Loan Number", 2},
                {R.string.cable_tv, "Subscriber ID", 2}, {R.string.water, "Consumer ID", 2}, {R.string.google_play_store, "Mobile Number", 2},
                {R.string.fastag, "Vehicle Number", 2}};
        // Each row holds a tile title, the label of its first operator's first field, and that
        // form's field count; the shown label carries a " *" suffix.
        for (Object[] form : forms) {
            Service service = service(homeTile(home, (Integer) form[0]), 0, (Integer) form[2]);
            assertEquals(form[1] + " *", ((TextView) service.parametersLayout.getChildAt(0).findViewById(R.id.tvParameter)).getText().toString());
        }
        // the gift vouchers and metro tiles of the search screen (all-services says "coming soon" for them)
        String[][] searched = {{"Gift Vouchers", "Mobile Number"}, {"Metro", "Card Number"}};
        for (String[] form : searched) {
            // These services are reached only by name from the search screen, each opening a
            // two-field form.
            Service service = service(searchTile(form[0]), 0, 2);
            assertEquals(form[1] + " *", ((TextView) service.parametersLayout.getChildAt(0).findViewById(R.id.tvParameter)).getText().toString());
        }
    }

    @Test
    public void ottPlanSetTopBoxAndPackagePickersFillTheForm() {
        Service ott = service(searchTile("Subscription"), 0, 3);
        // Choosing the second plan fills both the plan field (0) and the amount field (2) from the
        // one result.
        pick(ott, 0, SelectOTTPlan.class, 1, 1111);
        assertEquals("SONY-Y", field(ott, 0).getText().toString());
        assertEquals("999", field(ott, 2).getText().toString());
        field(ott, 1).setText("9876512345");
        // This form pays with proceedButton rather than a View Bill button.
        ott.proceedButton.performClick();
        ServiceConfirm confirm = MobileRechargeTest.open(ott, ServiceConfirm.class);
        assertEquals(ott.getString(R.string.payment_request_submitted), confirmed(ott, confirm));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("OTT", backend.transactions.get(0).optString("service"));
        // The recorded amount is formatted to two decimals, so 999 becomes "999.00".
        assertEquals("999.00", backend.transactions.get(0).optString("amount"));

        Service connection = service(searchTile("DTH Connection"), 0, 4);
        pick(connection, 0, SelectSetTopBox.class, 1, 7777);
        assertEquals("Tata Play HD Box", field(connection, 0).getText().toString());
        // The packages load only after a box is chosen, so the package picker waits for both of
        // them first.
        waitFor(() -> connection.dthBoxPackages.size() == 2);
        pick(connection, 1, SelectDTHBoxPackage.class, 0, 5555);
        assertEquals("Hindi HD Premium", field(connection, 1).getText().toString());
        // The chosen package's price fills the amount field, index 3 of this four-field form.
        assertEquals("2499", field(connection, 3).getText().toString());
    }

    @Test
    public void dthFormOpensItsButtonsScreensAndPays() {
        HomeActivity home = AllServicesTest.home();
        Service dth = service(homeTile(home, R.string.dth), 0, 2);
        button(dth, R.string.heavy_refresh).performClick();
        // Heavy refresh is started as a plain activity, while the next button starts its screen
        // for a result, hence the two different shadow calls.
        assertEquals(HeavyRefresh.class.getName(), shadowOf(dth).getNextStartedActivity().getComponent().getClassName());
        button(dth, R.string.mobile_number_to_dth_id).performClick();
        assertEquals(MobileToDTHID.class.getName(), shadowOf(dth).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the DTH operator is found among the billers as its form was
        field(dth, 0).setText("3012345678");
        field(dth, 1).setText("249");
        // Proceed sends the typed ID and amount straight to confirmation, with no bill fetch.
        dth.proceedButton.performClick();
        ServiceConfirm confirm = MobileRechargeTest.open(dth, ServiceConfirm.class);
        assertEquals(dth.getString(R.string.payment_request_submitted), confirmed(dth, confirm));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("DTH", backend.transactions.get(0).optString("service"));
        // From the 5000 starting balance, 5000 - 249 + 7.47 (3% of 249) = 4758.47, the value
        // checked next.
        assertEquals("Airtel Digital TV", backend.transactions.get(0).optString("operator_name"));
        // 249 debited, the package's 3% on Airtel Digital TV credited
        assertEquals(4758.47, backend.retailer("9876543210").balance, 0.001);
    }

    @Test
    public void vipNumberOpensTheOperatorPickerWithTheNumber() {
        // SelectVIPNumber: nothing opens it (the all-services VIP tile says "coming soon")
        HomeDashboardTest.loggedIn();
        // No screen opens this one, so it is built directly once a login is in place.
        SelectVIPNumber vip = Robolectric.buildActivity(SelectVIPNumber.class).setup().get();
        // The grid is ready once it lists both VIP numbers.
        waitFor(() -> vip.gridView.getAdapter() != null && vip.gridView.getAdapter().getCount() == 2);
        vip.gridView.getAdapter().getView(0, null, vip.gridView).performClick();
        Intent operator = shadowOf(vip).getNextStartedActivity();
        assertEquals(SelectOperatorNew.class.getName(), operator.getComponent().getClassName());
        // The tapped number travels to the operator picker in the "Number" extra.
        assertEquals("9999911111", operator.getStringExtra("Number"));
    }
}
