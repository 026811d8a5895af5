/*
 * Shows a transaction's details from Intent extras and can export that on-screen receipt as a
 * one-page PDF. onCreate fills the text views and hides rows whose values are empty. The menu
 * items and onPrintClick store the wanted action in the action field and go through
 * checkPermissionAndExport. That method calls exportPdf directly, or onRequestPermissionsResult
 * calls it once storage access is granted. exportPdf draws receiptLayout into a bitmap, scales it
 * onto a PDF page and saves it in an app-named folder under Documents. It then opens, shares or
 * prints the saved file depending on action, which carries the user's choice across the
 * asynchronous permission request.
 */
package com.fennotro.money_transfer.aeps;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;


import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Objects;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.AppUtils;
import app.core.PrintHelper;


public class AEPSReceipt extends AppCompatActivity {

    public TextView beneficiaryName, accountNumber, bank, ifscCode, operator, amount, rrn, transactionId, message, totalAmount, date, commission, commissionLabel, status, aadhaarNumber, orderId, accountBalance;
    public LinearLayout receiptLayout, beneNameLayout, ifscLayout, bankLayout, accountNumberLayout, aadhaarLayout, orderIdLayout, accountBalanceLayout;
    /**
     * Holds the captured layout image; exportPdf replaces it with the scaled copy drawn onto the
     * PDF page.
     */
    public Bitmap bitmap;

    /**
     * Stays 0 until a menu item or the print button sets it to 1 (view), 2 (share) or 3 (print).
     * exportPdf reads it after the file is written, and with 0 the file is only saved.
     */
    public int action = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsreceipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryName = findViewById(R.id.tvBeneficiaryName);
        accountNumber = findViewById(R.id.tvAccountNumber);
        bank = findViewById(R.id.tvBank);
        ifscCode = findViewById(R.id.tvIFSCCode);
        operator = findViewById(R.id.tvOperator);
        amount = findViewById(R.id.tvAmount);
        rrn = findViewById(R.id.tvRRN);
        transactionId = findViewById(R.id.tvTransactionID);
        message = findViewById(R.id.tvMessage);
        receiptLayout = findViewById(R.id.linear_layout);
        totalAmount = findViewById(R.id.tvTotalAmount);
        date = findViewById(R.id.tvDate);
        commission = findViewById(R.id.tvCommission);
        commissionLabel = findViewById(R.id.tvCommissionLabel);
        status = findViewById(R.id.tvStatus);
        aadhaarNumber = findViewById(R.id.tvAadhaarNumber);
        orderId = findViewById(R.id.tvOrderID);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        beneNameLayout =findViewById(R.id.bene_name_layout);
        ifscLayout = findViewById(R.id.ifsc_layout);
        bankLayout = findViewById(R.id.bankLayout);
        accountNumberLayout = findViewById(R.id.ac_no_layout);
        LinearLayout commissionLayout = findViewById(R.id.commissionLayout);
        orderIdLayout = findViewById(R.id.order_id_layout);
        accountBalanceLayout = findViewById(R.id.account_balance_layout);
        accountBalance = findViewById(R.id.tvAccountBalance);

