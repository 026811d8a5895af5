/*
 * Fetches the list of billing units from the server, shows it as a searchable list and returns the
 * unit the user picks to the calling screen. onCreate wires the views and sends one ApiCall with
 * no parameters. onResult parses the JSON array reply into BillingUnit objects kept in
 * billingUnits. The search listener filters that list on each keystroke and hands the matches to
 * showUnits, which rebuilds the adapter. Tapping a row puts the unit's id under "UnitID" in the
 * result intent, sets RESULT_OK and closes the screen.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;

public class SelectBillingUnit extends AppCompatActivity implements ApiResponseListener {

    public RelativeLayout emptyView;
    public ListView listView;
    public SearchView searchView;
    /**
     * Starts as an empty list, so text typed before the reply arrives filters an empty list
     * instead of hitting null.
     */
    public ArrayList<BillingUnit> billingUnits = new ArrayList<>();

    /**
     * Builds a new adapter on every call instead of updating the old one. Setting the empty view
     * makes emptyView appear whenever the given list has no items, for example when a search
     * matches nothing.
     */
    public final void showUnits(ArrayList<BillingUnit> units) {
        UnitAdapter unitAdapter = new UnitAdapter(this, units);
        listView.setAdapter(unitAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_billing_unit);
        getSupportActionBar().setTitle(R.string.select_billing_unit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBillingUnit);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the search box expands it for typing, not only tapping its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        HashMap<String, String> map = new HashMap<>();
        // The activity is passed both as the context and as the listener, so the reply comes back
        // through onResult. The map is empty, so no request parameters are sent.
        new ApiCall(SelectBillingUnit.this, SelectBillingUnit.this, ApiUrls.BILLING_UNITS, map, SelectBillingUnit.this, Boolean.TRUE).send();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<BillingUnit> searchList;
                // The match is a case-insensitive substring test on either the id or the name. For
                // example, "ab" matches id "AB12" and also name "Labour".
                if (newText.length() > 0) {
                    searchList = new ArrayList<>();
                    for (int i = 0; i < billingUnits.size(); i++) {
                        BillingUnit billingUnit = billingUnits.get(i);
                        if (billingUnit.unitId.toLowerCase().contains(newText.toLowerCase()) || billingUnit.unitName.toLowerCase().contains(newText.toLowerCase()))
                            searchList.add(billingUnit);
                    }
                } else {
                    // Clearing the text shows the full list again. This is the same list instance,
                    // not a copy.
                    searchList = billingUnits;
                }
                showUnits(searchList);
                // Returning false leaves the SearchView's default handling of the change in place.
                return false;
            }
        });
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // On an error reply the current list is left as it is and nothing new is shown.
        if (!isError) {
            // The list is replaced instead of appended to, so a repeated reply cannot leave
            // duplicates.
            billingUnits = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element needs string keys "bu" and "name". A missing key throws and
                    // stops the loop, but units parsed before it stay in the list.
                    String unitId = jsonObject.getString("bu");
                    String unitName = jsonObject.getString("name");
                    BillingUnit billingUnit = new BillingUnit(unitId, unitName);
                    billingUnits.add(billingUnit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure. If nothing was parsed, the empty view shows.
            showUnits(billingUnits);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The Up button acts like Back and closes the picker without a chosen unit.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class UnitAdapter extends ArrayAdapter<BillingUnit> {
        public Context context;
        public int layoutId;
        public ArrayList<BillingUnit> units;

        public UnitAdapter (Context context, ArrayList<BillingUnit> units) {
            super(context, R.layout.billing_unit_view, units);
            this.context = context;
            this.layoutId = R.layout.billing_unit_view;
            this.units = units;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated for every position, and the recycled view passed in is
            // overwritten instead of reused.
            view = inflater.inflate(layoutId, null);

            TextView txt1 = view.findViewById(R.id.txt1);
            TextView txt2 = view.findViewById(R.id.txt2);

            BillingUnit unit = units.get(position);
            txt1.setText(unit.unitId);
            txt2.setText(unit.unitName);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target class is not started. The intent only carries the "UnitID" extra
                    // back to the caller through setResult.
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("UnitID", unit.unitId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    /**
     * Inner class holding one unit's id ("bu") and display name ("name") as parsed from the reply.
     */
    public final class BillingUnit {
        public String unitId, unitName;

        public BillingUnit(String unitId, String unitName) {
            this.unitId = unitId;
            this.unitName = unitName;
        }

        @NonNull
        @Override
        public final String toString() {
            return unitId;
        }
    }
}
