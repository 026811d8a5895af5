/*
 * Shows the user's wrong-recharge reports as a paged list. onCreate shows a shimmer placeholder
 * and, with request set to count, asks for the total number of reports. onResult stores that total
 * in total and calls requestPage, which sets request to getList and sends the current offset. The
 * first page, at offset 0, builds the ListAdapter, layout manager, DataList items,
 * WrongRechargeAdapter, load-more listener and data observer. Later pages append to items, and
 * offset always equals the number of rows loaded. requestPage is public, so a further page can be
 * asked for from outside at the current offset.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.recharge.listeners.WrongRechargeAdapterObserver;
import app.recharge.listeners.WrongRechargeLoadMoreListener;

import app.core.TransactionStatus;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.shreerecharge.R;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.DataList;
import recycler.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class DTHWrongRechargeList extends AppCompatActivity implements ApiResponseListener {

    /**
     * All fields are raw strings from the list reply; createdAt is expected in "yyyy-MM-dd
     * HH:mm:ss" form for bind to reformat it.
     */
    public final class WrongRecharge {
        public String icon, correctNumber, status, referenceNumber, description, adminRemark, createdAt, incorrectNumber;

        public WrongRecharge(String icon, String correctNumber, String status, String referenceNumber, String description, String adminRemark, String createdAt, String incorrectNumber) {
            this.icon = icon;
            this.correctNumber = correctNumber;
            this.status = status;
            this.referenceNumber = referenceNumber;
            this.description = description;
            this.adminRemark = adminRemark;
            this.createdAt = createdAt;
            this.incorrectNumber = incorrectNumber;
        }
    }

    /**
     * Row binder handed to ListAdapter; matches accepts only WrongRecharge objects, and bind casts
     * both the holder and the item on that basis.
     */
    public final class WrongRechargeAdapter extends BaseRecyclerAdapter {
        public Context context;
        public int layoutResId;

        public WrongRechargeAdapter(Context context) {
            this.context = context;
            this.layoutResId = R.layout.incorrect_recharge_view;
        }

        @Override
        public final boolean matches(Object object) {
            return object instanceof WrongRecharge;
        }

        @Override
        public final BaseViewHolder createViewHolder(ViewGroup viewGroup) {
            // inflate comes from BaseRecyclerAdapter and builds the incorrect_recharge_view row
            // for the holder.
            return new WrongRechargeHolder(inflate(viewGroup, layoutResId));
        }

        @Override
        public final void bind(BaseViewHolder baseViewHolder, Object object) {
            WrongRechargeHolder holder = (WrongRechargeHolder) baseViewHolder;
            WrongRecharge data = (WrongRecharge) object;

            AppUtils.loadImage(context, holder.ivOperator, data.icon);
            holder.tvReferenceNumber.setText(data.referenceNumber);
            holder.tvWrongNumber.setText(data.incorrectNumber);
            holder.tvRightNumber.setText(data.correctNumber);
            holder.tvDescription.setText(data.description);
            holder.tvRemark.setText(data.adminRemark);

            // The server timestamp is re-printed as day-month-year with a 12-hour clock and an
            // AM/PM marker, using the default locale. If parsing fails, including on a null or
            // differently shaped value, the date shows empty.
            String strDate = "";
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = formatter.parse(data.createdAt);
                strDate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.tvDate.setText(strDate);

            // "0" is shown as a request in gray. Any status outside these five leaves tvStatus
            // blank.
            if (data.status.equals(TransactionStatus.APPROVED.toString())) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.green));
                holder.tvStatus.setText(R.string.approved);
            } else if (data.status.equals(TransactionStatus.REJECTED.toString())) {
                holder.tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                holder.tvStatus.setText(R.string.rejected);
            } else if (data.status.equals(TransactionStatus.PROCESSING.toString())) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                holder.tvStatus.setText(R.string.processing);
            } else if (data.status.equals(TransactionStatus.FAILED.toString())) {
                holder.tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                holder.tvStatus.setText(R.string.failed);
            } else if (data.status.equals("0")) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.gray));
                holder.tvStatus.setText(R.string.request);
            } else {
                holder.tvStatus.setText("");
            }
        }

        /**
         * Looks up every row view once, when the holder is created, so bind only sets their
         * values.
         */
        public final class WrongRechargeHolder extends BaseViewHolder<WrongRecharge> {
            public ImageView ivOperator;
            public TextView tvReferenceNumber, tvStatus, tvWrongNumber, tvRightNumber, tvDescription, tvRemark, tvDate;

            public WrongRechargeHolder(@NonNull View view) {
                super(view);
                ivOperator = view.findViewById(R.id.ivOperator);
                tvReferenceNumber = view.findViewById(R.id.tvReferenceNumber);
                tvStatus = view.findViewById(R.id.tvStatus);
                tvWrongNumber = view.findViewById(R.id.tvWrongNumber);
                tvRightNumber = view.findViewById(R.id.tvRightNumber);
                tvDescription = view.findViewById(R.id.tvDescription);
                tvRemark = view.findViewById(R.id.tvRemark);
                tvDate = view.findViewById(R.id.tvDate);
            }
        }
    }


    /**
     * Created on the first page and reused by every later page.
     */
    public ListAdapter adapter;
    /**
     * Backing rows for the adapter; replaced on the first page and appended to afterwards.
     */
    public DataList<WrongRecharge> items = new DataList<>();

    /**
     * Tags the pending call: count for the total, getList for a page. 0 before onCreate sends the
     * first request.
     */
    public Integer request = 0;
    public Integer count = 1;
    public Integer getList = 2;

    /**
     * offset is the number of rows loaded so far and is sent as the start of the next page; total
     * comes from the count reply and stays 0 if that reply cannot be read.
     */
    public int offset = 0;
    public int total = 0;

    public EmptyRecyclerView rvHistory;
    public ShimmerFrameLayout shimmerView;
    public RelativeLayout empty_view;
    public WrongRechargeLoadMoreListener loadMoreListener;

    public final void requestPage() {
        // Setting request here routes the reply to the page branch of onResult.
        request = getList;
        HashMap<String, String> map = new HashMap<>();
        // The offset is sent as an encoded string under "offset".
        map.put("offset", AppUtils.encode(String.valueOf(offset)));
        new ApiCall(DTHWrongRechargeList.this, DTHWrongRechargeList.this, ApiUrls.dthWrongRechargeList, map, DTHWrongRechargeList.this, false).send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // Count reply: "count" is read as a string and parsed, so "25" gives 25, while a
            // non-numeric value or a bad reply leaves 0. The first page is then requested either
            // way.
            if (request.compareTo(count) == 0) {
                int IncorrectRechargeCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String count = jsonObject.getString("count");
                    try {
                        IncorrectRechargeCount = Integer.parseInt(count);
                    } catch (Exception ignored) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                total = IncorrectRechargeCount;
                requestPage();
            } else if (request.compareTo(getList) == 0) {
                // Page reply: each element must have every listed key, since getString throws on a
                // missing one; a failure stops the loop, and rows parsed before it are still
                // shown.
                ArrayList<WrongRecharge> arrayList = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.getString("id");
                        String operator_id = jsonObject.getString("operator_id");
                        String icon = jsonObject.getString("icon");
                        String correctNumber = jsonObject.getString("correct_number");
                        String status = jsonObject.getString("status");
                        String referenceNumber = jsonObject.getString("ref_no");
                        String description = jsonObject.getString("description");
                        String adminRemark = jsonObject.getString("admin_remark");
                        String createdAt = jsonObject.getString("created_at");
                        String incorrectNumber = jsonObject.getString("incorrect_number");

                        arrayList.add(new WrongRecharge(icon, correctNumber, status, referenceNumber, description, adminRemark, createdAt, incorrectNumber));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // offset 0 means the first page, so the adapter, layout manager, binder and
                // listeners are set up here once.
                if (offset == 0) {
                    adapter = new ListAdapter();
                    rvHistory.setAdapter(adapter);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(DTHWrongRechargeList.this);
                    rvHistory.setHasFixedSize(true);
                    rvHistory.setLayoutManager(layoutManager);

                    items = new DataList<>();
                    items.addAll(arrayList);

                    WrongRechargeAdapter wrongRechargeAdapter = new WrongRechargeAdapter(DTHWrongRechargeList.this);
                    adapter.setItemAdapter(wrongRechargeAdapter);
                    adapter.setItems(items);

                    // The load-more listener is created only here; later pages call finishLoading
                    // on this same instance.
                    loadMoreListener = new WrongRechargeLoadMoreListener(DTHWrongRechargeList.this, rvHistory);
                    adapter.setLoadMoreListener(loadMoreListener);
                    adapter.registerAdapterDataObserver(new WrongRechargeAdapterObserver(DTHWrongRechargeList.this));
                } else {
                    // Later pages append to the existing items, then clear the loading state and
                    // refresh the list.
                    items.addAll(arrayList);
                    loadMoreListener.finishLoading();
                   adapter.notifyDataSetChanged();

                }
                // offset follows the real row count: pages of 10 and 10 give 20, which is sent
                // with the next request.
                offset = items.size();
                rvHistory.setVisibility(View.VISIBLE);
                // The shimmer is hidden and the list shown after every page reply, even when the
                // page was empty.
                shimmerView.setVisibility(View.GONE);

                // Paging stops when the loaded count equals total exactly or a page adds no rows.
                // For example, with total 25 and pages of 10, 10 and 5, it stops at offset 25.
                if (arrayList.isEmpty() || offset == total) {
                    loadMoreListener.markEnd();
                }
            }
        } else {
            // On an error the shimmer is swapped for the list as well, so the screen does not keep
            // loading; no adapter is set if the very first call fails.
            rvHistory.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge_list);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        empty_view = findViewById(R.id.empty_view);
        shimmerView = findViewById(R.id.shimmerView);
        rvHistory = findViewById(R.id.rvHistory);

        // The empty view is shown by the list whenever it has no rows.
        rvHistory.setEmptyView(empty_view);

        // Paging starts from zero each time the screen is created.
        offset = 0;
        total = 0;

        shimmerView.setVisibility(View.VISIBLE);
        rvHistory.setVisibility(View.GONE);
        // Set before the count request so its reply goes to the count branch.
        request = count;
        HashMap<String, String> map = new HashMap<>();
        // The count request sends no parameters.
        new ApiCall(DTHWrongRechargeList.this, DTHWrongRechargeList.this, ApiUrls.dthWrongRechargeCount, map, DTHWrongRechargeList.this, false).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Back press closes the screen before the superclass handles the up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
