package com.fennotro.recharge;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.core.ViewUtils;

import com.fennotro.data.Operator;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operator picker of the recharge screens, beside services/SelectOperatorNew. With an
 * "OperatorList" extra it shows that list and returns the tapped operator as "OperatorID" and
 * "OperatorName". With only a "ServiceType" (Prepaid-Mobile, Postpaid-Mobile or DTH, from the home
 * screen) it loads that service's operators and opens its recharge screen for the tapped one
 * (AdisMobileActivity or AdisDTHActivity when the build uses the Adis screens,
 * AppConstants.ADIS_RECHARGE; else MobileActivity or DTHActivity). With "changeOperator" it loads
 * them and returns the tapped one.
 * The wrong-recharge card is shown for DTH only.
 */
public class SelectOperator extends AppCompatActivity implements ApiResponseListener {

    public GridView gridView;
    public RelativeLayout emptyView;
    public SearchView searchView;
    public ArrayList<Operator> operators = new ArrayList<>();
    public String serviceType = "";
    // True when the list came from the calling screen, which then gets the choice as its result
    public Boolean returnsResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_new);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        gridView = findViewById(R.id.lvOperators);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);
        CardView wrongRechargeCard = findViewById(R.id.cvWrongRecharge);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceType")) {
            serviceType = intent.getStringExtra("ServiceType");
        }
        wrongRechargeCard.setVisibility(serviceType.equals("DTH") ? View.VISIBLE : View.GONE);

        // A screen that changes its operator ("changeOperator") gets the choice back too
        returnsResult = intent.getBooleanExtra("changeOperator", false);
        if (intent.hasExtra("OperatorList")) {
            returnsResult = true;
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            showOperators(operators);
        } else {
            showOperators(operators);
            String url;
            if (serviceType.equals("DTH")) {
                url = ApiUrls.DTH_OPERATORS;
            } else if (serviceType.equals("Postpaid-Mobile")) {
                url = ApiUrls.POSTPAID_OPERATORS;
            } else {
                url = ApiUrls.PREPAID_OPERATORS;
            }
            new ApiCall(this, this, url, new HashMap<String, String>(), this, true).send();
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
                // Case-insensitive match on the name, always against the full list
                ArrayList<Operator> found = new ArrayList<>();
                for (Operator operator : operators) {
                    if (operator.getOperator_name().toLowerCase().contains(newText.toLowerCase())) {
                        found.add(operator);
                    }
                }
                showOperators(found);
                return false;
            }
        });
    }

    public void showOperators(ArrayList<Operator> list) {
        gridView.setAdapter(new OperatorAdapter(this, list));
        gridView.setEmptyView(emptyView);
    }

    /**
     * The operator list of the service: a bare "1" means no package is assigned to the user,
     * anything else is a JSON array of operator_id, operator_name and icon.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (isError) {
            return;
        }
        if (result.equals("1")) {
            AppUtils.showMessage(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            return;
        }
        operators = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                operators.add(new Operator(object.getString("operator_id"), object.getString("operator_name"), object.getString("icon"), null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showOperators(operators);
    }

    /**
     * Returns the operator to the calling screen, or opens the service's recharge screen with the
     * operator filled in.
     */
    public void onOperatorSelected(Operator operator) {
        if (returnsResult) {
            Intent intent = new Intent();
            intent.putExtra("OperatorID", operator.getOperator_id());
            intent.putExtra("OperatorName", operator.getOperator_name());
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        Intent intent;
        if (serviceType.equals("DTH")) {
            intent = new Intent(this, AppConstants.ADIS_RECHARGE ? AdisDTHActivity.class : DTHActivity.class);
            // DTHActivity fills in the operator from these four extras once its operator list is in
            intent.putExtra("Number", "");
            intent.putExtra("Amount", "");
        } else if (AppConstants.ADIS_RECHARGE) {
            intent = new Intent(this, AdisMobileActivity.class);
        } else {
            intent = new Intent(this, MobileActivity.class);
            // MobileActivity fills in the operator only when all six of its extras are there; a
            // prepaid form without them looks the operator and circle up from the number instead
            if (serviceType.equals("Postpaid-Mobile")) {
                intent.putExtra("Number", "");
                intent.putExtra("Circle", "");
                intent.putExtra("Amount", "");
                intent.putExtra("CircleID", "");
            }
        }
        intent.putExtra("ServiceType", serviceType);
        intent.putExtra("OperatorID", operator.getOperator_id());
        intent.putExtra("Operator", operator.getOperator_name());
        intent.putExtra("OperatorName", operator.getOperator_name());
        startActivity(intent);
        finish();
    }

    public void onWrongRechargeClick(View view) {
        startActivity(new Intent(this, DTHWrongRecharge.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class OperatorAdapter extends ArrayAdapter<Operator> {
        public Context context;
        public ArrayList<Operator> list;

        public OperatorAdapter(Context context, ArrayList<Operator> list) {
            super(context, R.layout.operator_view, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.operator_view, null);
            ImageView image = view.findViewById(R.id.operator_image);
            TextView name = view.findViewById(R.id.tvOperator);
            final Operator operator = list.get(position);
            name.setText(operator.getOperator_name());
            // A downloaded icon is shown as it is; otherwise it is loaded by its file name
            if (operator.getOperator_image() != null) {
                image.setImageBitmap(operator.getOperator_image());
            } else {
                AppUtils.loadImage(context, image, operator.getImage_name());
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOperatorSelected(operator);
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
