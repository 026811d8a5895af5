/*
 * Shows one bill-payment transaction as a receipt and turns the drawn receipt layout into a
 * one-page PDF that is then viewed, shared or printed. onCreate fills the views from the
 * serialized "Transaction" extra. A menu item or the print button sets pendingAction and then runs
 * the storage-permission check. That check calls exportReceipt directly, or
 * onRequestPermissionsResult calls it once access is granted. exportReceipt draws receiptLayout
 * into a bitmap, scales it onto a PDF page as wide as the screen, saves it to the shared Documents
 * folder under the app name, and then carries out whatever pendingAction was set just before.
 */
package com.fennotro.recharge;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.core.PrintHelper;
import app.core.ResultCodes;
import app.core.TransactionStatus2;

import com.fennotro.data.Transaction;
import com.fennotro.shreerecharge.R;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.AppUtils;

public class BillPaymentReceipt extends AppCompatActivity {

    public TextView amountView, dateView, operatorNameView, consumerNumberView, serviceView, statusView, transactionIdView, operatorReferenceView, messageView, consumerNameView, billAmountView;
    public ImageView operatorImageView;
    public LinearLayout receiptLayout, consumerNameLayout, serviceChargesLayout;
    /**
     * Starts as the unscaled capture of receiptLayout. exportReceipt then replaces it with the
     * copy scaled to the PDF page size.
     */
    public Bitmap receiptBitmap;
    /**
     * Chooses what exportReceipt does after saving: 1 opens a viewer, 2 opens a share chooser, 3
     * prints. It is never reset, so a later export repeats the last chosen action.
     */
    public int pendingAction = 0;

    public final void exportReceipt() {
        // This capture runs before the try block. receiptLayout must already be measured with a
        // non-zero width and height, so export can only follow layout.
        Bitmap bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        receiptLayout.draw(canvas);

        receiptBitmap = bitmap;

        PdfDocument pdfDocument = null;
        OutputStream fos = null;
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The page is as wide as the screen in pixels, and its height keeps the layout's
            // aspect ratio. For example, a 1080x1620 layout on a 720-pixel-wide screen gives a
            // ratio of 1.5 and a 720x1080 page.
            int pageWidth = metrics.widthPixels;
            Double aspectRatio = (double) receiptLayout.getHeight() / receiptLayout.getWidth();
            int pageHeight = (int) (pageWidth * aspectRatio);
            pdfDocument = new PdfDocument();

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);

            Canvas pageCanvas = page.getCanvas();

            Paint paint = new Paint();
            pageCanvas.drawPaint(paint);

