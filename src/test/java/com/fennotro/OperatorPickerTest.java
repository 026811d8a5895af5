/*
 * Checks that service tiles on the home tab and on AllServices open SelectOperatorNew, and that
 * its grid shows the backend's operators for that service in order. Tapping a cell must start
 * Service with the service id, service name, operator id and operator name as extras. names()
 * reads the grid's labels and picker() opens the picker and waits for its count, so the tests only
 * compare lists and intent extras.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fennotro.services.AllServices;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.services.Service;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;

/**
 * The home and all-services tiles of postpaid, DTH and the bills open the operator
 * picker, which lists the service's operators from the stand-in (OPERATORS) and opens the
 * service's screen for the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorPickerTest extends BackendTestBase {

    /**
     * Reads each cell's tvOperator text through adapter.getView, so the returned order is the
     * adapter's order, whatever the grid's layout.
     */
    static List<String> names(SelectOperatorNew picker) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.gridView.getAdapter().getCount(); i++) {
            names.add(((TextView) picker.gridView.getAdapter().getView(i, null, picker.gridView).findViewById(R.id.tvOperator)).getText().toString());
        }
        return names;
    }

    /** The picker the tile opened, once the stand-in's list is in. */
    static SelectOperatorNew picker(Intent tile, int count) {
        SelectOperatorNew picker = AllServicesTest.open(SelectOperatorNew.class, tile);
        // The operator list loads asynchronously; waiting for the exact count keeps names() from
        // reading a partial or empty grid.
        waitFor(() -> picker.gridView.getAdapter().getCount() == count);
        return picker;
    }

    @Test
    public void homeTilesListTheServiceOperatorsAndOpenTheServiceScreen() {
        HomeActivity home = AllServicesTest.home();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        // The recharge grid fills after the home tab loads, and tile() needs its children present
        // to find one by label.
        waitFor(() -> tab.rechargeGrid.getChildCount() > 0);

        AllServicesTest.tile(tab.rechargeGrid, home.getString(R.string.postpaid)).performClick();
        SelectOperatorNew postpaid = picker(nextStarted(), 2);
        assertEquals(Arrays.asList("Airtel Postpaid", "Vi Postpaid"), names(postpaid));
        postpaid.gridView.getAdapter().getView(1, null, postpaid.gridView).performClick();
        // The service screen is started by the picker, so its intent is read from the picker's own
        // shadow.
        Intent service = shadowOf(postpaid).getNextStartedActivity();
        assertEquals(Service.class.getName(), service.getComponent().getClassName());
        assertEquals("2", service.getStringExtra("ServiceID"));
        // The service name travels as a string resource id read with getIntExtra, while the ids
        // and the operator name are strings.
        assertEquals(R.string.postpaid, service.getIntExtra("ServiceName", 0));
        assertEquals("22", service.getStringExtra("OperatorID"));
        assertEquals("Vi Postpaid", service.getStringExtra("OperatorName"));

        AllServicesTest.tile(tab.rechargeGrid, home.getString(R.string.dth)).performClick();
        SelectOperatorNew dth = picker(nextStarted(), 5);
        assertEquals(Arrays.asList("Airtel Digital TV", "Dish TV", "Sun Direct", "Tata Play", "Videocon d2h"), names(dth));

        AllServicesTest.tile(tab.billPaymentGrid, home.getString(R.string.electricity)).performClick();
        SelectOperatorNew electricity = picker(nextStarted(), 4);
        // For electricity only the count of four and the first operator's name are checked.
        assertEquals("MSEDCL", names(electricity).get(0));
    }

    @Test
    public void allServicesGasTileOpensTheGasScreenOfTheTappedOperator() {
        AllServices all = AllServicesTest.openAllServices();
        AllServicesTest.tile(all.billPaymentGrid, all.getString(R.string.gas)).performClick();
        SelectOperatorNew gas = picker(nextStarted(), 3);
        assertEquals(Arrays.asList("Mahanagar Gas", "Indraprastha Gas", "Gujarat Gas"), names(gas));
        gas.gridView.getAdapter().getView(0, null, gas.gridView).performClick();
        Intent service = shadowOf(gas).getNextStartedActivity();
        assertEquals(Service.class.getName(), service.getComponent().getClassName());
        assertEquals("7", service.getStringExtra("ServiceID"));
        assertEquals("71", service.getStringExtra("OperatorID"));
    }
}