        Intent intent = getIntent();
        // All fifteen extras must be present; if any is missing, none of the views are filled and
        // the layout's own defaults remain. AccountBalance is optional and checked separately
        // below.
        if (intent.hasExtra("Amount") && intent.hasExtra("Date") && intent.hasExtra("BeneficiaryName") && intent.hasExtra("AccountNumber") && intent.hasExtra("Bank") && intent.hasExtra("IFSCCode") && intent.hasExtra("Operator") && intent.hasExtra("RRN") && intent.hasExtra("TransactionID") && intent.hasExtra("CommissionLabel") && intent.hasExtra("Commission") && intent.hasExtra("Message") && intent.hasExtra("Status") && intent.hasExtra("AadhaarNumber") && intent.hasExtra("OrderID")) {
            String _amount = intent.getStringExtra("Amount");
            String _date = intent.getStringExtra("Date");
            String _beneficiaryName = intent.getStringExtra("BeneficiaryName");
            String _accountNumber = intent.getStringExtra("AccountNumber");
            String _bank = intent.getStringExtra("Bank");
            String _ifscCode = intent.getStringExtra("IFSCCode");
            String _operator = intent.getStringExtra("Operator");
            String _rrn = intent.getStringExtra("RRN");
            String _txnID = intent.getStringExtra("TransactionID");
            String _commissionLabel = intent.getStringExtra("CommissionLabel");
            String _commission = intent.getStringExtra("Commission");
            String _message = intent.getStringExtra("Message");
            String _status = intent.getStringExtra("Status");
            String _aadhaarNumber = intent.getStringExtra("AadhaarNumber");
            String _orderId = intent.getStringExtra("OrderID");

            // If Amount is not a valid number, the parse throws and the total shows 0.
            BigDecimal enteredAmount = BigDecimal.ZERO;
            try {
                enteredAmount = new BigDecimal(_amount);
            } catch (Exception ignored) {
            }

            amount.setText(_amount);
            // The raw amount is shown as given, and the total in normalized form: "100.50" becomes
            // "100.5" and "100.00" becomes "100". toPlainString avoids the "1E+2" form that
            // stripTrailingZeros alone would give.
            totalAmount.setText(enteredAmount.stripTrailingZeros().toPlainString());
            date.setText(_date);
            beneficiaryName.setText(_beneficiaryName);
            accountNumber.setText(_accountNumber);
            bank.setText(_bank);
            ifscCode.setText(_ifscCode);
            operator.setText(_operator);
            rrn.setText(_rrn);
            transactionId.setText(_txnID);
            commissionLabel.setText(_commissionLabel);
            commission.setText(_commission);
            message.setText(_message);
            status.setText(_status);
            aadhaarNumber.setText(_aadhaarNumber);
            orderId.setText(_orderId);

            // Status is matched against the localized success, failed and pending strings, so it
            // is coloured only when the sender passes exactly those texts; any other value keeps
            // the layout's default colour.
            if (_status.equals(getResources().getString(R.string.success))) {
                status.setTextColor(getResources().getColor(R.color.green));
            } else if (_status.equals(getResources().getString(R.string.failed))) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (_status.equals(getResources().getString(R.string.pending))) {
                status.setTextColor(getResources().getColor(R.color.yellow));
            }

            // Each optional row is hidden when its value is empty or the literal text "null" and
            // shown otherwise, so a receipt without that value shows no blank labelled row.
            if(_aadhaarNumber.equals("") || _aadhaarNumber.equals("null")){
                aadhaarLayout.setVisibility(View.GONE);
            }else{
                aadhaarLayout.setVisibility(View.VISIBLE);
            }

            if(_beneficiaryName.equals("") || _beneficiaryName.equals("null")){
                beneNameLayout.setVisibility(View.GONE);
            }else{
                beneNameLayout.setVisibility(View.VISIBLE);
            }

            if(_ifscCode.equals("") || _ifscCode.equals("null")){
                ifscLayout.setVisibility(View.GONE);
            }else{
                ifscLayout.setVisibility(View.VISIBLE);
            }

            if(_bank.equals("") || _bank.equals("null")){
                bankLayout.setVisibility(View.GONE);
            }else{
                bankLayout.setVisibility(View.VISIBLE);
            }

            if(_accountNumber.equals("") || _accountNumber.equals("null")){
                accountNumberLayout.setVisibility(View.GONE);
            }else{
                accountNumberLayout.setVisibility(View.VISIBLE);
            }

            if(_orderId.equals("") || _orderId.equals("null")){
                orderIdLayout.setVisibility(View.GONE);
            }else{
                orderIdLayout.setVisibility(View.VISIBLE);
            }

            // Unlike the rows above, the balance row depends on whether the extra exists, not on
            // its value, and the shown balance gets the rupee string and a space in front.
            if(intent.hasExtra("AccountBalance")) {
                accountBalanceLayout.setVisibility(View.VISIBLE);
                accountBalance.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("AccountBalance"));
            }else{
                accountBalanceLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each item records its action before exporting, because exportPdf may run later from the
        // permission callback rather than within this call.
        if(item.getItemId() == R.id.miDownloadReceipt){
            action = 1;
            checkPermissionAndExport();
        } else if(item.getItemId() == R.id.miShareReceipt){
            action = 2;
            checkPermissionAndExport();
        } else if(item.getItemId() == R.id.miPrintReceipt){
            action = 3;
            checkPermissionAndExport();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void checkPermissionAndExport() {
        // From Android 10 the file is inserted through MediaStore, which needs no storage
        // permission, so export starts at once. Older versions write to the public Documents
        // directory by path and need WRITE_EXTERNAL_STORAGE first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            exportPdf();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 1234 must match the code checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    public void onPrintClick(View view) {
        action = 3;
        checkPermissionAndExport();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1234) {
            // Only the first result decides, which is the write permission since it is first in
            // the requested array. A denial or an empty result array shows a toast and exports
            // nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportPdf();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    // Renders the receipt layout into a PDF, then views, shares or prints it according to the chosen action.
    public final void exportPdf() {

        LinearLayout RootView = receiptLayout;
        // The bitmap has the layout's current pixel size, and draw copies what the layout shows
        // now, so the receipt must already be laid out on screen.
        android.graphics.Bitmap bitmap=android.graphics.Bitmap.createBitmap(RootView.getWidth(),RootView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas=new android.graphics.Canvas(bitmap);
        RootView.draw(canvas);
        this.bitmap=bitmap;
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int reqWidth = metrics.widthPixels;
            // The page is as wide as the screen and keeps the receipt's aspect ratio. For example,
            // a 500 by 1000 layout on a 1080-pixel-wide screen gives a ratio of 2.0 and a 1080 by
            // 2160 page; the int cast drops any fraction.
            final double RATIO = (double) receiptLayout.getHeight()/(double) receiptLayout.getWidth();
            int reqHeight = (int) (RATIO * reqWidth);

            PdfDocument pdfDocument = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(reqWidth, reqHeight, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);

            android.graphics.Canvas c = page.getCanvas();
            android.graphics.Paint p = new android.graphics.Paint();

            // drawPaint fills the whole page first; the scaled bitmap then covers the page edge to
            // edge, so the fill shows only through transparent pixels.
            c.drawPaint(p);
            // Scaled to the exact page size so the image fills the page, with filtering for
            // smoother resizing.
            this.bitmap = android.graphics.Bitmap.createScaledBitmap(this.bitmap, reqWidth,reqHeight, true);

            p.setColor(Color.BLUE);
            c.drawBitmap(this.bitmap, 0, 0, p);
            pdfDocument.finishPage(page);

            // The transaction ID text names the file, so exporting the same receipt again reuses
            // the name; on the path-based branch FileOutputStream overwrites the existing file.
            String fileName = transactionId.getText().toString().trim();
            OutputStream fos;
            Uri uri;

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                ContentResolver resolver = getContentResolver();
                // The returned content URI is used both for writing and for the view, share and
                // print steps. requireNonNull turns a failed insert into an exception handled by
                // the catch below.
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
            }else{
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(path, fileName + ".pdf");
                fos = new FileOutputStream(file);
                // The Intents below need a content URI rather than a file path. The authority must
                // match a FileProvider declared for this package, or getUriForFile throws.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            }
            // The stream is closed before any viewer, share target or print job reads the file, so
            // they all get the complete PDF.
            pdfDocument.writeTo(fos);
            Objects.requireNonNull(fos).close();
            pdfDocument.close();
            if(action == 1){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The receiving app gets read access to this content URI only through this flag.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try{
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    AppUtils.showToast(AEPSReceipt.this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if(action == 2){
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lists apps that accept a PDF stream; any exception here lands in the
                // outer catch.
                startActivity(Intent.createChooser(intent, "Share using"));
            } else if(action == 3){
                // Printing uses the saved file's URI, so what is printed is the PDF, not the live
                // layout.
                PrintHelper.printUri(this, uri);
            }
        }catch (Exception e){
            // Any failure while building, saving or handing off the file ends here with a generic
            // toast.
            e.printStackTrace();
            AppUtils.showToast(AEPSReceipt.this, "Unable to save receipt");
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