            // Scaling to exactly the page size makes the receipt fill the whole page when it is
            // drawn at 0,0.
            receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, pageWidth, pageHeight, true);
            paint.setColor(Color.BLUE);
            pageCanvas.drawBitmap(receiptBitmap, 0, 0, paint);
            pdfDocument.finishPage(page);

            // The name is built from the text already on screen. For example, consumer "9876" and
            // transaction "TX1" give "9876 (TX1).pdf". Both views must be filled before export.
            String fileName = consumerNumberView.getText().toString().trim() + " (" + transactionIdView.getText().toString().trim() + ")";

            Uri uri;

            // From Android 10 the file goes through MediaStore into Documents/<app name>/ and
            // needs no storage permission. Older versions write straight into the public Documents
            // folder and share the file through a FileProvider URI whose authority is the package
            // name plus ".provider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                Uri pdfUri = MediaStore.Files.getContentUri("external");

                // insert can return null. requireNonNull then throws, the catch below reports it,
                // and nothing is written or opened.
                uri = resolver.insert(pdfUri, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                String pdfDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File file = new File(pdfDirPath);
                if (!file.exists()) {
                    // The result of mkdirs is not checked. If the folder cannot be made,
                    // FileOutputStream throws and the catch below reports the failure.
                    file.mkdirs();
                }
                File filePath = new File(pdfDirPath, fileName + ".pdf");
                fos = new FileOutputStream(filePath);
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", filePath);
            }

            pdfDocument.writeTo(fos);
            Objects.requireNonNull(fos);
            // The stream and document are closed here on success. The finally block closes them
            // again and ignores any exception that second close throws.
            fos.close();
            pdfDocument.close();

            // Any other value, including the initial 0, saves the file and does nothing more.
            if (pendingAction == 1) {
                // Download
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The read grant lets the viewing app open the content or FileProvider URI, which
                // it could not read otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Integer code = ResultCodes.ERROR;
                    AppUtils.showMessage(BillPaymentReceipt.this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (pendingAction == 2) {
                // Share
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("application/pdf");
                intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Sends the PDF URI as EXTRA_STREAM through a system chooser, so the user picks
                // the receiving app.
                startActivity(Intent.createChooser(intentShare, "Share using"));
            } else if(pendingAction == 3) {
                PrintHelper.printUri(this, uri);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            AppUtils.showMessage(BillPaymentReceipt.this, "Unable to create the receipt PDF");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (pdfDocument != null) {
                    pdfDocument.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final void checkStoragePermissionAndExport() {
        // From Android 10 this exports at once, because MediaStore needs no permission. Below that
        // it exports only if WRITE_EXTERNAL_STORAGE is already granted. Otherwise both the
        // rationale branch and the other branch ask for write and read access with request code
        // 1234.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            exportReceipt();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1234);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1234);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1234) {
            // Only the first result, which is WRITE_EXTERNAL_STORAGE, decides. An empty array, as
            // returned for a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportReceipt();
            } else {
                Integer code = ResultCodes.WARNING;
                AppUtils.showMessage(BillPaymentReceipt.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each receipt item sets its action before the permission check, so the export knows what
        // to do afterwards. The superclass result is still returned for every item.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            // Download
            pendingAction = 1;
            checkStoragePermissionAndExport();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            // Share
            pendingAction = 2;
            checkStoragePermissionAndExport();
        } else if(item.getItemId() == R.id.miPrintReceipt) {
            // Print
            pendingAction = 3;
            checkStoragePermissionAndExport();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvDate);
        operatorImageView = findViewById(R.id.ivOperatorImage);
        operatorNameView = findViewById(R.id.tvOperatorName);
        consumerNumberView = findViewById(R.id.tvConsumerNumber);
        serviceView = findViewById(R.id.tvService);
        statusView = findViewById(R.id.tvStatus);
        transactionIdView = findViewById(R.id.tvTransactionID);
        operatorReferenceView = findViewById(R.id.tvOperatorReference);
        messageView = findViewById(R.id.tvMessage);
        receiptLayout = findViewById(R.id.linear_layout);
        consumerNameView = findViewById(R.id.tvConsumerName);
        consumerNameLayout = findViewById(R.id.consumerNameLayout);
        serviceChargesLayout = findViewById(R.id.serviceChargesLayout);
        billAmountView = findViewById(R.id.tvBillAmount);
        TextView serviceChargesview = findViewById(R.id.tvServiceCharges);

        // The service-charges row is hidden unconditionally, so it never shows on this receipt.
        serviceChargesLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // Without this extra, every view keeps the text it has in the layout.
        if (intent.hasExtra("Transaction")) {
            Transaction rechargeTransaction = (Transaction) intent.getSerializableExtra("Transaction");
            dateView.setText(rechargeTransaction.getTransactionDateTime());
            AppUtils.loadImage(BillPaymentReceipt.this, operatorImageView, rechargeTransaction.getOperatorImage());
            operatorNameView.setText(rechargeTransaction.getOperator());
            consumerNumberView.setText(rechargeTransaction.getNumber());
            serviceView.setText(rechargeTransaction.getServiceType());
            transactionIdView.setText(rechargeTransaction.getTransactionID());
            operatorReferenceView.setText(rechargeTransaction.getOperatorReference());
            messageView.setText(rechargeTransaction.getError());
            consumerNameView.setText(rechargeTransaction.getConsumerName());
            // The bill amount and the headline amount both show the same getAmount value.
            billAmountView.setText(rechargeTransaction.getAmount());
            amountView.setText(rechargeTransaction.getAmount());

            // The status string is compared with each enum's toString. A status matching none of
            // the five leaves statusView as it is in the layout.
            if (rechargeTransaction.getStatus().equals(TransactionStatus2.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (rechargeTransaction.getStatus().equals(TransactionStatus2.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (rechargeTransaction.getStatus().equals(TransactionStatus2.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (rechargeTransaction.getStatus().equals(TransactionStatus2.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (rechargeTransaction.getStatus().equals(TransactionStatus2.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // Only an exactly empty consumer name hides the row. Any other text, even spaces,
            // keeps it visible.
            if (rechargeTransaction.getConsumerName().equals("")) {
                consumerNameLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Takes the same print path as the Print menu item.
     */
    public void onPrintClick(View view) {
        pendingAction = 3;
        checkStoragePermissionAndExport();
    }
}
