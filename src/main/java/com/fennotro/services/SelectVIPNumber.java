/*
 * Shows a grid of VIP numbers with their price and passes a tapped number on to the operator
 * selection step. onCreate binds the views and sends one request for the list. onResult parses the
 * reply into numbers and hands it to showNumbers, which puts a new adapter on the grid. Typing in
 * the search field filters numbers on each change and shows the matches the same way. Each cell
 * formats its amount and, when a discount is present, a struck-through pre-discount total, and a
 * tap starts SelectOperatorNew with the number and amount.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.util.InputUtils;

public class SelectVIPNumber extends AppCompatActivity implements ApiResponseListener {

    public SearchView searchView;
    public GridView gridView;
    public RelativeLayout emptyView;
    /**
     * Full list from the last successful reply. The filter reads it, and an empty query shows it
     * again.
     */
    public ArrayList<VipNumberItem> numbers = new ArrayList<>();

    /**
     * Builds a new adapter on each call, so the grid shows exactly the list passed in. The empty
     * view takes over when that list has no rows.
     */
    public final void showNumbers(ArrayList<VipNumberItem> numbers) {
        VipNumberAdapter adapter = new VipNumberAdapter(this, numbers);
        gridView.setAdapter(adapter);
        gridView.setEmptyView(emptyView);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only a false isError is treated as data, and the list is replaced rather than appended.
        // Every row must carry "id", "number", "amount" and "discount", or getString throws and
        // the rest of the array is skipped. Rows read before the failure are kept.
        if (!isError) {
            numbers = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String number = object.getString("number");
                    String amount = object.getString("amount");
                    String discount = object.getString("discount");

                    // Only number, amount and discount are kept on the item. Amount and discount
                    // stay as strings and are parsed per cell in getView.
                    VipNumberItem item = new VipNumberItem(number, amount, discount);
                    numbers.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called after the loop even when parsing failed, so an unparseable body leaves an
            // empty grid and the empty view.
            showNumbers(numbers);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vipnumber);

        getSupportActionBar().setTitle(R.string.select_number);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        gridView = (GridView) findViewById(R.id.lvVIPNumber);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // Tapping anywhere on the search bar expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // The request carries no parameters, and any narrowing of the list happens in the search
        // filter below.
        HashMap<String, String> postData = new HashMap<String, String>();
        new ApiCall(this, this, ApiUrls.VIP_NUMBER_LIST, postData, this, Boolean.TRUE).send();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                ArrayList<VipNumberItem> filter_numbers;
                // A number is kept when its text contains the typed text, so "786" keeps
                // "9800786123". An empty query restores the full list, and returning false leaves
                // the SearchView's default handling intact.
                if (newText.length() > 0) {
                    filter_numbers = new ArrayList<VipNumberItem>();
                    for (int i = 0; i < numbers.size(); i++) {
                        VipNumberItem item = numbers.get(i);
                        if (item.number.contains(newText.toLowerCase())) {
                            filter_numbers.add(item);
                        }
                    }
                    showNumbers(filter_numbers);
                } else {
                    showNumbers(numbers);
                }
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds the raw strings from one reply row, with no validation here. Parsing and fallbacks
     * happen per cell in getView.
     */
    public final class VipNumberItem {

        public String number;
        public String amount;
        public String discount;

        public VipNumberItem(String number, String amount, String discount) {
            this.number = number;
            this.amount = amount;
            this.discount = discount;
        }
    }

    public final class VipNumberAdapter extends ArrayAdapter<VipNumberItem> {

        public Context context;
        public int layoutId;
        public ArrayList<VipNumberItem> items;

        /**
         * Stores the same list given to ArrayAdapter, so position in getView indexes the full or
         * filtered list that showNumbers was given.
         */
        public VipNumberAdapter(Context context, ArrayList<VipNumberItem> items) {
            super(context, R.layout.vip_number_view, items);
            this.context = context;
            this.layoutId = R.layout.vip_number_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutId, null);

            final TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            final TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            TextView tvRupeeTotal = (TextView) view.findViewById(R.id.tvRupeeTotal);
            TextView tvTotalAmount = (TextView) view.findViewById(R.id.tvTotalAmount);

            // Both total views are struck through up front and are hidden below when there is no
            // discount.
            tvRupeeTotal.setPaintFlags(tvRupeeTotal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvTotalAmount.setPaintFlags(tvTotalAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            final VipNumberItem item = items.get(position);
            tvNumber.setText(item.number);

            // A missing or non-numeric amount falls back to zero instead of failing the cell.
            // stripTrailingZeros and toPlainString turn "199.00" into "199" and "12.50" into
            // "12.5", without exponent notation.
            BigDecimal amount = BigDecimal.ZERO;
            try {
                amount = new BigDecimal(item.amount);
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }
            tvAmount.setText(amount.stripTrailingZeros().toPlainString());

            BigDecimal discount = BigDecimal.ZERO;
            try {
                discount = new BigDecimal(item.discount);
            } catch (Exception e) {
                discount = BigDecimal.ZERO;
            }
            // The struck-through total is shown only when there is a discount
            if (discount.compareTo(BigDecimal.ZERO) == 1) {
                // The pre-discount total is amount plus discount. For example, amount "199.00" and
                // discount "50" give "249", shown struck through beside "199". Only a discount
                // strictly above zero reaches here, because compareTo returns 1 only then; zero,
                // negative or unparseable discounts hide both views.
                BigDecimal sum = amount.add(discount);
                tvTotalAmount.setText(sum.stripTrailingZeros().toPlainString());
            } else {
                tvRupeeTotal.setVisibility(View.GONE);
                tvTotalAmount.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Service id 23 and the vip_number label go in under ServiceID and
                    // ServiceName. Number and Amount are read from the cell's text views, so
                    // Amount carries the formatted value, for example "199" rather than "199.00".
                    // This screen stays open underneath.
                    Intent intent = new Intent(SelectVIPNumber.this, SelectOperatorNew.class);
                    InputUtils.putServiceExtras(23, intent, "ServiceID", "ServiceName", R.string.vip_number);
                    InputUtils.putTextExtra(tvNumber, intent, "Number");
                    InputUtils.putTextExtra(tvAmount, intent, "Amount");
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
