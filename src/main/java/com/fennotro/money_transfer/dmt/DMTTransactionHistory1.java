/*
 * Shows a paged list of money-transfer transactions that can be filtered by a from date, a to date
 * and a transaction ID. Each search first asks the server for a total count. When that reply
 * arrives, onResult stores it and requests the page that starts at offset. Both requests report to
 * the same onResult, so requestType records which reply is expected. A reply while offset is 0
 * rebuilds the adapter, the list and the load-more listener. Later replies append rows, and offset
 * follows the list size until it equals the count.
 */
package com.fennotro.money_transfer.dmt;

import app.core.ViewUtils;
import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.DataList;
import recycler.ListAdapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.shreerecharge.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.TransactionStatus;
import app.util.InputUtils;

public class DMTTransactionHistory1 extends AppCompatActivity implements ApiResponseListener {

    /**
     * Both request builders read these filters, and the date fields hold dd/MM/yyyy text written
     * by the pickers.
     */
    public EditText fromDateInput, toDateInput, transactionIdInput;
    public EmptyRecyclerView rvTransactionHistory;
    /**
     * Outer adapter, replaced on every first-page reply so rows from a previous search are dropped
     * with it.
     */
    public ListAdapter requestQueue;
    /**
     * Every row loaded so far for the current search; its size becomes the next offset.
     */
    public DataList<HashMap<String, String>> resultList = new DataList<>();
    public DMTTransactionHistoryLoadMoreListener endlessRecyclerOnScrollListener;
    /**
     * offset is sent with each page request and reset to 0 by getSearchResult; totalRecord comes
     * from the count reply and is compared with offset to stop paging.
     */
    public int offset = 0, totalRecord = 0;
    /**
     * Set just before each request to getCount or getList so onResult knows whether to expect a
     * count object or a row array; compared with compareTo because these are Integer objects.
     */
    public Integer requestType = 0;
    public final Integer getCount = 1, getList = 2;
    public Button btnSearch;
    public RelativeLayout empty_view;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Binds each row map built in onResult to the dmt_transaction_view layout.
     */
    public final class TransactionAdapter extends BaseRecyclerAdapter {
        public Context context;
        public int layout;

        @Override
        public final boolean matches(Object item) {
            return item instanceof HashMap;
        }

        public TransactionAdapter(Context context) {
            this.context = context;
            layout = R.layout.dmt_transaction_view;
        }

        @Override
        public final BaseViewHolder createViewHolder(ViewGroup parent) {
            return new TransactionViewHolder(inflate(parent, layout));
        }

        /**
         * Reads the keys written by onResult. A status that matches none of the five known values
         * leaves the status view's text and colour untouched.
         */
        @Override
        public final void bind(BaseViewHolder holder, Object item) {
            TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
            final HashMap<String, String> select = (HashMap<String, String>) item;
            String amount = select.get("amount");
            String status = select.get("status");
            String senderName = select.get("sender");
            String receiverName = select.get("banking_name");
            String requestID = select.get("txn_id");
            String transactionDate = select.get("created_at");
            String operator_name = select.get("operator_name");

            viewHolder.amount.setText(amount);
            viewHolder.operator.setText(operator_name);
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                InputUtils.setTextColorRes(context, R.color.green, viewHolder.status);
                viewHolder.status.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, viewHolder.status);
                viewHolder.status.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                InputUtils.setTextColorRes(context, R.color.yellow, viewHolder.status);
                viewHolder.status.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                InputUtils.setTextColorRes(context, R.color.blue, viewHolder.status);
                viewHolder.status.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                viewHolder.status.setTextColor(getResources().getColor(R.color.gray));
                viewHolder.status.setText(R.string.request);
            }
            viewHolder.sender.setText(senderName);
            viewHolder.receiver.setText(receiverName);
            viewHolder.requestID.setText("Tx. ID " + requestID);

