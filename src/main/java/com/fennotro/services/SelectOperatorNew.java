/*
 * Lets the user pick an operator from a grid. The operators either come from the caller or are
 * fetched for a service. The chosen operator then either opens the Service screen or goes back to
 * the caller as a result. An "OperatorList" extra shows the given list at once. Otherwise
 * "ServiceID" and "ServiceName" send an ApiCall whose reply onResult parses. maxNameLength picks
 * the tile layout. serviceId and the changeOperator and isStateView flags decide where a tapped
 * operator goes. A reply with exactly one operator selects it automatically.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.fennotro.data.Operator;
import com.fennotro.recharge.DTHWrongRecharge;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;

public class SelectOperatorNew extends AppCompatActivity implements ApiResponseListener {

    public GridView gridView;
    public RelativeLayout emptyView;
    public SearchView searchView;

    public ArrayList<Operator> operators;

    /**
     * Holds the longest name in the full list, not the filtered one, so typing a search never
     * changes the layout.
     */
    public int maxNameLength = 0;
    /**
     * serviceId stays null in the "OperatorList" mode. The click handler then returns the choice
     * as a result instead of starting a new screen.
     */
    public String serviceId = null, stateId = null, number = "", amount = "";
    /**
     * The service name is carried as an int extra, with -1 when absent.
     */
    public int serviceName = -1;
    public Boolean isStateView = false, changeOperator = false;

    /**
     * Scans every name and returns the greatest length, or 0 for an empty list. For example, names
     * "Airtel" (6) and "Tata Play Binge" (15) give 15.
     */
    public final int computeMaxNameLength(ArrayList<Operator> operators) {
        int maxLength = 0;
        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if (operator.getOperator_name().length() > maxLength)
                maxLength = operator.getOperator_name().length();
        }
        return maxLength;
    }

    public final void showOperators(ArrayList<Operator> operators) {
        int layoutId;
        // Names of 20 characters or fewer use the compact tile layout, so a longest name of 18
        // gives operator_view. A longest name of 25 gives provider_view in a single column. The
        // column count is never set back here, so once it is one it stays one for this screen.
        if (maxNameLength <= 20) {
            layoutId = R.layout.operator_view;
        } else {
            layoutId = R.layout.provider_view;
            gridView.setNumColumns(1);
        }
        OperatorAdapter operatorAdapter = new OperatorAdapter(this, layoutId, operators);
        gridView.setAdapter(operatorAdapter);
        gridView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_new);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        gridView = findViewById(R.id.lvOperators);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);
        CardView cvWrongRecharge = findViewById(R.id.cvWrongRecharge);
        // The wrong-recharge card is always hidden on this screen.
        cvWrongRecharge.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorList")) {
            // Unchecked cast. The extra must be a serialized ArrayList of Operator.
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            maxNameLength = computeMaxNameLength(operators);
            showOperators(operators);
            // The search box is hidden for ten or fewer operators. With 10 it is hidden, and with
            // 11 it stays visible.
            if (operators.size() <= 10)
                searchView.setVisibility(View.GONE);
            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
            }
        } else if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            serviceName = intent.getIntExtra("ServiceName", -1);
            // An empty list is shown first, so the grid has an adapter and empty view before the
            // reply arrives.
            operators = new ArrayList<>();
            showOperators(operators);
            if (intent.hasExtra("isStateView")) {
                isStateView = intent.getBooleanExtra("isStateView", isStateView);
            }
            if (intent.hasExtra("StateID")) {
                stateId = intent.getStringExtra("StateID");
            }
            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("service_id", AppUtils.encode(serviceId));
            // "state_id" is sent only when isStateView is true and a StateID extra was given.
            if (isStateView) {
                if (stateId != null) {
                    map.put("state_id", AppUtils.encode(stateId));
                }
            }
            // The reply is handled in onResult.
            new ApiCall(SelectOperatorNew.this, SelectOperatorNew.this, ApiUrls.OPERATORS, map, SelectOperatorNew.this, Boolean.TRUE).send();
            // Both extras must be present. They are forwarded only when the service id is "23".
            if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
                number = intent.getStringExtra("Number");
                amount = intent.getStringExtra("Amount");
            }
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<Operator> searchList;
                if (newText.length() > 0) {
                    searchList = new ArrayList<>();
                    // Case-insensitive substring match on the operator name.
                    for (int i = 0; i < operators.size(); i++) {
                        Operator operator = operators.get(i);
                        if (operator.getOperator_name().toLowerCase().contains(newText.toLowerCase()))
                            searchList.add(operator);
                    }
                } else {
                    searchList = operators;
                }
                showOperators(searchList);
                return false;
            }
        });
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // A bare "1" body is treated as the no-package case, not as a list.
            if (result.equals("1")) {
                Integer messageType = ResultCodes.WARNING;
                AppUtils.showMessage(SelectOperatorNew.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // The list is replaced, so earlier entries are not kept.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String imageURL = jsonObject.getString("icon");
                        // The "icon" value is stored as the operator's image, and the fourth
                        // argument is always null.
                        Operator operator = new Operator(operatorId, operatorName, imageURL, null);
                        operators.add(operator);
                    }
                    maxNameLength = computeMaxNameLength(operators);
                    showOperators(operators);
                    // The search box is only ever hidden here, never shown again.
                    if (operators.size() <= 10)
                        searchView.setVisibility(View.GONE);
                    // a single operator is selected right away
                    if (gridView.getAdapter().getCount() == 1) {
                        // getView builds a detached row, and performClick runs its listener
                        // directly. That listener either starts Service or sets the result, and
                        // finish then closes this screen in both cases. A null parent is passed,
                        // which works because getView never uses the parent.
                        gridView.getAdapter().getView(0, null, null).performClick();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Items parsed before the error are dropped. The grid still holds the empty
                    // adapter set in onCreate.
                    operators = new ArrayList<>();
                    AppUtils.showMessage(SelectOperatorNew.this, "Unable to load operators. Please try again.");
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class OperatorAdapter extends ArrayAdapter<Operator> {
        public Context context;
        public int layoutId;
        public ArrayList<Operator> operators;

        public OperatorAdapter(Context context, int layoutId, ArrayList<Operator> operators) {
            super(context, layoutId, operators);
            this.context = context;
            this.layoutId = layoutId;
            this.operators = operators;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated for every position, and the recycled view passed in is
            // overwritten instead of reused.
            view = inflater.inflate(layoutId, null);

            ImageView image = view.findViewById(R.id.operator_image);
            TextView tvName = view.findViewById(R.id.tvOperator);

            final Operator operator = operators.get(position);
            tvName.setText(operator.getOperator_name());
            AppUtils.loadImage(context, image, operator.getImage_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // SelectCircle is targeted only when both isStateView and changeOperator are
                    // true. Every other case targets Service.
                    if (isStateView && changeOperator) {
                        intent = new Intent(SelectOperatorNew.this, SelectCircle.class);
                    } else {
                        intent = new Intent(SelectOperatorNew.this, Service.class);
                    }
                    intent.putExtra("OperatorID", operator.getOperator_id());
                    intent.putExtra("OperatorName", operator.getOperator_name());
                    // A new screen starts only in fetch mode when not changing the operator, and
                    // this screen stays open behind it. In "OperatorList" mode serviceId is null,
                    // so the choice is returned as a result.
                    if ((!changeOperator) && (serviceId != null)) {
                        intent.putExtra("ServiceID", serviceId);
                        intent.putExtra("ServiceName", serviceName);
                        if (serviceId.equals(String.valueOf(23))) {
                            intent.putExtra("Number", number);
                            intent.putExtra("Amount", amount);
                        }
                        startActivity(intent);
                    } else {
                        // The intent's target class is not started here. Only its OperatorID and
                        // OperatorName extras reach the caller.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    /**
     * Public and takes a View, matching the signature of a layout onClick handler. It opens the
     * DTHWrongRecharge screen.
     */
    public void onWrongRechargeClick(View v) {
        Intent intent = new Intent(SelectOperatorNew.this, DTHWrongRecharge.class);
        startActivity(intent);
    }
}
