/*
 * Shows a report of the signed-in user's balances and sales totals for a chosen date range, with
 * the user's name, ID, mobile number and photo above it. onCreate fills both date fields with
 * today's date and calls loadSalesReport at once; the search button calls it again with whatever
 * dates are in the fields. loadSalesReport sends the range to the sales-report endpoint, and the
 * reply comes back to onResult, which turns eight amounts into title/value rows for addSummaryRows
 * to lay out in the grid. onRefresh starts PhotoLoadTask, which downloads the photo off the main
 * thread and sets it on the image view.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RefreshListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import app.payment.response.ServerResponseHandler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.shreerecharge.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppConstants;
import app.util.InputUtils;

public class TodaysSalesReport extends AppCompatActivity implements ApiResponseListener, RefreshListener {

    /**
     * Both date fields always hold text in the dd/MM/yyyy form, the same form the pickers write
     * and loadSalesReport reads.
     */
    public EditText fromDate, toDate;
    public Button search;
    public TextView customerName, userID, mobile;

    /**
     * Opens a date picker seeded with the date already in the from field, or with today when the
     * field is empty, and writes the chosen date back to that field.
     */
    public void onFromDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if (!InputUtils.textEquals(fromDate, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                d = InputUtils.handleParseError(e);
            }
            // Only a non-empty field moves the calendar; otherwise it keeps the current date from
            // Calendar.getInstance().
            c.setTime(d);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // monthOfYear is zero-based, hence the +1. Parsing and then formatting pads the parts to
        // two digits, so day 5 of month index 2 becomes "05/03/" and not "5/3/".
        DatePickerDialog dpd = new DatePickerDialog(this, (view1, year1, monthOfYear, dayOfMonth) -> {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1);
            } catch (ParseException e) {
                d = InputUtils.handleParseError(e);
            }
            String date = InputUtils.formatDate("dd/MM/yyyy", d);
            fromDate.setText(date);
        }, year, month, day);

        // The dialog and its picker go to InputUtils.configureDatePicker; the dialog is not shown
        // anywhere else in this method.
        InputUtils.configureDatePicker(dpd.getDatePicker(), dpd);
    }

    public GridLayout grid;
    public ImageView photo;

    /**
     * Same steps as onFromDateClick, but it reads and writes the to field.
     */
    public void onToDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if (!InputUtils.textEquals(toDate, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                d = InputUtils.handleParseError(e);
            }
            c.setTime(d);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(this, (view1, year1, monthOfYear, dayOfMonth) -> {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1);
            } catch (ParseException e) {
                d = InputUtils.handleParseError(e);
            }
            String date = InputUtils.formatDate("dd/MM/yyyy", d);
            toDate.setText(date);
        }, year, month, day);

        InputUtils.configureDatePicker(dpd.getDatePicker(), dpd);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (result.equals("1")) {
                Integer failureCode = ResultCodes.ERROR;
                AppUtils.showMessage(TodaysSalesReport.this, getResources().getString(R.string.failed_to_get_data));
            } else {
                try {
                    // getString throws if any of the eight keys is missing; the outer catch then
                    // prints the trace and the grid keeps its old rows.
                    JSONObject responseObj = new JSONObject(result);

                    String opening_balance = responseObj.getString("opening_balance");
                    String closing_balance = responseObj.getString("closing_balance");
                    String total_recharge = responseObj.getString("total_recharge");
                    String add_bal_ret_money = responseObj.getString("add_balance");
                    String transfer_amt = responseObj.getString("transfer_amt");
                    String refund_amt = responseObj.getString("refund_amt");
                    String commission = responseObj.getString("commission");
                    String surcharge = responseObj.getString("surcharge");

                    // Each amount is parsed on its own, and text that is not a number becomes zero
                    // rather than dropping the whole report. For example "abc" shows as 0.00.
                    BigDecimal openingBalance;
                    try {
                        openingBalance = new BigDecimal(opening_balance);
                    } catch (Exception e) {
                        openingBalance = BigDecimal.ZERO;
                    }

                    BigDecimal closingBalance;
                    try {
                        closingBalance = new BigDecimal(closing_balance);
                    } catch (Exception e) {
                        closingBalance = BigDecimal.ZERO;
                    }

                    BigDecimal totalRecharge;
                    try {
                        totalRecharge = new BigDecimal(total_recharge);
                    } catch (Exception e) {
                        totalRecharge = BigDecimal.ZERO;
                    }

                    BigDecimal addBalance;
                    try {
                        addBalance = new BigDecimal(add_bal_ret_money);
                    } catch (Exception e) {
                        addBalance = BigDecimal.ZERO;
                    }

                    BigDecimal transferAmt;
                    try {
                        transferAmt = new BigDecimal(transfer_amt);
                    } catch (Exception e) {
                        transferAmt = BigDecimal.ZERO;
                    }

                    BigDecimal refundAmt;
                    try {
                        refundAmt = new BigDecimal(refund_amt);
                    } catch (Exception e) {
                        refundAmt = BigDecimal.ZERO;
                    }

                    BigDecimal tdsComm;
                    try {
                        tdsComm = new BigDecimal(commission);
                    } catch (Exception e) {
                        tdsComm = BigDecimal.ZERO;
                    }

                    BigDecimal tdsSur;
                    try {
                        tdsSur = new BigDecimal(surcharge);
                    } catch (Exception e) {
                        tdsSur = BigDecimal.ZERO;
                    }

                    // The order rows are added here is the order the cells fill the grid: opening,
                    // closing, added balance, transfer, recharge, refund, commission, surcharge.
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();

                    HashMap<String, String> hashMap1 = new HashMap<>();
                    hashMap1.put("title", getResources().getString(R.string.opening_balance));
                    // Scale 2 with HALF_UP rounds for display, so "12.345" shows as 12.35 and "7"
                    // as 7.00. toPlainString keeps large or tiny values out of exponent form.
                    hashMap1.put("value", openingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hashMap1);

                    HashMap<String, String> hashMap2 = new HashMap<>();
                    hashMap2.put("title", getResources().getString(R.string.closing_balance));
                    hashMap2.put("value", closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hashMap2);

                    HashMap<String, String> hashMap3 = new HashMap<>();
                    hashMap3.put("title", getResources().getString(R.string.add_balance));
                    hashMap3.put("value", addBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hashMap3);

                    HashMap<String, String> hashMap4 = new HashMap<>();
                    hashMap4.put("title", getResources().getString(R.string.balance_transfer));
                    hashMap4.put("value", transferAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hashMap4);

                    HashMap<String, String> hashMap5 = new HashMap<>();
                    hashMap5.put("title", getResources().getString(R.string.total_recharge));
                    hashMap5.put("value", totalRecharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hashMap5);

                    HashMap<String, String> hashMap6 = new HashMap<>();
                    hashMap6.put("title", getResources().getString(R.string.add_old_refund));
                    hashMap6.put("value", refundAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hashMap6);

                    HashMap<String, String> hashMap7 = new HashMap<>();
                    hashMap7.put("title", getResources().getString(R.string.commission));
                    hashMap7.put("value", tdsComm.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hashMap7);

                    HashMap<String, String> hashMap8 = new HashMap<>();
                    hashMap8.put("title", getResources().getString(R.string.surcharge));
                    hashMap8.put("value", tdsSur.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(hashMap8);

                    addSummaryRows(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onRefresh() {
        if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
            new PhotoLoadTask().execute(new String[]{AppConstants.PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file()});
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_sales_report);

        getSupportActionBar().setTitle(R.string.todays_sales_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        search = findViewById(R.id.btnSearch);
        customerName = findViewById(R.id.tvCustomerName);
        userID = findViewById(R.id.tvUserID);
        mobile = findViewById(R.id.tvMobileNumber);
        grid = findViewById(R.id.grid_layout);
        photo = findViewById(R.id.ivPhoto);

        // Both ends of the range start at today, so the first report covers only the current day.
        fromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        customerName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        userID.setText(AppUtils.currentUser.getId());
        mobile.setText(AppUtils.currentUser.getMobile());

        // The handler gets this activity as context and as its listener, plus Boolean.FALSE and 4,
        // and runs as soon as it is made.
        ServerResponseHandler responseHandler = new ServerResponseHandler(TodaysSalesReport.this, TodaysSalesReport.this, TodaysSalesReport.this, Boolean.FALSE, 4);
        responseHandler.execute();

        ViewUtils.applyClickEffect(fromDate, toDate, search);
        // Loads the report right away so the screen is filled without pressing search.
        loadSalesReport();
    }

    public void onSearchClick(View view) {
        loadSalesReport();
    }

    /**
     * Turns each date field from day/month/year text into year-month-day form, URL-encodes both,
     * and posts them. The reply arrives later in onResult, because this activity is the listener.
     */
    public final void loadSalesReport() {
        HashMap<String, String> data = new HashMap<>();

        String from_date = "", to_date = "";

        // An empty field, or text that fails to parse, leaves the value as an empty string, and
        // that empty value is still sent.
        if (!InputUtils.textEquals(fromDate, "")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!InputUtils.textEquals(toDate, "")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        data.put("from_date", AppUtils.encode(from_date));
        data.put("to_date", AppUtils.encode(to_date));
        ApiCall apiRequest = new ApiCall(TodaysSalesReport.this, TodaysSalesReport.this, ApiUrls.TODAYS_SALES_REPORT, data, TodaysSalesReport.this, true);
        apiRequest.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed closes this screen; the super call only supplies the return value.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Fetches the user's photo off the main thread and then puts it on the image view on the main
     * thread.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] data) {
            // execute received a String[] as its whole argument array, so the cast holds and
            // element 0 is the full URL.
            String url = ((String[]) data)[0];
            // The stream is closed on every path by try-with-resources. Any failure returns null.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public final void onPostExecute(Object data) {
            Bitmap bitmap = (Bitmap) data;
            super.onPostExecute(bitmap);
            // A null bitmap from a failed download clears the image view instead of leaving an old
            // photo.
            photo.setImageBitmap(bitmap);
        }
    }

    /**
     * Rebuilds the grid from the title/value rows, one inflated cell per row, and then sizes the
     * cells to the space the grid ends up with.
     */
    public final void addSummaryRows(ArrayList<HashMap<String, String>> list) {

        // Clears the previous report first so that repeated searches do not stack cells.
        grid.removeAllViews();

        for (HashMap<String, String> item : list) {
            View view = LayoutInflater.from(TodaysSalesReport.this).inflate(R.layout.sales_report_view, null);

            TextView title = view.findViewById(R.id.tvTitle);
            TextView value = view.findViewById(R.id.tvAmount);

            title.setText(item.get("title").toString());
            value.setText(item.get("value").toString());

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            grid.addView(view);
        }

        // once laid out, give every cell an equal share of the grid's size
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Once: the new sizes would lay the grid out again and call this again.
                grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Children are reached in row-major order as row * columns + col. For example, a
                // grid 1000 wide with 2 columns gives itemWidth 500, and each cell is set to 490
                // with 5 on every side, which fills its 500 share.
                int gridWidth = grid.getWidth();
                int gridHeight = grid.getHeight();
                int columns = grid.getColumnCount();
                int rows = grid.getRowCount();
                int itemWidth = gridWidth / columns;
                int itemHeight = gridHeight / rows;
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < columns; col++) {
                        GridLayout.LayoutParams param = (GridLayout.LayoutParams) grid.getChildAt(row * columns + col).getLayoutParams();
                        param.width = itemWidth - 10;
                        param.height = itemHeight - 10;
                        param.setMargins(5, 5, 5, 5);
                        grid.getChildAt(row * columns + col).setLayoutParams(param);
                    }
                }
            }
        });
    }

}