            // If created_at does not parse, date keeps the current time, so the row shows the
            // moment of binding. Otherwise the server's 24-hour time is shown in 12-hour form with
            // an AM/PM marker, for example 15:04:05 becomes 03:04:05 PM.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String dt = InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date);
            viewHolder.transactionDate.setText(dt);
            // The listener gets this adapter and the full row map, including fields not shown in
            // the row.
            viewHolder.itemView.setOnClickListener(new DMTTransactionClickListener(this, select));
            ViewUtils.applyClickEffect(viewHolder.itemView);
        }

        public final class TransactionViewHolder extends BaseViewHolder<HashMap<String, String>> {
            public TextView amount, receiver, requestID, transactionDate, status, sender, operator;

            public TransactionViewHolder(View itemView) {
                super(itemView);
                amount = itemView.findViewById(R.id.tvAmount);
                status = itemView.findViewById(R.id.tvStatus);
                sender = itemView.findViewById(R.id.tvSender);
                receiver = itemView.findViewById(R.id.tvReceiver);
                requestID = itemView.findViewById(R.id.tvTransactionID);
                transactionDate = itemView.findViewById(R.id.tvDate);
                operator = itemView.findViewById(R.id.tvOperator);
            }
        }
    }

    /**
     * Builds the page request from the current filters and offset. An empty or unparseable date
     * field leaves its value as "", because the catch keeps the initial empty string. requestType
     * is set to getList before sending, so the reply is parsed as a row array.
     */
    public final void getTransactionsList() {
        HashMap<String, String> map = new HashMap<>();
        String fromDate = "";
        if (!InputUtils.textEquals(fromDateInput, "")) {
            try {
                // Converts the picker's day/month/year text into year-month-day order for the
                // server.
                DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                Date date = f.parse(fromDateInput.getText().toString().trim());
                f = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = f.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!InputUtils.textEquals(toDateInput, "")) {
            try {
                DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                Date date = f.parse(toDateInput.getText().toString().trim());
                f = new SimpleDateFormat("yyyy-MM-dd");
                toDate = f.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        InputUtils.putEncodedPair(fromDate, map, "from_date", toDate, "to_date");
        InputUtils.putText(transactionIdInput, map, "transaction_id");
        // Unlike the filters, offset is always sent, already encoded with AppUtils.encode.
        map.put("offset", AppUtils.encode(String.valueOf(offset)));
        requestType = getList;
        new ApiCall(this, this, ApiUrls.DMT_TRANSACTION_LIST, map, this, Boolean.FALSE).send();
    }

    /**
     * Starts a new search: zeroing offset makes the next list reply count as a first page. The
     * shimmer stays up until a reply arrives. The count request carries the same filters but no
     * offset.
     */
    public final void getSearchResult() {
        offset = 0;
        shimmerLayout.setVisibility(View.VISIBLE);
        rvTransactionHistory.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        String fromDate = "";
        if (!InputUtils.textEquals(fromDateInput, "")) {
            try {
                DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                Date date = f.parse(fromDateInput.getText().toString().trim());
                f = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = f.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!InputUtils.textEquals(toDateInput, "")) {
            try {
                DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                Date date = f.parse(toDateInput.getText().toString().trim());
                f = new SimpleDateFormat("yyyy-MM-dd");
                toDate = f.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        InputUtils.putEncodedPair(fromDate, map, "from_date", toDate, "to_date");
        InputUtils.putText(transactionIdInput, map, "transaction_id");
        // Switching to getCount here means a page reply still in flight is caught by the array
        // check in onResult instead of being appended.
        requestType = getCount;
        new ApiCall(this, this, ApiUrls.DMT_TRANSACTION_COUNT, map, this, Boolean.FALSE).send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(getCount) == 0) {
                // A page reply is an array and belongs to an earlier load-more, so the count reply
                // is still pending.
                if (result.trim().startsWith("[")) {
                    return;
                }
                // Stays 0 if the count key is missing or not an integer, which makes totalRecord
                // 0.
                Integer count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String countText = jsonObject.getString("count");
                    try {
                        count = Integer.parseInt(countText);
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getTransactionsList then sets requestType back to getList before its own request
                // goes out.
                totalRecord = count;

                // the total count is known, now load the first page
                getTransactionsList();
            } else if (requestType.compareTo(getList) == 0) {
                // getString throws on a missing key, which jumps to the catch and ends the loop.
                // Rows parsed before the bad element are kept, and the rest of that page is lost.
                ArrayList<HashMap<String, String>> transactionsList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String sender = jsonObject.getString("sender");
                        String account_number = jsonObject.getString("account_number");
                        String amount = jsonObject.getString("amount");
                        String gst = jsonObject.getString("gst");
                        String status = jsonObject.getString("status");
                        String ref_no = jsonObject.getString("ref_no");
                        String txn_id = jsonObject.getString("txn_id");
                        String description = jsonObject.getString("description");
                        String banking_name = jsonObject.getString("banking_name");
                        String created_at = jsonObject.getString("created_at");
                        String operator_name = jsonObject.getString("operator_name");
                        // The server's charges field is stored under ccf, the key the details
                        // screen reads for its CCF line and total.
                        String ccf = jsonObject.getString("charges");
                        String tds = jsonObject.getString("tds");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("sender", sender);
                        map.put("account_number", account_number);
                        map.put("amount", amount);
                        map.put("ccf", ccf);
                        map.put("gst", gst);
                        map.put("tds", tds);
                        map.put("status", status);
                        map.put("ref_no", ref_no);
                        map.put("txn_id", txn_id);
                        map.put("description", description);
                        map.put("banking_name", banking_name);
                        map.put("created_at", created_at);
                        // name is always empty here, so the details screen hides its bank row for
                        // rows from this list.
                        map.put("name", "");
                        map.put("operator_name", operator_name);
                        transactionsList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A first page installs a new adapter, layout manager, list, load-more listener
                // and data observer, so nothing from a previous search remains.
                if (offset == 0) {
                    requestQueue = new ListAdapter();
                    rvTransactionHistory.setAdapter(requestQueue);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    rvTransactionHistory.setHasFixedSize(true);
                    rvTransactionHistory.setLayoutManager(layoutManager);
                    resultList = new DataList<>();
                    resultList.addAll(transactionsList);
                    BaseRecyclerAdapter adapter = new TransactionAdapter(this);
                    requestQueue.setItemAdapter(adapter);
                    requestQueue.setItems(resultList);
                    endlessRecyclerOnScrollListener = new DMTTransactionHistoryLoadMoreListener(this, rvTransactionHistory);
                    requestQueue.setLoadMoreListener(endlessRecyclerOnScrollListener);
                    requestQueue.registerAdapterDataObserver(new DMTTransactionHistoryDataObserver(this));
                } else {
                    // Later pages append to the same DataList; finishLoading is called on the
                    // listener before the adapter is told to refresh.
                    resultList.addAll(transactionsList);
                    endlessRecyclerOnScrollListener.finishLoading();
                    requestQueue.notifyDataSetChanged();
                }
                // For example, a first page of 10 rows gives offset 10 for the next request, and a
                // second page of 10 gives 20.
                offset = resultList.size();

                rvTransactionHistory.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);

                // every record has been loaded
                if (offset == totalRecord) {
                    // Needs exact equality: with a count of 25 and pages of 10, 10 and 5, offset
                    // reaches 25 here. A count of 0 with an empty first page also gives 0 == 0 and
                    // ends paging at once.
                    endlessRecyclerOnScrollListener.markEnd();
                }
            }
        } else {
            rvTransactionHistory.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            // The listener is still null if no list page has succeeded since the screen opened.
            if (endlessRecyclerOnScrollListener != null) {
                endlessRecyclerOnScrollListener.finishLoading();
            }
        }
    }

    /**
     * Opens a picker set to the date already in the field, or to today if the field is empty. If
     * the text does not parse, it opens on the date returned by handleParseError.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!InputUtils.textEquals(fromDateInput, "")) {
            try {
                DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                Date date = f.parse(fromDateInput.getText().toString().trim());
                calendar.setTime(date);
            } catch (ParseException e) {
                calendar.setTime(InputUtils.handleParseError(e));
            }
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog fromDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                    // monthOfYear is zero-based, hence the +1. Parsing and reformatting pads day
                    // and month to two digits, so 5/3/<year> becomes 05/03/<year>, the format the
                    // request builders parse.
                    date = f.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                String dt = InputUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(dt);
            }
        }, year, month, day);
        InputUtils.configureDatePicker(fromDate.getDatePicker(), fromDate);
    }

    /**
     * Same as onFromDateClick, but for the to-date field.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!InputUtils.textEquals(toDateInput, "")) {
            try {
                DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                Date date = f.parse(toDateInput.getText().toString().trim());
                calendar.setTime(date);
            } catch (ParseException e) {
                calendar.setTime(InputUtils.handleParseError(e));
            }
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog toDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                    date = f.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                String dt = InputUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(dt);
            }
        }, year, month, day);
        InputUtils.configureDatePicker(toDate.getDatePicker(), toDate);
    }

    /**
     * Binds the views and immediately runs a search, with all filters empty at that point.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmttransaction_history1);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionIdInput = findViewById(R.id.txtTransactionID);
        rvTransactionHistory = findViewById(R.id.rvReport);
        btnSearch = findViewById(R.id.btnSearch);
        empty_view = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        rvTransactionHistory.setEmptyView(empty_view);

        getSearchResult();
        ViewUtils.applyClickEffect(btnSearch, fromDateInput, toDateInput);
    }

    /**
     * Restarts from the first page with whatever filters are currently entered.
     */
    public void onSearchClick(View view) {
        getSearchResult();
    }

    /**
     * Finishes through onBackPressed before the default up handling.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
