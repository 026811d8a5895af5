package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.data.ElectricityProvider;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.SelectProvider;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J39: the electricity screen's provider picker: a search narrows the list, and the tapped
 * provider comes back to the caller, which fills its provider fields.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectProviderTest extends BackendTestBase {

    @Test
    public void chosenProviderReturnsToCaller() {
        HomeDashboardTest.loggedIn();
        Electricity electricity = Robolectric.buildActivity(Electricity.class).setup().get();
        electricity.operatorList = new ArrayList<>(Arrays.asList(
                new ElectricityProvider("61", "MSEDCL", "msedcl.png", null, "1", new ArrayList<String>()),
                new ElectricityProvider("62", "Tata Power Mumbai", "tata.png", null, "0", new ArrayList<>(Arrays.asList("Mumbai", "Thane")))));
        electricity.onChangeOperatorClick(null);
        SelectProvider picker = MobileRechargeTest.open(electricity, SelectProvider.class);
        assertEquals(2, picker.operatorList.getAdapter().getCount());
        picker.searchView.setQuery("tata", false);
        assertEquals(1, picker.operatorList.getAdapter().getCount());
        picker.operatorList.getAdapter().getView(0, null, picker.operatorList).performClick();

        MobileRechargeTest.returnResult(electricity, picker, 9876);
        assertEquals("62", electricity.operatorIdView.getText().toString());
        assertEquals("Tata Power Mumbai", electricity.providerField.getText().toString());
        assertEquals("0", electricity.parameterView.getText().toString());
    }
}
