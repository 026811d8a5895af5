/*
 * Shows a product's reviews as an endlessly scrolling list. onCreate starts a RequestLauncher for
 * the product with the activity as listener. loadReviews asks the reviews endpoint for the page at
 * the current offset, and replies arrive in onReviewsLoaded. There the shared offset field decides
 * the path: at 0 the adapter, layout and scroll listener are built, and otherwise the page is
 * added to the end. offset then moves to the number of reviews held, and paging stops by the rule
 * noted at the end check.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.core.AppUtils;
import app.core.CheckoutResponseHandler;
import app.core.RequestLauncher;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.shreerecharge.R;

import paging.EndlessScrollListener;

import app.shop.ui.ReviewAdapter;
import app.shop.ui.ReviewItem;
import app.shop.ui.ReviewListListener;
import app.shop.ui.ReviewView;

import java.util.ArrayList;
import java.util.HashMap;
import app.core.ApiUrls;
import recycler.DataList;
import recycler.ListAdapter;

public class ReviewActivity extends AppCompatActivity implements ReviewView, ReviewListListener {

    public String productId = "";
    /**
     * Number of reviews already held; it is sent as the next page's offset and reset after each
     * page.
     */
    public int offset = 0;
    /**
     * Total review count that the load-more check and the end check compare against; it starts at
     * 0.
     */
    public int totalCount = 0;

    public ListAdapter reviewAdapter;
    public EndlessScrollListener scrollListener;
    /**
     * Replaced by a fresh list when the first page arrives.
     */
    public DataList<ReviewItem> reviewData = new DataList<>();

    public ShimmerFrameLayout shimmerView;
    public RecyclerView reviewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        getSupportActionBar().setTitle(R.string.ratings_and_reviews);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        reviewList = findViewById(R.id.rvReview);
        shimmerView = findViewById(R.id.shimmer_review_view);

        Intent intent = getIntent();
        // Without a ProductID no request starts.
        if (intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            // The shimmer shows until the first page arrives.
            shimmerView.setVisibility(View.VISIBLE);
            reviewList.setVisibility(View.GONE);

            new RequestLauncher(ReviewActivity.this, ReviewActivity.this, productId, ReviewActivity.this, false, 2).execute();
        }
    }

    public void loadReviews() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", AppUtils.encode(productId));
        // offset equals the reviews already held, so the next page starts after them.
        params.put("offset", AppUtils.encode(String.valueOf(offset)));
        new CheckoutResponseHandler(this, this, ApiUrls.reviewsUrl, params, this, false, 3).execute();
    }

    @Override
    public void onReviewsLoaded(ArrayList<ReviewItem> reviewItemArrayList) {
        // offset 0 means the first page, so the list machinery is built once; later pages only add
        // to it.
        if (offset == 0) {
            reviewAdapter = new ListAdapter();
            reviewList.setAdapter(reviewAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(ReviewActivity.this);
            reviewList.setHasFixedSize(true);
            reviewList.setLayoutManager(layoutManager);

            reviewData = new DataList<>();
            reviewData.addAll(reviewItemArrayList);

            reviewAdapter.setItemAdapter(new ReviewAdapter());
            reviewAdapter.setItems(reviewData);

            scrollListener = new EndlessScrollListener(reviewList, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // Asks for another page only while fewer reviews are held than totalCount: 10
                    // held out of 25 triggers a load at offset 10.
                    if (reviewData.size() < totalCount) {
                        loadReviews();
                    }
                }
            };
            reviewAdapter.setLoadMoreListener(scrollListener);
            // Every kind of change invalidates item decorations, so decorations are recomputed for
            // changed or shifted rows.
            reviewAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reviewList.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    reviewList.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // The payload variant reuses the plain handler, so decorations are invalidated
                    // twice.
                    onItemRangeChanged(positionStart, itemCount);
                    reviewList.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int i, int i1) {
                    reviewList.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int i, int i1) {
                    reviewList.invalidateItemDecorations();
                }
            });
        } else {
            // Later pages are added to the end; finishLoading ends the listener's pending load
            // before the adapter refreshes.
            reviewData.addAll(reviewItemArrayList);
            scrollListener.finishLoading();
            reviewAdapter.notifyDataSetChanged();
        }

        // offset follows the held count: 10 held plus a page of 10 makes it 20.
        offset = reviewData.size();

        reviewList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Paging is marked finished when the loaded count matches totalCount exactly or a page
        // adds no reviews.
        if (reviewItemArrayList.isEmpty() || offset == totalCount) {
            scrollListener.markEnd();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
