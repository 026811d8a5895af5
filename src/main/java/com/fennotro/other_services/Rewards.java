/*
 * Shows the user's cashback rewards. onCreate sends one request with no parameters to the rewards
 * endpoint, and onResult fills a grid with each cashback amount and a label with the total.
 * Amounts are normalized through BigDecimal, and a value that fails to parse becomes zero instead
 * of stopping the list.
 */
package com.fennotro.other_services;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ApiCall;
import app.core.ApiResponseListener;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;

public class Rewards extends androidx.appcompat.app.AppCompatActivity implements ApiResponseListener {

    public TextView totalRewards;
    public GridView rewardsGrid;
    public RelativeLayout emptyView;

    @Override
    public void onResult(String result, boolean isError) {
        // Error results are ignored, which leaves the screen as it was first laid out.
        if (!isError) {
            List<String> cashbacks = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("cashbacks");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String cashback = jsonArray.getJSONObject(i).getString("cashback");
                    BigDecimal bigDecimal;
                    try {
                        bigDecimal = new BigDecimal(cashback);
                    } catch (Exception unused) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    // Drops trailing zeros without switching to scientific notation: "12.50" shows
                    // as "12.5", "100" stays "100", and an unparsable value shows "0".
                    cashback = bigDecimal.stripTrailingZeros().toPlainString();
                    cashbacks.add(cashback);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.reward_view, R.id.tvAmount, cashbacks);
                rewardsGrid.setAdapter(adapter);
                // Because the empty view is set after the adapter, it appears when the array has
                // no entries.
                rewardsGrid.setEmptyView(emptyView);

                String total = jsonObject.getJSONObject("total").getString("total_cashback");
                BigDecimal bigDecimal;
                try {
                    bigDecimal = new BigDecimal(total);
                } catch (Exception unused) {
                    bigDecimal = BigDecimal.ZERO;
                }
                // The total always shows two decimals, rounded half up: "12.345" becomes "12.35",
                // and a bad value becomes "0.00".
                total = bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString();
                totalRewards.setText(total);
            } catch (Exception e) {
                e.printStackTrace();
                // A missing key or a malformed body falls back to the empty view; if only the
                // total is missing, the grid keeps the items already set.
                rewardsGrid.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        getSupportActionBar().setTitle(R.string.rewards);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        totalRewards = (TextView) findViewById(R.id.tvTotalRewards);
        rewardsGrid = (GridView) findViewById(R.id.gvRewards);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        HashMap<String, String> hashMap = new HashMap<>();

        ApiCall apiCall = new ApiCall(this, this, ApiUrls.REWARDS, hashMap, this, true);
        apiCall.send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
