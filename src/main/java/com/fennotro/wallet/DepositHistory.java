/*
 * Shows a paged list of wallet deposits, fetched from the server in two stages. onCreate asks for
 * the total deposit count, and onResult stores it and calls fetchPage, which asks for rows
 * starting at pageOffset; each reply is parsed into DepositEntry rows. The first page builds the
 * adapter, layout manager and scroll listener, and later pages are appended to the same entries
 * list. The requestType field is shared state: it must name the request in flight so onResult
 * picks the matching parser. DepositAdapter binds each entry into a row, colouring it by status.
 */
package com.fennotro.wallet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.TransactionStatus;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.shreerecharge.R;

import recycler.BaseViewHolder;
import recycler.DataList;
import recycler.BaseRecyclerAdapter;
import recycler.ListAdapter;

import paging.ScrollListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.util.InputUtils;
import paging.EndlessScrollListener;

public class DepositHistory extends AppCompatActivity implements ApiResponseListener {

    public EmptyRecyclerView recyclerView;
    public ListAdapter adapter;
    /**
     * Offset sent with the next page request; after each page it is set to the number of rows
     * held, so it is 0 only before the first page arrives.
     */
    public int pageOffset = 0;

    /**
     * Server total from the count request; it stays 0 if the count reply cannot be read.
     */
    public int totalCount = 0;

    public DataList<DepositEntry> entries = new DataList<>();

    // The first request fetches the total count, later requests fetch pages by offset
    public Integer requestType = 0;
    /**
     * Tags for requestType; onResult compares requestType against them with compareTo.
     */
    public final Integer COUNT = 1, FETCH_LIST = 2;

