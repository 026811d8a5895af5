/*
 * Lets the user pick an operator from a grid loaded from the server, enter a customer number and
 * request a heavy refresh for it, then shows the outcome in a dialog. Both requests go through
 * ApiCall with this activity passed as the listener, and pendingRequest is set to operatorsRequest
 * or rechargeRequest just before each send so that onResult knows how to read the reply. The
 * chosen operator lives in the grid adapter's selectedIndex. onProceedClick checks it, and the
 * result dialog reads it again to show the operator name and icon.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.fennotro.data.Operator;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;

public class HeavyRefresh extends AppCompatActivity implements ApiResponseListener {

    public GridView operatorGrid;
    public EditText customerNumberInput;
    public Button proceedButton;

    // Tells which request the next server response belongs to
    public Integer pendingRequest = 0, operatorsRequest = 1, rechargeRequest = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);

        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        customerNumberInput = findViewById(R.id.txtCustomerNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // Set before sending so that the operator list reply is routed to the grid-building branch
        // of onResult.
        pendingRequest = operatorsRequest;

        HashMap<String, String> params = new HashMap<>();
        ApiCall apiCall = new ApiCall(HeavyRefresh.this, HeavyRefresh.this, ApiUrls.HEAVY_REFRESH_OPERATORS, params, HeavyRefresh.this, true);
        apiCall.send();

        ViewUtils.applyClickEffect(proceedButton);
    }

    public void onProceedClick(View view) {
        Boolean valid = true;
        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        // index stays -1 both when the operator list has not loaded, so there is no adapter, and
        // when no cell was tapped; either case shows the select-operator message.
        Integer index = -1;
        if (adapter != null) {
            index = adapter.selectedIndex;
        }
        // The operator check comes first, so an empty number is flagged only after an operator has
        // been chosen.
        if (index < 0) {
            valid = false;
            Integer messageType = ResultCodes.WARNING;
            AppUtils.showMessage(HeavyRefresh.this, getResources().getString(R.string.please_select_operator));
        } else if (customerNumberInput.getText().toString().trim().equals("")) {
            valid = false;
            customerNumberInput.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberInput.requestFocus();
        }

        if (valid) {
            OperatorAdapter adapter1 = (OperatorAdapter) operatorGrid.getAdapter();
            Operator operator = adapter1.getItem(adapter1.selectedIndex);

            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppUtils.encode(operator.getOperator_id()));
            params.put("number", AppUtils.encode(customerNumberInput.getText().toString().trim()));

            // Switched before the send so the reply is read as a recharge status rather than as an
            // operator list.
            pendingRequest = rechargeRequest;
            ApiCall apiCall = new ApiCall(HeavyRefresh.this, HeavyRefresh.this, ApiUrls.HEAVY_REFRESH, params, HeavyRefresh.this, true);
            apiCall.send();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // This method shows nothing for error replies to either request.
        if (!isError) {
            if (pendingRequest.compareTo(operatorsRequest) == 0) {
                // A bare "1" in place of the list means no package is assigned. The grid is then
                // left without an adapter, so Proceed keeps asking for an operator.
                if (result.equals("1")) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(HeavyRefresh.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<>();
                    // Every entry needs operator_id, operator_name and icon. A JSONException stops
                    // parsing at the bad entry but keeps the operators read before it, and the
                    // adapter is built from those.
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            String operatorID = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String image = object.getString("icon");

                            Operator operator = new Operator(operatorID, operatorName, image, null);
                            operators.add(operator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OperatorAdapter adapter = new OperatorAdapter(HeavyRefresh.this, operators);
                    operatorGrid.setAdapter(adapter);
                }
            } else if (pendingRequest.compareTo(rechargeRequest) == 0) {
                try {
                    // Stays empty when the reply carries only a message, so the name row shows
                    // blank.
                    String customerName = "";

                    JSONObject object = new JSONObject(result);
                    String replyStatus = object.getString("status");
                    AlertDialog.Builder builder = new AlertDialog.Builder(HeavyRefresh.this);
                    LayoutInflater inflater = LayoutInflater.from(HeavyRefresh.this);
                    View promptView = inflater.inflate(R.layout.heavy_refresh_dialog, null);
                    TextView tvDescription = promptView.findViewById(R.id.tvDescription);
                    ImageView operatorImage = promptView.findViewById(R.id.ivOperator);
                    TextView tvOperator = promptView.findViewById(R.id.tvOperator);
                    TextView tvCustomerNumber = promptView.findViewById(R.id.tvCustomerNumber);
                    TextView tvCustomerName = promptView.findViewById(R.id.tvCustomerName);
                    ImageView statusImage = promptView.findViewById(R.id.ivStatus);
                    Button buttonOk = promptView.findViewById(R.id.btnOk);

                    // Status "1" means success; any other status is shown with the top-level
                    // message and a red icon.
                    if (replyStatus.equals("1")) {
                        String description;

                        // The response comes in one of three shapes
                        if (object.has("data")){
                            JSONObject dataObj = object.getJSONObject("data");
                            description = dataObj.getString("Message");
                            customerName = dataObj.getString("CustomerName");
                        }else if(object.has("message")){
                            description = object.getString("message");
                        }else{
                            description = object.getString("desc");
                            customerName = object.getString("customerName");
                        }

                        tvDescription.setText(description);
                        tvCustomerName.setText(customerName);
                        statusImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        tvDescription.setText(object.getString("message"));
                        statusImage.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }

                    tvCustomerNumber.setText(customerNumberInput.getText().toString().trim());
                    // Reads the selection as it is when the reply arrives, to fill in the operator
                    // name and icon.
                    OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                    Operator operator = adapter.getItem(adapter.selectedIndex);
                    tvOperator.setText(operator.getOperator_name());
                    AppUtils.loadImage(HeavyRefresh.this, operatorImage, operator.getImage_name());

                    builder.setView(promptView);
                    // Not cancelable, so the dialog closes only through the OK button.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Only a successful refresh closes the screen; after a failure the
                            // user stays on it and can try again.
                            if (replyStatus.equals("1")) {
                                finish();
                            }
                        }
                    });

                    ViewUtils.applyClickEffect(buttonOk);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(HeavyRefresh.this, "Unable to read the recharge status. Please verify it before retrying.");
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Grid adapter that remembers one selected cell; a selectedIndex of -1 means no cell is
     * selected.
     */
    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public int selectedIndex = -1;

        private int layoutId;
        private ArrayList<Operator> operators;
        private Context context;

        public OperatorAdapter(Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_1, operators);
            this.context = context;
            this.layoutId = R.layout.operator_view_1;
            this.operators = operators;
        }

        /**
         * Inflates a new cell on every call without reusing convertView and styles it from
         * selectedIndex. The selected cell gets the primary border and the triangle, and every
         * other cell gets a gray border.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(layoutId, null);

            ImageView operatorImage = view.findViewById(R.id.operator_image);
            TextView operatorNameText = view.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);
            operatorNameText.setText(operator.getOperator_name());
            AppUtils.loadImage(context, operatorImage, operator.getImage_name());

            if (selectedIndex == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping cell 2 while cell 0 is selected sets selectedIndex to 2.
                    // notifyDataSetChanged then redraws every cell, so cell 0 loses its highlight
                    // and cell 2 gains it.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
            ViewUtils.applyClickEffect(view);

            return view;
        }
    }
}
