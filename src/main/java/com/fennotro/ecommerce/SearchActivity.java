/*
 * Product search screen: typing in the floating search bar fetches suggestions, and a chosen
 * filter drives a paged product grid. Queries of three or more characters go through runSearch to
 * the search API, and its JSON reply comes back to onResult as the suggestion list. Product
 * loading begins in onCountReceived, which stores the total and asks for the first page. Each page
 * lands in onProductsLoaded, which builds the grid on the first page and appends to it after that.
 * The offset and totalCount fields are shared across these calls and decide where the next request
 * starts and when paging stops.
 */
package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ApiCall;
import app.core.AppUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.SearchFilter;
import com.fennotro.shreerecharge.R;


import recycler.DataList;
import recycler.ListAdapter;

import app.shop.ui.ProductAdapter;
import app.shop.ui.ProductListListener;
import app.shop.ui.ShopListRequest;
import shop.QrCollectionView;
import app.shop.ui.WishlistCountListener;

import app.ui.SearchActionListener;
import app.ui.SearchBackListener;
import app.ui.SearchQueryListener;
import app.ui.SearchSuggestionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Context;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import paging.EndlessScrollListener;

/**
 * Acts as the listener for both the suggestion call and the product requests, so replies of either
 * kind return to this instance.
 */
public class SearchActivity extends AppCompatActivity implements ApiResponseListener, WishlistCountListener, ProductListListener {

    public EmptyRecyclerView productsView;
    public ShimmerFrameLayout shimmerView;
    public static final int DEFAULT_OFFSET = 0;
    public ListAdapter adapter;
    public EndlessScrollListener loadMoreListener;
    public DataList<Product> products = new DataList<>();
    /**
     * offset is the number of products already loaded and is sent with the next page request;
     * totalCount is set by onCountReceived and caps paging.
     */
    public int offset = DEFAULT_OFFSET, totalCount = 0;

    public FloatingSearchView searchView;
    /**
     * Its id and type are sent with every product request, so it must be set before loadProducts
     * runs.
     */
    public SearchFilter searchFilter;
    /**
     * onActivityResult compares against this value; only a result returned under this code is read
     * as recognized speech.
     */
    public int speechRequestCode = 3012;

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            ArrayList<SearchFilter> searchResults = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String type = jsonObject.getString("type");
                    // map the server's item type to the filter type code; unknown types stay empty
                    switch (type) {
                        case "CATEGORY":
                            type = QrCollectionView.CATEGORY.toString();
                            break;
                        case "SUBCATEGORY":
                            type = QrCollectionView.SUBCATEGORY.toString();
                            break;
                        case "BRAND":
                            type = QrCollectionView.BRAND.toString();
                            break;
                        case "PRODUCT":
                            type = QrCollectionView.PRODUCT.toString();
                            break;
                        default:
                            type = "";
                    }
                    searchResults.add(new SearchFilter(id, name, type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchView.swapSuggestions(searchResults);
            searchView.hideProgress();
        }
    }

    @Override
    public void onCountReceived(Integer count) {
        // The total is stored first so the load-more check can compare against it, then the page
        // at the current offset is requested.
        totalCount = count;
        loadProducts();
    }

    public void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encode(searchFilter.getId()));
        params.put("type", AppUtils.encode(searchFilter.getType()));
        // offset is the count of products already loaded, which is where the next page is meant to
        // begin; each value is encoded before it is sent.
        params.put("offset", AppUtils.encode(String.valueOf(offset)));
        // This activity is passed as the listener, so the loaded page comes back through
        // onProductsLoaded.
        new ShopListRequest(this, this, ApiUrls.PRODUCTS, params, this, false, ShopListRequest.PRODUCTS).send();
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> productList) {
        // An offset still at zero marks the first page. The grid, adapter, product list and
        // load-more listener are built once here, and later pages only append.
        if (offset == DEFAULT_OFFSET) {
            adapter = new ListAdapter();
            productsView.setAdapter(adapter);

            // Two-column grid whose span sizes come from the adapter's lookup; the adapter is
            // given the same span count below.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            productsView.setHasFixedSize(true);
            productsView.setLayoutManager(layoutManager);

            // A fresh list is created and handed to both the product adapter and the list adapter,
            // so later appends to it show up in the grid.
            products = new DataList<>();
            products.addAll(productList);

            adapter.setItemAdapter(new ProductAdapter(this, this, adapter, products));
            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.setItems(products);

            loadMoreListener = new EndlessScrollListener(productsView, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // Another page is requested only while fewer products are loaded than the
                    // total reported by onCountReceived.
                    if (products.size() < totalCount) {
                        loadProducts();
                    }
                }
            };

            adapter.setLoadMoreListener(loadMoreListener);
            // Every kind of change to the adapter's data re-checks the empty state, so the empty
            // view shows whenever the list ends up with no items.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int i, int i1) {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int i, int i1) {
                    productsView.updateEmptyState();
                }
            });
        } else {
            // Later pages are appended to the same list the adapter holds, the loading row is
            // finished, and the whole grid is refreshed.
            products.addAll(productList);
            loadMoreListener.finishLoading();
            adapter.notifyDataSetChanged();
        }
        // Example: a first page of 10 products sets offset to 10, so the next request sends offset
        // 10.
        offset = products.size();
        productsView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Example: with totalCount 20, load-more ends after the second page of 10. It also ends
        // once a page adds no products, so an empty first page ends it at once and the empty view
        // shows.
        if (productList.isEmpty() || offset == totalCount) {
            loadMoreListener.markEnd();
        }
    }

    /**
     * Throws NullPointerException for a null activity, and a null query fails on length(). Shorter
     * queries send nothing and leave the suggestions as they are. The reply goes to the activity's
     * onResult because the activity is passed as the listener.
     */
    public static void runSearch(SearchActivity searchActivity, String newQuery) {
        Objects.requireNonNull(searchActivity);
        // suggestions are only requested from three characters on
        if (newQuery.length() >= 3) {
            searchActivity.searchView.showProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("string", AppUtils.encode(newQuery));
            new ApiCall(searchActivity, searchActivity, ApiUrls.SEARCH, params, searchActivity, false).send();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data under the speech request code is handled. The
        // first recognized phrase becomes the search text and focus is cleared.
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            searchView.setSearchText(results.get(0));
            searchView.clearSearchFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        productsView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        searchView = findViewById(R.id.floating_search_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        // The empty view is attached before any data loads. The grid stays hidden behind the
        // shimmer placeholder until onProductsLoaded shows it.
        productsView.setEmptyView(emptyView);
        productsView.setVisibility(View.GONE);
        shimmerView.setVisibility(View.VISIBLE);

        searchView.clearSearchFocus();
        // Each search bar listener receives this activity so it can reach its fields and methods.
        searchView.setOnQueryChangeListener(new SearchQueryListener(this));
        searchView.setOnSearchListener(new SearchSuggestionListener(this));
        searchView.setOnHomeActionClickListener(new SearchBackListener(this));
        searchView.setOnMenuItemClickListener(new SearchActionListener(this));
    }
}
