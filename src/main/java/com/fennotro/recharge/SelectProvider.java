/*
 * Shows electricity providers in a searchable list and returns the tapped one as the activity
 * result. Providers come either from a serialized OperatorList extra read in onCreate or from a
 * JSON reply parsed in onResult, and both paths store the full list in providers and display it
 * through showProviders. The search listener filters that stored list on every keystroke and
 * rebinds a new adapter, leaving providers itself intact. A row tap packs the provider's id, name,
 * parameter and data list into an intent, sets it as the result and finishes.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.fennotro.data.ElectricityProvider;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiResponseListener;
import app.core.AppUtils;

public class SelectProvider extends AppCompatActivity implements ApiResponseListener {

    public ListView operatorList;
    /**
     * The full, unfiltered list that search filters against; it is replaced whenever a new list
     * loads.
     */
    public ArrayList<ElectricityProvider> providers;
    public RelativeLayout emptyView;
    public SearchView searchView;
    public Boolean loaded = false;

    public final class ProviderAdapter extends ArrayAdapter<ElectricityProvider> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<ElectricityProvider> providers;

        public ProviderAdapter(Context context, ArrayList providers) {
            super(context, R.layout.provider_view, providers);
            this.context = context;
            layoutResourceId = R.layout.provider_view;
            this.providers = providers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, with convertView ignored.
            View v = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView operatorImage = v.findViewById(R.id.operator_image);
            TextView operatorName = v.findViewById(R.id.tvOperator);
            final ElectricityProvider provider = providers.get(position);
            operatorName.setText(provider.getOperator_name());

            AppUtils.loadImage(context, operatorImage, provider.getImage_name());

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries the pick back to the caller through setResult; it is not
                    // started.
                    Intent intent = new Intent(SelectProvider.this, Electricity.class);
                    intent.putExtra("OperatorID", provider.getOperator_id());
                    intent.putExtra("OperatorName", provider.getOperator_name());
                    intent.putExtra("ElectricityParameter", provider.getElectricity_parameter());
                    intent.putExtra("DataList", provider.getData_list());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(v);
            return v;
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Error results are ignored. The success text "1" means no package is assigned, and any
        // other text is parsed as a JSON array of providers.
        if(!isError) {
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // providers is replaced before parsing, so a JSONException partway through
                        // leaves it holding only the entries parsed so far, and showProviders is
                        // skipped.
                        providers = new ArrayList<>();
                        JSONArray providerArray = new JSONArray(result);
                        for (int i = 0; i < providerArray.length(); i++) {
                            JSONObject object = providerArray.getJSONObject(i);

                            String operatorId = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String imageName = object.getString("icon");
                            String electricityParameter = object.getString("validator2");
                            String dataList = object.getString("data");

                            // A validator2 holding the text "null" becomes "0".
                            if (electricityParameter.equals("null") || electricityParameter.equals(null)) {
                                electricityParameter = "0";
                            }

                            ArrayList<String> dataLists = new ArrayList<>();
                            // The data field becomes a list: "A,B" gives [A, B], "A" gives [A],
                            // and "" or "null" gives an empty list. Because String.split drops
                            // trailing empty strings, "A,B," also gives [A, B].
                            if (!dataList.equals("") && !dataList.equalsIgnoreCase("null")) {
                                if (dataList.contains(",")) {
                                    String[] data_array = dataList.split(",");
                                    for (int j = 0; j < data_array.length; j++) {
                                        dataLists.add(data_array[j]);
                                    }
                                } else {
                                    dataLists.add(dataList);
                                }
                            }

                            ElectricityProvider provider = new ElectricityProvider(operatorId, operatorName, imageName, null, electricityParameter, dataLists);
                            // Providers whose id equals ElectricityProvider.MSEDCL are inserted at
                            // the front; if several match, the last one parsed ends up first.
                            if (operatorId.equals(ElectricityProvider.MSEDCL)) {
                                providers.add(0, provider);
                            } else {
                                providers.add(provider);
                            }

                        }
                        showProviders(providers);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Builds a new adapter around the given list on every call, which is how search results
     * replace the shown rows.
     */
    public void showProviders(ArrayList<ElectricityProvider> data){
        ProviderAdapter adp = new ProviderAdapter(SelectProvider.this, data);
        operatorList.setAdapter(adp);
        operatorList.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_provider);
        getSupportActionBar().setTitle(R.string.select_provider);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorList = findViewById(R.id.lvOperators);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if(intent.hasExtra("OperatorList")){
            // The extra is cast unchecked; its elements must be ElectricityProvider instances for
            // the adapter to work.
            providers = (ArrayList<ElectricityProvider>) intent.getSerializableExtra("OperatorList");
            showProviders(providers);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the search view expands it for input.
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ArrayList<ElectricityProvider> newProviders;
                // The match is a case-insensitive substring test on the operator name, so "ma"
                // matches any name containing "MA". An empty query shows the stored full list
                // again.
                if(s.length() > 0) {
                    newProviders = new ArrayList<>();
                    for (int i = 0; i < providers.size(); i++) {
                        ElectricityProvider provider = providers.get(i);
                        if (provider.getOperator_name().toLowerCase().contains(s.toLowerCase())) {
                            newProviders.add(provider);
                        }
                    }
                    showProviders(newProviders);
                } else {
                    showProviders(providers);
                }

                // Returning false leaves any default handling of the query change to the
                // SearchView.
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
