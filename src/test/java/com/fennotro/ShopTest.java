package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

/** J77: the shop home, opened from the home screen's shop tile. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends BackendTestBase {

    /** The shop as the home screen's shop tile opens it, with its home fragment loaded. */
    static EcommerceFragmentNew openShop() {
        HomeActivity home = SupportReferRewardsTest.home();
        HomeDashboardTest.homeTab(home).ecommerceLayout.performClick();
        EcommerceActivity shop = AllServicesTest.open(EcommerceActivity.class, nextStarted());
        EcommerceFragmentNew fragment = (EcommerceFragmentNew) shop.getSupportFragmentManager().findFragmentByTag("EcommerceFragmentNew");
        waitFor(() -> fragment.categoriesGrid.getVisibility() == View.VISIBLE && fragment.featuredProductsGrid.getVisibility() == View.VISIBLE);
        return fragment;
    }

    @Test
    public void shopHomeShowsCategoriesSlidersAndProductSections() {
        EcommerceFragmentNew shop = openShop();
        List<String> categories = HomeTabsTest.texts(shop.categoriesGrid);
        assertTrue(categories.containsAll(List.of("Groceries", "Electronics", "Personal Care")));
        waitFor(() -> shop.sliderCarousel.getVisibility() == View.VISIBLE);
        // The sections hold the products the stand-in puts in them.
        assertTrue(HomeTabsTest.texts(shop.featuredProductsGrid).contains("Fast Charger 20W"));
        waitFor(() -> shop.topProductsGrid.getVisibility() == View.VISIBLE);
        assertTrue(HomeTabsTest.texts(shop.topProductsGrid).contains("Basmati Rice"));
    }
}
