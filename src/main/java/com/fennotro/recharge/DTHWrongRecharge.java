/*
 * Form for reporting a DTH recharge sent to the wrong number. onCreate sets request to getData and
 * asks for the operator list; onResult checks request to tell that reply from the submit reply, so
 * request must be set before each ApiCall. OperatorAdapter draws the operators in a grid and keeps
 * one selected position. onSubmitClick checks the selection and the three text fields in turn,
 * then posts the operator id, both numbers and the description. When launched with both
 * "operator_id" and "number" extras, the wrong number is filled in and locked, and the matching
 * operator is selected the first time its cell is drawn.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ResponseCode;
import app.core.ViewUtils;


import com.fennotro.data.Operator;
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

public class DTHWrongRecharge extends AppCompatActivity implements ApiResponseListener {

    /**
     * Tags which call the next onResult answers; 0 before any call. The values are boxed Integers,
     * so they are compared by value with compareTo, not by reference.
     */
    public Integer request = 0;
    public final Integer getData = 1;
    public final Integer Submit = 2;

    public GridView gvOperators;
    public EditText txtWrongNumber, txtRightNumber, txtDescription;
    public Button btnSubmit;

    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public Context context;
        public int layoutResId;
        public ArrayList<Operator> operators;
        /**
         * -1 means no operator chosen, and onSubmitClick refuses to submit in that state.
         */
        public int selectedPosition = -1;
        /**
         * Operator id to preselect; it is cleared after its first match so the preselection runs
         * only once.
         */
        public String SelectedOperatorID;

        public OperatorAdapter(Context context, ArrayList<Operator> operators, String SelectedOperatorID) {
            super(context, R.layout.operator_view_1, operators);
            this.context = context;
            this.layoutResId = R.layout.operator_view_1;
            this.operators = operators;
            this.SelectedOperatorID = SelectedOperatorID;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Every cell is inflated anew, so highlighting is always recomputed from
            // selectedPosition.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            ImageView ivOperator = view.findViewById(R.id.operator_image);
            TextView tvOperator = view.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = view.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = view.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);
            tvOperator.setText(operator.getOperator_name());
            AppUtils.loadImage(context, ivOperator, operator.getImage_name());

            // Only the selected cell gets the primary-colour border and the visible triangle;
            // every other cell gets the gray border with the triangle gone.
            if (selectedPosition == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the position and redrawing all cells moves the highlight, so the old
                    // cell loses its border.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);
            // Clearing the id before performClick matters, because the click calls
            // notifyDataSetChanged, which redraws the cells; if the id stayed set, the redraw
            // would match again and click again without end.
            if (SelectedOperatorID.equals(operator.getOperator_id())) {
                SelectedOperatorID = "";
                view.performClick();
            }
            return view;
        }
    }

    /**
     * Checks run in order: operator chosen, wrong number entered, right number entered, the two
     * numbers different, then description. The first failure shows its error and focus, and the
     * later checks are not run.
     */
    public void onSubmitClick(View view) {
        boolean canSubmit = false;
        OperatorAdapter adapter = (OperatorAdapter) gvOperators.getAdapter();
        // Before the operator list arrives the grid has no adapter, which is treated the same as
        // no selection.
        int itemPosition = adapter != null ? adapter.selectedPosition : -1;
        if (itemPosition < 0) {
            AppUtils.showMessage(DTHWrongRecharge.this, getResources().getString(R.string.please_select_operator));
        } else if (InputUtils.textEquals(txtWrongNumber, "")) {
            canSubmit = false;
            txtWrongNumber.setError(getResources().getString(R.string.please_enter_wrong_number));
            txtWrongNumber.requestFocus();
        } else {
            if (InputUtils.textEquals(txtRightNumber, "")) {
                canSubmit = false;
                txtRightNumber.setError(getResources().getString(R.string.please_enter_right_number));
                txtRightNumber.requestFocus();
            } else if (InputUtils.getEditValue(txtWrongNumber).equals(txtRightNumber.getText().toString().trim())) {
                canSubmit = false;
                txtRightNumber.setError(getResources().getString(R.string.incorrect_and_correct_number_cannot_be_same));
                txtRightNumber.requestFocus();
            } else {
                if (InputUtils.textEquals(txtDescription, "")) {
                    canSubmit = false;
                    txtDescription.setError(getResources().getString(R.string.please_enter_description));
                    txtDescription.requestFocus();
                } else {
                    canSubmit = true;
                }
            }
        }

        if (canSubmit) {
            // Uses itemPosition, already checked to be non-negative in the first branch.
            Operator operator = ((OperatorAdapter) gvOperators.getAdapter()).getItem(itemPosition);

            HashMap<String, String> map = new HashMap<>();
            // Only the operator id is passed through AppUtils.encode here; the text fields go
            // through InputUtils.putText under their request keys.
            map.put("operator_id", AppUtils.encode(operator.getOperator_id()));
            InputUtils.putText(txtWrongNumber, map, "incorrect_number");
            InputUtils.putText(txtRightNumber, map, "correct_number");
            InputUtils.putText(txtDescription, map, "description");
            // Set just before sending so that onResult routes the reply to the submit branch.
            request = Submit;
            new ApiCall(DTHWrongRecharge.this, DTHWrongRecharge.this, ApiUrls.dthWrongRechargeSubmit, map, DTHWrongRecharge.this, true).send();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (request.compareTo(getData) == 0) {
                // A reply of exactly "1" means no package is assigned; anything else is parsed as
                // a JSON array of operators.
                if (!(result.equals("1"))) {
                    ArrayList<Operator> arrayList = new ArrayList<>();

                    try {
                        JSONArray jsonArray = new JSONArray(result);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String image_name = object.getString("icon");

                            // Each operator needs operator_id, operator_name and icon; the fourth
                            // constructor argument is passed as null.
                            arrayList.add(new Operator(operator_id, operator_name, image_name,null));
                        }
                    } catch (JSONException e) {
                        // A bad entry stops the loop, and operators parsed before it still reach
                        // the grid.
                        e.printStackTrace();
                    }

                    String SelectedOperatorID = "";
                    Intent intent = getIntent();
                    // Both extras must be present; with only one, nothing is prefilled and no
                    // operator is preselected.
                    if (intent.hasExtra("operator_id") && intent.hasExtra("number")) {
                        SelectedOperatorID = intent.getStringExtra("operator_id");
                        String incorrect_number = intent.getStringExtra("number");
                        txtWrongNumber.setText(incorrect_number);
                        // The field is disabled so that the reported wrong number stays the one
                        // passed in.
                        txtWrongNumber.setEnabled(false);
                    }

                    OperatorAdapter operatorAdapter = new OperatorAdapter(DTHWrongRecharge.this, arrayList, SelectedOperatorID);
                    gvOperators.setAdapter(operatorAdapter);
                } else
                    AppUtils.showMessage(DTHWrongRecharge.this, DTHWrongRecharge.this.getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else if (request.compareTo(Submit) == 0) {
                // Submit replies: SUCCESS confirms and closes the screen, "3" says no recharge to
                // the wrong number was found, and any other value reports failure while keeping
                // the form open.
                if (result.equals(ResponseCode.SUCCESS.toString())) {
                    AppUtils.showMessage(DTHWrongRecharge.this, DTHWrongRecharge.this.getResources().getString(R.string.submitted));
                    finish();
                } else if (result.equals("3")) {
                    AppUtils.showMessage(DTHWrongRecharge.this, DTHWrongRecharge.this.getResources().getString(R.string.recharge_of_incorrect_number_not_found));
                } else
                    AppUtils.showMessage(DTHWrongRecharge.this, DTHWrongRecharge.this.getResources().getString(R.string.failed_to_submit));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        gvOperators = findViewById(R.id.gvOperators);
        txtWrongNumber = findViewById(R.id.txtWrongNumber);
        txtRightNumber = findViewById(R.id.txtRightNumber);
        txtDescription = findViewById(R.id.txtDescription);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Must be set before the operator request so its reply goes to the getData branch.
        request = getData;
        HashMap<String, String> map = new HashMap<>();
        // The operator list request sends no parameters.
        new ApiCall(DTHWrongRecharge.this, DTHWrongRecharge.this, ApiUrls.dthOperators, map, DTHWrongRecharge.this, true).send();

        ViewUtils.applyClickEffect(btnSubmit);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Back press closes the screen before the superclass handles the up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
