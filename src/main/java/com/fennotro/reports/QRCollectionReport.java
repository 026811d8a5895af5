/*
 * Shows a paged list of QR collection records under a column chart of daily collected amounts.
 * onCreate binds the views, shows a shimmer placeholder and starts a list request and a chart
 * request. List pages arrive in displayCollections, which builds the adapter on the first page and
 * appends on later ones, while onResult turns a date-to-amount JSON object into chart columns.
 * loadedCount is the shared state: it decides between first-page setup and appending, and
 * fetchNextPage sends it as the offset of the next page, which the scroll listener asks for only
 * while fewer items are held than totalCount.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.EcommerceResponseHandler;
import core.QRCollectionItemAdapter;
import core.QrCollectionView;

import decoration.ListDecoration;
import paging.EndlessScrollListener;
import recycler.BaseRecyclerAdapter;
import recycler.DataList;
import recycler.ListAdapter;
import app.payment.response.ServerResponseHandler;

import com.anychart.AnyChartView;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.QRCollection;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import com.anychart.AnyChart;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.ChartCredits;
import com.anychart.core.ui.LabelsFactory;
import com.anychart.core.ui.Tooltip;
import com.anychart.core.utils.Interactivity;

public class QRCollectionReport extends AppCompatActivity implements QrCollectionView, ApiResponseListener {

    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView recyclerView;
    public RelativeLayout emptyView;
    public ListAdapter adapter;
    public EndlessScrollListener loadingFooter;
    /**
     * loadedCount is set to collectionItems.size() after each page and is also the offset of the
     * next request; totalCount is the bound the scroll listener compares against.
     */
    public int loadedCount = 0, totalCount = 0;
    public DataList<QRCollection> collectionItems = new DataList<>();
    public AnyChartView chartView;

    /**
     * Receives one page of records, and the loadedCount check picks the branch. At zero the whole
     * list stack is built and the page becomes the first contents; otherwise the page is appended.
     * After an empty first page loadedCount is still zero, so the next call rebuilds the adapter
     * instead of appending.
     */
    public void displayCollections(ArrayList<QRCollection> collectionList) {
        if (loadedCount == 0) {
            adapter = new ListAdapter();
            recyclerView.setAdapter(adapter);

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(linearLayoutManager);

            // A fresh list replaces any earlier contents, so the first page is never mixed with
            // items from an earlier setup.
            collectionItems = new DataList<>();
            collectionItems.addAll(collectionList);

            BaseRecyclerAdapter baseRecyclerAdapter = new QRCollectionItemAdapter(this);
            adapter.setItemAdapter(baseRecyclerAdapter);
            adapter.setItems(collectionItems);

            // Asks for another page only while fewer items are held than totalCount: with 20 held
            // and totalCount 50 it calls fetchNextPage, and at 50 it does nothing.
            loadingFooter = new EndlessScrollListener(recyclerView, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    if (collectionItems.size() < totalCount) {
                        fetchNextPage();
                    }
                }
            };
            adapter.setLoadMoreListener(loadingFooter);

            // Every kind of data change invalidates the item decorations, so offsets drawn by
            // them, including the empty-view decoration added below, are recomputed for the new
            // item set.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

                @Override
                public void onChanged() {
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    recyclerView.invalidateItemDecorations();
                }
            });

            // An index of -1 appends this decoration after any already attached.
            recyclerView.addItemDecoration(adapter.itemDecoration, -1);
            ListDecoration empty_view_decor = new ListDecoration(adapter, this);
            // The item adapter's decoration list is created on demand before the empty-view
            // decoration is added to it.
            if (baseRecyclerAdapter.decorations == null)
                baseRecyclerAdapter.decorations = new ArrayList<>();
            baseRecyclerAdapter.decorations.add(empty_view_decor);
        } else {
            // Later pages are appended, and finishLoading ends the footer's loading state before
            // the full refresh redraws the list.
            collectionItems.addAll(collectionList);
            loadingFooter.finishLoading();
            adapter.notifyDataSetChanged();
        }
        // Kept equal to the held item count, so after two pages of 20 the next offset sent is 40.
        loadedCount = collectionItems.size();

        // The first delivered page swaps the shimmer placeholder shown by onCreate for the list.
        recyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // The footer is marked complete on an exact match or once a page adds no items. If the
        // first page is empty, this fires at once.
        if (collectionList.isEmpty() || loadedCount == totalCount) {
            loadingFooter.markEnd();
        }
    }

    /**
     * Builds the chart from a JSON object whose keys are dates in yyyy-MM-dd form and whose values
     * are amounts; error results leave the chart untouched. Each key becomes a column labelled
     * with day and short month name. A key that fails to parse is skipped, and a value that is not
     * a number is charted as zero. If the JSON itself fails to parse, the chart is still built
     * from whatever entries were collected before that, possibly none.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            ArrayList<DataEntry> data = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                Iterator<String> keys = jsonObject.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    // Both formatters use the default locale, so the month abbreviation in labels
                    // follows the device language.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM");
                    String date;
                    try {
                        date = outputFormat.format(inputFormat.parse(key));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = null;
                    }
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(value);
                    } catch (Exception ignored) {
                        amount = BigDecimal.ZERO;
                    }
                    if (date != null)
                        data.add(new ValueDataEntry(date, Double.valueOf(amount.doubleValue())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The chart is configured by sending JavaScript lines to the chart view
            Cartesian column = AnyChart.column();
            Locale locale = Locale.US;

            // Columns appear in the order jsonObject.keys() returned the keys; nothing here sorts
            // them by date.
            Column columnSeries = column.column(data);
            String theme = getResources().getString(R.string.theme_color);
            // Column colour is read from the theme_color string resource.
            columnSeries.color(theme);

            Tooltip columnSeriesTooltip = columnSeries.tooltip();
            // The tooltip title shows the column's x label, and both the tooltip and the y-axis
            // labels put the rupee sign before the value.
            columnSeriesTooltip.titleFormat("{%X}");
            Position position = Position.CENTER_BOTTOM;
            columnSeriesTooltip.position(position);
            Anchor anchor = Anchor.CENTER_BOTTOM;
            columnSeriesTooltip.anchor(anchor);
            // The tooltip is centred at the bottom of its anchor and moved by an offset of 5 on
            // the y axis.
            columnSeriesTooltip.offsetX(Double.valueOf(0.0));
            columnSeriesTooltip.offsetY(Double.valueOf(5.0));
            columnSeriesTooltip.format("\u20B9{%Value}{groupsSeparator: }");
            column.animation(Boolean.FALSE);

            ChartCredits credits = column.credits();
            credits.enabled(Boolean.FALSE);

            com.anychart.scales.Linear yScale = column.yScale();
            // Fixing the minimum at zero makes every column rise from zero instead of from an
            // automatically chosen floor.
            yScale.minimum(Double.valueOf(0.0));

            com.anychart.core.axes.Linear yAxis = column.yAxis(Integer.valueOf(0));
            LabelsFactory yAxisLabels = yAxis.labels();
            yAxisLabels.format("\u20B9{%Value}{groupsSeparator: }");

            Tooltip tooltip = column.tooltip();
            TooltipPositionMode positionMode = TooltipPositionMode.POINT;
            // POINT mode places the tooltip at the hovered point, and BY_X hovering highlights
            // every point that shares the hovered x value.
            tooltip.positionMode(positionMode);

            Interactivity interactivity = column.interactivity();
            HoverMode hoverMode = HoverMode.BY_X;
            interactivity.hoverMode(hoverMode);

            // The chart is handed to the view only after every option has been set on it.
            chartView.setChart(column);
        }
    }

    /**
     * Sends the held item count, URL-encoded, as the offset parameter, so each request starts
     * after the items already shown.
     */
    public void fetchNextPage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", AppUtils.encode(String.valueOf(loadedCount)));
        new EcommerceResponseHandler(this, this, ApiUrls.QR_COLLECTION_REPORT_URL, params, this, false, 0).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report);

        getSupportActionBar().setTitle(R.string.qr_collection_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rvReport);
        shimmerView = findViewById(R.id.shimmerReportView);
        emptyView = findViewById(R.id.empty_view);
        chartView = findViewById(R.id.barChart);

        recyclerView.setEmptyView(emptyView);

        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        new ServerResponseHandler(this, this, this, false, 3).execute();

        HashMap<String, String> params = new HashMap<>();
        // The chart request is sent with an empty parameter map.
        new ApiCall(this, this, ApiUrls.QR_COLLECTION_CHART_URL, params, this, false).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
