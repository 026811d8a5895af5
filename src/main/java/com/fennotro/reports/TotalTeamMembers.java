/*
 * Lists how many team members joined in each month and shows their sum. onCreate sends one request
 * with no parameters. onResult receives a JSON array of month/count objects, adds one table row
 * per object with alternating row colours, and adds the counts into a running total that it shows
 * at the end.
 */
package com.fennotro.reports;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiUrls;


import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiResponseListener;

public class TotalTeamMembers extends AppCompatActivity implements ApiResponseListener {

    public TableLayout teamTable;
    public TextView total;

    /**
     * A JSON error part way through stops the loop. Rows already added stay in the table, but the
     * total is not updated.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONArray array = new JSONArray(result);

                BigDecimal totalCustomers= BigDecimal.ZERO;

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    String monthYear = jsonObject.getString("month_year");
                    String customerCount = jsonObject.getString("customer_count");

                    View view = LayoutInflater.from(TotalTeamMembers.this).inflate(R.layout.total_team_members_view, null);

                    TableRow tableRow = view.findViewById(R.id.tableRow);
                    TextView monthView = view.findViewById(R.id.tvMonth);
                    TextView countView = view.findViewById(R.id.tvCount);

                    monthView.setText(monthYear);
                    countView.setText(customerCount);

                    // Even indexes are white and odd ones use the faint primary colour, which
                    // gives striped rows starting with white.
                    if (i % 2 == 0) {
                        tableRow.setBackgroundColor(Color.WHITE);
                    } else {
                        tableRow.setBackgroundColor(ContextCompat.getColor(TotalTeamMembers.this, R.color.end_primary_faint));
                    }

                    // A count that is not a number is still shown in its row but is left out of
                    // the total.
                    try{
                        BigDecimal count=new BigDecimal(customerCount);
                        totalCustomers=totalCustomers.add(count);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    teamTable.addView(view);

                }
                // intValue drops any fraction, so a sum of 12.7 shows as 12.
                total.setText(String.valueOf(totalCustomers.intValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_team_members);

        getSupportActionBar().setTitle(R.string.total_team_members);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        teamTable = findViewById(R.id.tableLayout);
        total = findViewById(R.id.tvTotal);

        HashMap<String, String> data = new HashMap<>();

        // The map stays empty, so the request carries no filters.
        ApiCall apiRequest = new ApiCall(TotalTeamMembers.this, TotalTeamMembers.this, ApiUrls.TOTAL_TEAM_MEMBERS, data, TotalTeamMembers.this, true);
        apiRequest.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
