/*
 * Drives the shop screens under Robolectric against the test backend, starting from a logged-in
 * home screen. openShop is the shared entry point for the tests here: it waits for the shop tile,
 * opens EcommerceActivity and returns its home fragment once the categories and featured grids
 * show. clickTile and names turn views and product lists into plain text, so the tests can compare
 * what each screen lists with the catalogue the backend serves. Each navigation step clicks a
 * tile, takes the next started intent and opens the matching activity before asserting on it.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.Product;
import recycler.DataList;

import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

/** The shop home, opened from the home screen's shop tile, and browsing and searching its catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends BackendTestBase {

    /** The shop as the home screen's shop tile opens it, with its home fragment loaded. */
    static EcommerceFragmentNew openShop() {
        // Reuses the logged-in home of SupportReferRewardsTest, whose launch-time intents are
        // already drained, so nextStarted below returns the shop's intent.
        HomeActivity home = SupportReferRewardsTest.home();
        // The shop tile shows once the dashboard says the retailer's Ecommerce service is on.
        com.fennotro.ui.HomeFragment tab = HomeDashboardTest.homeTab(home);
        // Clicking before the tile is visible would start nothing, and nextStarted would then find
        // no shop intent.
        waitFor(() -> tab.ecommerceLayout.getVisibility() == View.VISIBLE);
        tab.ecommerceLayout.performClick();
        EcommerceActivity shop = AllServicesTest.open(EcommerceActivity.class, nextStarted());
        // The fragment is looked up by its tag, so this string must match the tag
        // EcommerceActivity adds it under.
        EcommerceFragmentNew fragment = (EcommerceFragmentNew) shop.getSupportFragmentManager().findFragmentByTag("EcommerceFragmentNew");
        // Both grids are waited on because callers may assert on either one straight away.
        waitFor(() -> fragment.categoriesGrid.getVisibility() == View.VISIBLE && fragment.featuredProductsGrid.getVisibility() == View.VISIBLE);
        return fragment;
    }

    @Test
    public void shopHomeShowsCategoriesSlidersAndProductSections() {
        EcommerceFragmentNew shop = openShop();
        List<String> categories = HomeTabsTest.texts(shop.categoriesGrid);
        // containsAll checks membership only, so the order of the home grid is not asserted here,
        // unlike on the categories screen below.
        assertTrue(categories.containsAll(List.of("Groceries", "Electronics", "Personal Care")));
        waitFor(() -> shop.sliderCarousel.getVisibility() == View.VISIBLE);
        // The sections hold the products the stand-in puts in them.
        assertTrue(HomeTabsTest.texts(shop.featuredProductsGrid).contains("Fast Charger 20W"));
        // The top-products grid gets its own wait before its text is read, apart from the featured
        // grid checked above.
        waitFor(() -> shop.topProductsGrid.getVisibility() == View.VISIBLE);
        assertTrue(HomeTabsTest.texts(shop.topProductsGrid).contains("Basmati Rice"));
    }

    /** The suggestions the search view holds. */
    static List<? extends SearchSuggestion> suggestions(SearchActivity search) {
        // The suggestions list lives inside the floating search view, so it is found through that
        // view rather than through the activity.
        android.support.v7.widget.RecyclerView list = search.searchView.findViewById(R.id.suggestions_list);
        // Reads the adapter's data set rather than the rows on screen, so suggestions count even
        // before any row is laid out.
        return ((com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter) list.getAdapter()).getDataSet();
    }

    /** Clicks the tile of the list or grid that shows the text. */
    static void clickTile(android.view.ViewGroup tiles, String text) {
        // Only direct children are tried, and the first one whose texts include the given text is
        // clicked; later matches are never reached.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (HomeTabsTest.texts(tiles.getChildAt(i)).contains(text)) {
                tiles.getChildAt(i).performClick();
                return;
            }
        }
        // With no matching child the test fails here, with the missing text in the message,
        // instead of failing later at nextStarted.
        throw new AssertionError("no tile shows " + text);
    }

    /**
     * Keeps the product names in list order, so tests can assertEquals against an ordered list; an
     * empty list gives an empty result.
     */
    static List<String> names(DataList<Product> products) {
        List<String> out = new ArrayList<>();
        for (Product p : products.items) {
            out.add(p.getProduct_name());
        }
        return out;
    }

    @Test
    public void browsesCategorySubCategoryAndBrand() {
        // Only its side effects are needed: the shop's activity must be open for the drawer below.
        openShop();
        // The drawer's categories: every category, as "view all" lists them.
        CategoriesActivity categories = ShopOrderTest.fromDrawer(R.id.nav_categories, CategoriesActivity.class);
        // assertEquals also fixes the order: Groceries, then Electronics, then Personal Care.
        assertEquals(List.of("Groceries", "Electronics", "Personal Care"), HomeTabsTest.texts(categories.categoriesGrid));
        clickTile(categories.categoriesGrid, "Groceries");
        CategoryActivity category = AllServicesTest.open(CategoryActivity.class, nextStarted());
        waitFor(() -> category.subCategoriesGrid.getChildCount() > 0);
        assertEquals(List.of("Rice and Grains", "Cooking Oil"), HomeTabsTest.texts(category.subCategoriesGrid));

        clickTile(category.subCategoriesGrid, "Rice and Grains");
        SubCategoryActivity sub = AllServicesTest.open(SubCategoryActivity.class, nextStarted());
        // Products and brand tiles are counted together, so neither assertion below runs on a
        // half-filled screen.
        waitFor(() -> sub.products.size() == 2 && sub.brandsContainer.getChildCount() == 2);
        assertEquals(List.of("Basmati Rice", "Brown Rice"), names(sub.products));
        assertEquals(List.of("Golden Harvest", "Sunleaf"), HomeTabsTest.texts(sub.brandsContainer));

        // Sunleaf's brand page lists Brown Rice and Sunflower Oil, not only the rice of the
        // sub-category it was picked from.
        clickTile(sub.brandsContainer, "Sunleaf");
        BrandActivity brand = AllServicesTest.open(BrandActivity.class, nextStarted());
        waitFor(() -> brand.productItems.size() == 2);
        assertEquals(List.of("Brown Rice", "Sunflower Oil"), names(brand.productItems));
    }

    @Test
    public void searchSuggestsAndListsWhatTheFilterSelects() {
        EcommerceFragmentNew shop = openShop();
        // Clicks the search item of the shop activity's options menu through its shadow.
        shadowOf(shop.requireActivity()).clickMenuItem(R.id.miSearch);
        SearchActivity search = AllServicesTest.open(SearchActivity.class, nextStarted());
        // Typed into the search bar: fewer than three letters ask nothing.
        android.widget.EditText query = search.searchView.findViewById(R.id.search_bar_text);
        query.requestFocus();
        // Setting "ri" first exercises the short query before "rice"; the wait for exactly three
        // suggestions then follows the longer query.
        query.setText("ri");
        query.setText("rice");
        waitFor(() -> suggestions(search).size() == 3);
        // The suggestion bodies are collected so that the mix of one sub-category and two products
        // can be checked without relying on their order.
        List<String> found = new ArrayList<>();
        for (SearchSuggestion suggestion : suggestions(search)) {
            found.add(suggestion.getBody());
        }
        assertTrue(found.containsAll(List.of("Rice and Grains", "Basmati Rice", "Brown Rice")));

        // Picking the sub-category lists its products.
        android.view.ViewGroup list = search.searchView.findViewById(R.id.suggestions_list);
        ShopOrderTest.row(list, 2);
        // The suggestion row is found by its text, so this works wherever the sub-category falls
        // in the list.
        clickTile(list, "Rice and Grains");
        waitFor(() -> search.products.size() == 2);
        assertEquals(List.of("Basmati Rice", "Brown Rice"), names(search.products));
        // totalCount is checked apart from the list size; both are 2 for Rice and Grains.
        assertEquals(2, search.totalCount);
    }
}