    public EndlessScrollListener scrollHelper;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);

        getSupportActionBar().setTitle(R.string.deposit_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rvReport);
        shimmerLayout = findViewById(R.id.shimmerReportView);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);

        // The shimmer placeholder shows and the list stays hidden until the first reply, success
        // or error, arrives.
        shimmerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Set before sending so that onResult parses the reply as the count.
        requestType = COUNT;
        new ApiCall(this, this, ApiUrls.DEPOSIT_COUNT, new HashMap<>(), this, false).send();
    }

    /**
     * Asks for one page of deposits from pageOffset. requestType is set first so the reply goes to
     * the list branch of onResult.
     */
    public final void fetchPage() {
        requestType = FETCH_LIST;
        HashMap<String, String> data = new HashMap<>();
        data.put("offset", AppUtils.encode(String.valueOf(pageOffset)));
        new ApiCall(this, this, ApiUrls.DEPOSIT_HISTORY, data, this, false).send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(COUNT) == 0) {
                // Starts at 0 so a missing or non-numeric count still lets paging go on; a
                // JSONException, such as a missing "count" key, is only printed.
                Integer count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String scount = jsonObject.getString("count");
                    try {
                        count = Integer.parseInt(scount);
                    } catch (Exception ignored) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                // The first page is requested only after the count is stored, so the end check
                // below can compare against it.
                fetchPage();

            } else if (requestType.compareTo(FETCH_LIST) == 0) {
                // Holds only this page. Because the catch sits outside the loop, a bad object
                // stops parsing there, but rows added before it are kept.
                ArrayList<DepositEntry> newEntries = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String transactionNumber = jsonObject.getString("utr_number");
                        String amount = jsonObject.getString("amount");
                        String status = jsonObject.getString("status");
                        // Server dates come as 24-hour "yyyy-MM-dd HH:mm:ss" and are shown as
                        // day/month/year with a 12-hour clock and an AM/PM marker. A date that
                        // fails to parse is shown as an empty string.
                        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        String date = jsonObject.getString("request_date");
                        try {
                            Date oneWayTripDate = input.parse(date);
                            date = output.format(oneWayTripDate);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                            date = "";
                        }
                        try {
                            // stripTrailingZeros followed by toPlainString trims decimals without
                            // scientific notation. For example, "100.50" becomes "100.5", and
                            // "200.00" becomes "200" because stripping gives 2E+2, which
                            // toPlainString writes back out in full. A value BigDecimal cannot
                            // read is shown as "0".
                            BigDecimal amt = new BigDecimal(amount);
                            amount = amt.stripTrailingZeros().toPlainString();
                        } catch (Exception ignored) {
                            amount = BigDecimal.ZERO.toPlainString();
                        }

                        String paymentMode = jsonObject.getString("payment_mode");
                        int myType;
                        // The payment mode arrives as a numeric code; a non-number becomes 0,
                        // which falls to the default case.
                        try {
                            myType = Integer.parseInt(paymentMode);
                        } catch (Exception ignored) {
                            myType = 0;
                        }
                        // Codes 1 through 12 map to localized labels; any other code, 0 included,
                        // gives an empty label.
                        switch (myType) {
                            case 1:
                                paymentMode = getResources().getString(R.string.cash);
                                break;
                            case 2:
                                paymentMode = getResources().getString(R.string.cheque);
                                break;
                            case 3:
                                paymentMode = getResources().getString(R.string.neft);
                                break;
                            case 4:
                                paymentMode = getResources().getString(R.string.rtgs);
                                break;
                            case 5:
                                paymentMode = getResources().getString(R.string.imps);
                                break;
                            case 6:
                                paymentMode = getResources().getString(R.string.upi);
                                break;
                            case 7:
                                paymentMode = getResources().getString(R.string.third_party_app);
                                break;
                            case 8:
                                paymentMode = getResources().getString(R.string.upi_app_payment);
                                break;
                            case 9:
                                paymentMode = getResources().getString(R.string.collect_pay_request);
                                break;
                            case 10:
                                paymentMode = getResources().getString(R.string.upi_payment);
                                break;
                            case 11:
                                paymentMode = getResources().getString(R.string.qr);
                                break;
                            case 12:
                                paymentMode = getResources().getString(R.string.payment_gateway);
                                break;
                            default:
                                paymentMode = "";
                                break;
                        }

                        newEntries.add(new DepositEntry(transactionNumber, amount, status, date, paymentMode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An offset of 0 means this is the first page, so the adapter, layout manager and
                // scroll listener are created only here.
                if (pageOffset == 0) {
                    adapter = new ListAdapter();
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(mLayoutManager);
                    // A new list, so the first page holds only its own rows.
                    entries = new DataList<>();
                    entries.addAll(newEntries);
                    adapter.setItemAdapter(new DepositAdapter());
                    adapter.setItems(entries);
                    adapter.setLoadMoreListener(new ScrollListener(this));
                    // The listener is the scroll helper that is told when a page has come.
                    scrollHelper = adapter.loadMoreListener;
                } else {
                    // Later pages reuse the existing list. finishLoading tells the scroll helper
                    // the request is over, and notifyDataSetChanged redraws the rows.
                    entries.addAll(newEntries);
                    scrollHelper.finishLoading();
                    adapter.notifyDataSetChanged();
                }

                // The next offset is the count of rows held. For example, a total of 25 with pages
                // of 10 gives offsets 0, 10 and 20; after the third page the offset is 25, which
                // matches the total, so loading ends.
                pageOffset = entries.size();
                recyclerView.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);

                // Loading stops once the held rows match the server total or a page adds no rows.
                // With a total of 0 and an empty first page, this holds at once.
                if (newEntries.isEmpty() || pageOffset == totalCount) {
                    scrollHelper.markEnd();
                }


            }


        } else {
            // On a failed call the placeholder is hidden and any rows already held stay shown.
            // Nothing is retried, and if the count request fails, no page is requested.
            recyclerView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One deposit row whose fields are display-ready strings built in onResult.
     */
    public final class DepositEntry {
        public String transactionNumber, amount, status, date, paymentMode;

        public DepositEntry(String transactionNumber, String amount, String status, String date, String paymentMode) {
            this.transactionNumber = transactionNumber;
            this.amount = amount;
            this.status = status;
            this.date = date;
            this.paymentMode = paymentMode;
        }
    }

    /**
     * Item adapter that ListAdapter is given for deposit rows; it creates row views and fills them
     * from DepositEntry objects.
     */
    public final class DepositAdapter extends BaseRecyclerAdapter {

        /**
         * Row layout inflated for each new view holder.
         */
        public int layoutId = R.layout.deposit_history_view;

        @Override
        public final void bind(BaseViewHolder viewHolder, Object data) {
            DepositViewHolder holder = (DepositViewHolder) viewHolder;
            DepositEntry model = (DepositEntry) data;

            holder.amountText.setText(model.amount);
            // The transaction number is shown with a "Tx. No. " prefix.
            holder.transactionNumberText.setText(InputUtils.newBuilder("Tx. No. ").append(model.transactionNumber).toString());
            holder.dateText.setText(model.date);
            holder.paymentModeText.setText(model.paymentMode);

            // The status is matched against four TransactionStatus names. Any other value clears the
            // color and status text.
            if (model.status.equals(TransactionStatus.APPROVED.toString())) {
                holder.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(R.color.green));
                holder.statusText.setText(R.string.approved);
            } else if (model.status.equals(TransactionStatus.REJECTED.toString())) {
                // Rejected and failed rows share the same dark red background; only the status
                // text tells them apart.
                holder.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(android.R.color.holo_red_dark));
                holder.statusText.setText(R.string.rejected);
            } else if (model.status.equals(TransactionStatus.PROCESSING.toString())) {
                holder.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(R.color.yellow));
                holder.statusText.setText(R.string.processing);
            } else if (model.status.equals(TransactionStatus.FAILED.toString())) {
                holder.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(android.R.color.holo_red_dark));
                holder.statusText.setText(R.string.failed);
            } else {
                // RecyclerView reuses row views, so this reset keeps a reused row from keeping the
                // colour and label of the entry it showed before.
                holder.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(android.R.color.transparent));
                holder.statusText.setText("");
            }

        }

        @Override
        public final boolean matches(Object obj) {
            // Reports true only for DepositEntry objects.
            return obj instanceof DepositEntry;
        }

        @Override
        public final BaseViewHolder createViewHolder(ViewGroup parent) {
            return new DepositViewHolder(inflate(parent, layoutId));
        }

        public final class DepositViewHolder extends BaseViewHolder<DepositEntry> {

            public TextView amountText;
            public TextView transactionNumberText;
            public TextView dateText;
            public TextView paymentModeText;
            public LinearLayout backgroundLayout;
            public TextView statusText;

            /**
             * Each child view is looked up once, when the holder is created, and bind then reuses
             * these references.
             */
            public DepositViewHolder(View itemView) {
                super(itemView);
                amountText = itemView.findViewById(R.id.tvAmount);
                transactionNumberText = itemView.findViewById(R.id.tvTransactionNumber);
                paymentModeText = itemView.findViewById(R.id.tvPaymentMode);
                backgroundLayout = itemView.findViewById(R.id.backgroundLayout);
                statusText = itemView.findViewById(R.id.tvStatus);
                dateText = itemView.findViewById(R.id.tvDate);
            }

        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow in the action bar acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
