package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.InputUtils;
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
 * J38: the server-defined services. A tile opens the operator picker, the tapped operator opens
 * Service with the form the stand-in defines for it (OPERATOR_PARAMETERS), its pickers fill their
 * fields, the bill is fetched (BILL_FETCH) and ServiceConfirm pays it (SERVICE_REQUEST).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends BackendTestBase {

    /** Service for the operator at this position of the picker a tile (or this intent) opened, with its form built. */
    static Service service(Intent tile, int position, int fields) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        SelectOperatorNew picker = AllServicesTest.open(SelectOperatorNew.class, tile);
        waitFor(() -> picker.gridView.getAdapter().getCount() > position);
        picker.gridView.getAdapter().getView(position, null, picker.gridView).performClick();
        Service service = AllServicesTest.open(Service.class, shadowOf(picker).getNextStartedActivity());
        waitFor(() -> service.parametersLayout.getChildCount() == fields);
        return service;
    }

    /** The intent of a tile of the server-defined service with this id. */
    static Intent tile(int serviceId, int name) {
        HomeDashboardTest.loggedIn();
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), SelectOperatorNew.class);
        InputUtils.putServiceExtras(serviceId, tile, "ServiceID", "ServiceName", name);
        return tile;
    }

    static EditText field(Service service, int index) {
        return service.parametersLayout.getChildAt(index).findViewById(R.id.txtParameter);
    }

    /** The extra button of the form with this text. */
    static View button(Service service, int text) {
        for (int i = 0; i < service.buttonGrid.getChildCount(); i++) {
            TextView button = service.buttonGrid.getChildAt(i).findViewById(R.id.button);
            if (service.getString(text).contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + service.getString(text));
    }

    /** Picks the item at this position in the picker the field opened and hands it back. */
    static <T extends Activity> void pick(Service service, int field, Class<T> type, int position, int requestCode) {
        field(service, field).performClick();
        T picker = MobileRechargeTest.open(service, type);
        android.widget.AdapterView<?> list = type == SelectDTHBoxPackage.class ? ((SelectDTHBoxPackage) picker).listView
                : type == SelectOTTPlan.class ? ((SelectOTTPlan) picker).listView : type == SelectSetTopBox.class ? ((SelectSetTopBox) picker).listView
                : ((SelectBillingUnit) picker).listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.getAdapter().getView(position, null, list).performClick();
        MobileRechargeTest.returnResult(service, picker, requestCode);
    }

    @Test
    public void electricityBillFromTheHomeTileFetchedAndPaid() {
        HomeActivity home = AllServicesTest.home();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        waitFor(() -> tab.billPaymentGrid.getChildCount() > 0);
        AllServicesTest.tile(tab.billPaymentGrid, home.getString(R.string.electricity)).performClick();
        Service service = service(nextStarted(), 0, 3);
        assertEquals("MSEDCL", service.operatorNameField.getText().toString());

        button(service, R.string.view_bill).performClick();
        assertEquals("Please enter Consumer Number.", field(service, 0).getError().toString());
        field(service, 0).setText("170012345678");
        pick(service, 1, SelectBillingUnit.class, 0, 9999);
        assertEquals("4637", field(service, 1).getText().toString());

        button(service, R.string.view_bill).performClick();
        ServiceConfirm confirm = MobileRechargeTest.open(service, ServiceConfirm.class);
        assertEquals("1240.00", confirm.amountEdit.getText().toString());
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Electricity", backend.transactions.get(0).optString("service"));
        assertEquals(3760.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(service.getString(R.string.payment_request_submitted), BroadbandTest.resultTitle(service, confirm, 2001));
    }

    @Test
    public void unknownBillEmptyAmountAndLowBalanceAreRefused() {
        Service service = service(tile(7, R.string.gas), 0, 2);
        field(service, 0).setText("210000000000");
        button(service, R.string.view_bill).performClick();
        waitFor(() -> "Bill not found for this consumer number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        field(service, 0).setText("210098765432");
        button(service, R.string.view_bill).performClick();
        ServiceConfirm confirm = MobileRechargeTest.open(service, ServiceConfirm.class);
        assertEquals("860.00", confirm.amountEdit.getText().toString());
        confirm.amountEdit.setText("");
        confirm.onConfirmClick(confirm.confirmButton);
        assertEquals(confirm.getString(R.string.please_enter_amount), confirm.amountEdit.getError().toString());
        backend.retailer("9876543210").balance = 100;
        confirm.amountEdit.setText("860.00");
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("service_request:")));
        assertEquals(0, backend.transactions.size());
    }

    @Test
    public void ottPlanSetTopBoxAndPackagePickersFillTheForm() {
        Service ott = service(tile(20, R.string.subscription_ott), 0, 3);
        pick(ott, 0, SelectOTTPlan.class, 1, 1111);
        assertEquals("SONY-Y", field(ott, 0).getText().toString());
        assertEquals("999", field(ott, 2).getText().toString());
        field(ott, 1).setText("9876512345");
        ott.onProceedRechargeClick(ott.proceedButton);
        ServiceConfirm confirm = MobileRechargeTest.open(ott, ServiceConfirm.class);
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("OTT", backend.transactions.get(0).optString("service"));
        assertEquals("999.00", backend.transactions.get(0).optString("amount"));

        Service connection = service(tile(26, R.string.new_dth_connection), 0, 4);
        pick(connection, 0, SelectSetTopBox.class, 1, 7777);
        assertEquals("Tata Play HD Box", field(connection, 0).getText().toString());
        waitFor(() -> connection.dthBoxPackages.size() == 2);
        pick(connection, 1, SelectDTHBoxPackage.class, 0, 5555);
        assertEquals("Hindi HD Premium", field(connection, 1).getText().toString());
        assertEquals("2499", field(connection, 3).getText().toString());
    }

    @Test
    public void vipNumbersAndTheDthButtonsOpenTheirScreens() {
        HomeDashboardTest.loggedIn();
        SelectVIPNumber vip = Robolectric.buildActivity(SelectVIPNumber.class).setup().get();
        waitFor(() -> vip.gridView.getAdapter() != null && vip.gridView.getAdapter().getCount() == 2);
        vip.gridView.getAdapter().getView(0, null, vip.gridView).performClick();
        Intent operator = shadowOf(vip).getNextStartedActivity();
        assertEquals(SelectOperatorNew.class.getName(), operator.getComponent().getClassName());
        assertEquals("9999911111", operator.getStringExtra("Number"));

        Service dth = service(tile(4, R.string.dth), 0, 2);
        button(dth, R.string.heavy_refresh).performClick();
        assertEquals(HeavyRefresh.class.getName(), shadowOf(dth).getNextStartedActivity().getComponent().getClassName());
        button(dth, R.string.mobile_number_to_dth_id).performClick();
        assertEquals(MobileToDTHID.class.getName(), shadowOf(dth).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
