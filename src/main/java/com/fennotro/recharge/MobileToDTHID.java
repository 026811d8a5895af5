/*
 * Looks up the DTH customer ID linked to a registered mobile number for a chosen operator.
 * onCreate requests the operator list, and onResult fills a grid through OperatorAdapter, whose
 * tap handler records the selected position. onProceedClick checks that an operator is picked and
 * the number is valid, then posts both to the customer-info endpoint. Both requests report to the
 * same onResult, so requestType is set just before each send to route the reply. The customer
 * reply opens a non-cancelable dialog offering one ID or a radio list of several. The chosen ID is
 * either returned to the caller as a result or passed to DTHActivity, depending on the
 * IsDynamicService extra.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.core.ViewUtils;


import com.fennotro.data.Operator;
import com.fennotro.services.Service;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class MobileToDTHID extends AppCompatActivity implements ApiResponseListener {

    public GridView operatorGrid;
    public EditText mobileNumberInput;
    public Button proceedButton;

    // Tells which request the next response belongs to
    public Integer requestType = 0;
    /**
     * Codes that requestType is compared against. They are boxed Integers, so onResult compares
     * them with compareTo, which tests value rather than object identity.
     */
    public final Integer operatorsRequestType = 1, dthIdRequestType = 2;

    /**
     * Set from the IsDynamicService extra in onCreate. It decides whether a chosen customer ID is
     * handed back through setResult or passed on to DTHActivity.
     */
    public Boolean isDynamicService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_to_d_t_h_i_d);
        getSupportActionBar().setTitle(R.string.mobile_number_to_dth_id);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // Flags an invalid number after every edit and keeps focus on the field. It does not block
        // anything, because onProceedClick validates the number again.
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!InputUtils.isValidMobile(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // Set before the send so the operator-list reply is routed to the grid-building branch of
        // onResult.
        requestType = operatorsRequestType;
        // The operator-list request carries no parameters.
        HashMap<String, String> data = new HashMap<>();
        new ApiCall(MobileToDTHID.this, MobileToDTHID.this, ApiUrls.operatorListUrl, data, MobileToDTHID.this, true).send();

        Intent intent = getIntent();
        // isDynamicService stays false when the extra is absent.
        if(intent.hasExtra("IsDynamicService")) {
            isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
        }

        ViewUtils.applyClickEffect(proceedButton);
    }

    /**
     * Only non-error replies are processed. The branch is chosen by requestType, which holds the
     * value set by the most recent send.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if(requestType.compareTo(operatorsRequestType) == 0) {
                // A bare "1" body is a refusal rather than a list, so the package-not-assigned
                // message is shown and the grid is not filled.
                if (result.equals("1")) {
                    AppUtils.showMessage(MobileToDTHID.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Each element must carry operator_id, operator_name and icon, or
                            // getString throws. The fourth Operator field is left null.
                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorImage = jsonObject.getString("icon");

                            operators.add(new Operator(operatorID, operatorName, operatorImage, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A new adapter starts with selectedPosition -1, so replacing the adapter
                    // clears any earlier selection.
                    OperatorAdapter adapter = new OperatorAdapter(this, operators);
                    operatorGrid.setAdapter(adapter);
                }
            } else if(requestType.compareTo(dthIdRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Only an outer status of "1" leads to a dialog or a message.
                    if (status.equals("1")) {

                        // The details sit in the first element of the message array, and later
                        // elements are not read.
                        jsonObject = jsonObject.getJSONArray("message").getJSONObject(0);

                        String type = jsonObject.getString("status");
                        // An inner status of "0" means the number may map to several IDs. A
                        // Custmerid array then gives a choice list, and without one the desc text
                        // is shown. Any other inner status carries a single Custmerid and
                        // customerName.
                        if(type.equals("0")) {
                            if(jsonObject.has("Custmerid")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Custmerid");

                                AlertDialog.Builder builder = new AlertDialog.Builder(MobileToDTHID.this);
                                View view = LayoutInflater.from(this).inflate(R.layout.multiple_dth_view, null);

                                ImageView operatorImage = view.findViewById(R.id.ivOperator);
                                TextView operatorName = view.findViewById(R.id.tvOperator);
                                AppCompatButton ok = view.findViewById(R.id.btnOk);
                                AppCompatButton proceedButton = view.findViewById(R.id.btnProceed);
                                RadioGroup radioGroup = view.findViewById(R.id.radioGroup);

                                // Reads the operator currently selected in the grid. It is used
                                // for the dialog header and for the extras passed on.
                                OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                                Operator item = adapter.getItem(adapter.selectedPosition);

                                operatorName.setText(item.getOperator_name());
                                AppUtils.loadImage(this, operatorImage, item.getImage_name());

                                // Adds one radio button per returned ID. Each button's view id is
                                // set to its array index, and the first button is pre-checked so a
                                // selection exists from the start.
                                for(int i=0; i<jsonArray.length(); i++) {
                                    RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.dth_number_view, null);

                                    radioButton.setText(jsonArray.getString(i));

                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // setMargins takes raw pixels, so each row gets 10 px above
                                    // and below.
                                    layoutParams.setMargins(0, 10, 0, 10);
                                    radioButton.setLayoutParams(layoutParams);

                                    radioButton.setId(i);
                                    if (i == 0) {
                                        radioButton.setChecked(true);
                                    }
                                    radioGroup.addView(radioButton);
                                }

                                builder.setView(view);
                                // The dialog is not cancelable, so it closes only through its
                                // buttons.
                                builder.setCancelable(false);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                // OK abandons the lookup and closes this screen as well as the
                                // dialog.
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        MobileToDTHID.this.finish();
                                    }
                                });

                                proceedButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        // The ids were set to array indexes above, so looking up
                                        // the checked id within the group finds the chosen button.
                                        int selectedID = radioGroup.getCheckedRadioButtonId();

                                        RadioButton selectedRadioButton = radioGroup.findViewById(selectedID);
                                        String number = selectedRadioButton.getText().toString().trim();

                                        // A JSON null element reads back as the text "null". An
                                        // empty or "null" value leaves the dialog dismissed and
                                        // this screen open.
                                        if (!number.equals("") && !number.equals("null")) {
                                            // In dynamic-service mode the ID is returned to the
                                            // calling screen through setResult. Otherwise
                                            // DTHActivity is started with the same three extras.
                                            // Either way, this screen then finishes.
                                            if(isDynamicService) {
                                                Intent intent = new Intent(MobileToDTHID.this, Service.class);

                                                intent.putExtra("OperatorID", item.getOperator_id());
                                                intent.putExtra("OperatorName", item.getOperator_name());
                                                intent.putExtra("CustomerNumber", number);

                                                setResult(RESULT_OK, intent);
                                            } else {
                                                Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);

                                                intent.putExtra("OperatorID", item.getOperator_id());
                                                intent.putExtra("OperatorName", item.getOperator_name());
                                                intent.putExtra("CustomerNumber", number);

                                                startActivity(intent);
                                            }
                                            MobileToDTHID.this.finish();
                                        }
                                    }
                                });

                                ViewUtils.applyClickEffect(ok, proceedButton);
                            } else {
                                // With no ID list, the server's desc text is shown as the message.
                                String message = jsonObject.getString("desc");
                                AppUtils.showMessage(this, message);
                            }
                        } else {
                            // Single-customer reply: both keys must be present, or getString
                            // throws and the catch shows the retry message.
                            String customerID = jsonObject.getString("Custmerid");
                            String customerName = jsonObject.getString("customerName");

                            AlertDialog.Builder builder = new AlertDialog.Builder(MobileToDTHID.this);
                            View view = LayoutInflater.from(this).inflate(R.layout.mobile_to_dth_id_dialog, null);

                            ImageView operatorImage = view.findViewById(R.id.ivOperator);
                            TextView operatorName = view.findViewById(R.id.tvOperator);
                            TextView operatorNumber = view.findViewById(R.id.tvCustomerNumber);
                            // This view displays customerName.
                            TextView number = view.findViewById(R.id.tvCustomerName);
                            AppCompatButton ok = view.findViewById(R.id.btnOk);
                            AppCompatButton proceedButton = view.findViewById(R.id.btnProceed);

                            OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                            Operator item = adapter.getItem(adapter.selectedPosition);

                            operatorName.setText(item.getOperator_name());
                            AppUtils.loadImage(this, operatorImage, item.getImage_name());

                            operatorNumber.setText(customerID);
                            number.setText(customerName);

                            builder.setView(view);
                            builder.setCancelable(false);
                            final AlertDialog dialog = builder.create();
                            dialog.show();

                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    MobileToDTHID.this.finish();
                                }
                            });

                            // Tapping the displayed customer ID does the same as Proceed. Both
                            // read the ID back from operatorNumber and forward it with the
                            // selected operator.
                            operatorNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Reads back the text set from customerID, so an ID sent as
                                    // JSON null arrives as "null" and is rejected below.
                                    String number = InputUtils.getTextValue(operatorNumber);

                                    if (!number.equals("") && !number.equals("null")) {
                                        if(isDynamicService) {
                                            Intent intent = new Intent(MobileToDTHID.this, Service.class);

                                            intent.putExtra("OperatorID", item.getOperator_id());
                                            intent.putExtra("OperatorName", item.getOperator_name());
                                            intent.putExtra("CustomerNumber", number);

                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);

                                            intent.putExtra("OperatorID", item.getOperator_id());
                                            intent.putExtra("OperatorName", item.getOperator_name());
                                            intent.putExtra("CustomerNumber", number);

                                            startActivity(intent);
                                        }
                                        MobileToDTHID.this.finish();
                                    }
                                }
                            });

                            proceedButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Same path as tapping the ID: the ID is forwarded either as
                                    // an activity result or to DTHActivity, and this screen then
                                    // finishes.
                                    String number = InputUtils.getTextValue(operatorNumber);

                                    if (!number.equals("") && !number.equals("null")) {
                                        if(isDynamicService) {
                                            Intent intent = new Intent(MobileToDTHID.this, Service.class);

                                            intent.putExtra("OperatorID", item.getOperator_id());
                                            intent.putExtra("OperatorName", item.getOperator_name());
                                            intent.putExtra("CustomerNumber", number);

                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);

                                            intent.putExtra("OperatorID", item.getOperator_id());
                                            intent.putExtra("OperatorName", item.getOperator_name());
                                            intent.putExtra("CustomerNumber", number);

                                            startActivity(intent);
                                        }
                                        MobileToDTHID.this.finish();
                                    }
                                }
                            });

                            ViewUtils.applyClickEffect(ok, operatorNumber, proceedButton);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(MobileToDTHID.this, "Unable to fetch customer details. Please try again.");
                }
            }
        }
    }

    /**
     * Grid adapter that tracks one selected operator. selectedPosition is -1 until a cell is
     * tapped, and onProceedClick and onResult read it directly.
     */
    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public Context context;
        public int layoutResID, selectedPosition = -1;
        public ArrayList<Operator> operators;

        public OperatorAdapter(Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_1, operators);

            this.context = context;
            this.layoutResID = R.layout.operator_view_1;
            this.operators = operators;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a new cell on every call rather than reusing convertView, so each cell gets
            // a fresh click listener bound to its position.
            convertView = LayoutInflater.from(context).inflate(layoutResID, null);

            ImageView operatorImage = convertView.findViewById(R.id.operator_image);
            TextView operatorName = convertView.findViewById(R.id.tvOperator);
            RelativeLayout layout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = convertView.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);

            operatorName.setText(operator.getOperator_name());
            AppUtils.loadImage(context, operatorImage, operator.getImage_name());

            // Only the selected cell gets the primary-colored border and the visible triangle. All
            // other cells get a gray border with the triangle removed.
            if(selectedPosition == position) {
                layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the position and redraws every cell so the old highlight is cleared.
                    // Example: tapping position 2 while 0 is selected redraws cell 0 gray and cell
                    // 2 highlighted.
                    selectedPosition = position;
                    OperatorAdapter.this.notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(convertView);
            return convertView;
        }
    }

    /**
     * Validates in order: an operator is chosen, a number is entered, then its length is 10 and it
     * passes isValidMobile. The first failure shows an error and nothing is sent.
     */
    public void onProceedClick(View v) {
        boolean isValid;

        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        int selectedPosition = -1;
        // With no adapter yet, the operator list has not loaded, and this counts as no selection.
        if(adapter != null) selectedPosition = adapter.selectedPosition;

        if(selectedPosition < 0) {
            isValid = false;
            AppUtils.showMessage(MobileToDTHID.this, getResources().getString(R.string.please_select_operator));
        } else {
            if(InputUtils.textEquals(mobileNumberInput, "")) {
                isValid = false;
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
                mobileNumberInput.requestFocus();
            } else {
                // Example: a 9-character entry fails the length check even if isValidMobile
                // accepts it.
                if(InputUtils.getTextLength(mobileNumberInput) == 10 && InputUtils.isValidMobile(mobileNumberInput)) {
                    isValid = true;
                } else {
                    isValid = false;
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        }

        if(isValid) {
            adapter = (OperatorAdapter) operatorGrid.getAdapter();
            Operator item = adapter.getItem(adapter.selectedPosition);

            HashMap<String, String> data = new HashMap<>();

            // The operator ID is passed through AppUtils.encode, and InputUtils.putText adds the
            // typed number under the key number.
            data.put("operator_id", AppUtils.encode(item.getOperator_id()));
            InputUtils.putText(mobileNumberInput, data, "number");

            // Must be set before the send so the reply is parsed as customer details and not as an
            // operator list.
            requestType = dthIdRequestType;
            new ApiCall(MobileToDTHID.this, MobileToDTHID.this, ApiUrls.dthCustomerInfoUrl, data, this, true).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is treated the same as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
