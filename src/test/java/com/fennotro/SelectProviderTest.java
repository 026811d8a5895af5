package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectProvider;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.shreerecharge.R;

/**
 * The electricity screen (the repeat of an earlier payment opens it) loads its providers from
 * the stand-in (OPERATOR_LIST_URL); its provider picker lists them, a search narrows the list, and
 * the tapped provider comes back to the screen, which fills its provider fields. From the search screen, electricity asks for the
 * state first (STATE_LIST) and then lists that state's providers.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectProviderTest extends BackendTestBase {

    @Test
    public void chosenProviderReturnsToTheElectricityScreen() {
        Electricity electricity = ElectricityTest.electricity();
        assertEquals(4, electricity.operatorList.size());
        // each provider's icon, downloaded from the stand-in's images
        waitFor(() -> electricity.operatorList.stream().allMatch(p -> p.getOperator_image() != null));
        electricity.providerField.performClick();
        SelectProvider picker = MobileRechargeTest.open(electricity, SelectProvider.class);
        assertEquals(4, picker.operatorList.getAdapter().getCount());
        picker.searchView.setQuery("tata", false);
        assertEquals(1, picker.operatorList.getAdapter().getCount());
        picker.operatorList.getAdapter().getView(0, null, picker.operatorList).performClick();

        MobileRechargeTest.returnResult(electricity, picker, 9876);
        assertEquals("62", electricity.operatorIdView.getText().toString());
        assertEquals("Tata Power Mumbai", electricity.providerField.getText().toString());
        // the provider asks for the city, from its own list
        assertEquals("5", electricity.parameterView.getText().toString());
        assertEquals(Arrays.asList("Mumbai", "Thane"), electricity.dataList);
    }

    @Test
    public void searchRouteAsksTheStateThenListsItsProviders() {
        ServicesSearchActivity search = AllServicesTest.openSearch();
        AllServicesTest.tile(search.servicesGrid, "Electricity").performClick();
        SelectCircle states = AllServicesTest.open(SelectCircle.class, nextStarted());
        waitFor(() -> states.listView.getAdapter().getCount() == 3);
        TextView first = states.listView.getAdapter().getView(2, null, states.listView).findViewById(R.id.tvCircle);
        assertEquals("Maharashtra", first.getText().toString());
        states.listView.getAdapter().getView(2, null, states.listView).performClick();

        Intent next = shadowOf(states).getNextStartedActivity();
        assertEquals("MH", next.getStringExtra("StateID"));
        SelectOperatorNew providers = AllServicesTest.open(SelectOperatorNew.class, next);
        waitFor(() -> providers.gridView.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("MSEDCL", "Tata Power Mumbai"), OperatorPickerTest.names(providers));
    }
}
