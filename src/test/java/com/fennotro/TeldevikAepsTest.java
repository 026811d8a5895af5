/*
 * Walks the Teldevik AEPS flows from the banking screen against the test backend, then checks the
 * retailer's AEPS balance held by the backend. The withdrawal test checks onboarding status, opens
 * the menu, picks a bank on the bank screen and returns it to the form, then sends a captured
 * fingerprint to reach the receipt. The settlement test adds a beneficiary, is refused while its
 * documents are missing, uploads them through Gallery and pick, and then settles. Gallery gives
 * the picked file's name and type to whoever queries it. pick registers the picture's bytes with
 * the content resolver and returns the picture's URI as the picker's result.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSUploadDocuments;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikSelectBank;
import com.fennotro.shreerecharge.R;

/**
 * Teldevik AEPS from the banking screen: the onboarding check of its menu, a withdrawal with
 * the bank picked from the bank screen, and settlement beneficiaries that are paid only once their
 * documents (picked from the phone's gallery) are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class TeldevikAepsTest extends BackendTestBase {

    @Test
    public void onboardingCheckAndWithdrawal() {
        MoneyTransferAEPSNew banking = AepsTest.banking();
        // The status check is an item in the banking screen's menu, and its answer comes back as a
        // toast.
        shadowOf(banking).clickMenuItem(R.id.miCheckAEPSStatus);
        waitFor(() -> "Your AEPS onboarding is complete.".equals(ShadowToast.getTextOfLatestToast()));

        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.aeps_2)).performClick();
        TeldevikAEPSMenu menu = AllServicesTest.open(TeldevikAEPSMenu.class, nextStarted());
        menu.cashWithdrawalCard.performClick();
        TeldevikAEPSActivity aeps = AllServicesTest.open(TeldevikAEPSActivity.class, nextStarted());
        // Waits for the three banks before opening the bank screen, so its list has rows to pick
        // from.
        waitFor(() -> aeps.banks.size() == 3);
        aeps.bankInput.performClick();
        TeldevikSelectBank select = MobileRechargeTest.open(aeps, TeldevikSelectBank.class);
        // Row index 1 of the bank list is HDFC BANK, as the assertion below shows.
        select.bankList.getAdapter().getView(1, null, select.bankList).performClick();
        // The bank screen's result is handed back to the form by hand under SELECT_BANK_REQUEST.
        MobileRechargeTest.returnResult(aeps, select, TeldevikAEPSActivity.SELECT_BANK_REQUEST);
        assertEquals("HDFC BANK", aeps.bankInput.getText().toString());

        aeps.aadhaarInput.setText("345678901234");
        aeps.mobileInput.setText("9812300002");
        aeps.amountInput.setText("500");
        // The capture's result carries PID_DATA, which goes in with the Aadhaar number, the mobile
        // number and the amount of 500 entered above.
        AepsTest.capture(aeps, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", AepsTest.PID));
        AEPSReceipt receipt = AepsTest.receipt(aeps);
        assertEquals("HDFC BANK", receipt.bank.getText().toString());
        // Reads the retailer's AEPS balance from the backend after the withdrawal.
        assertEquals("3005.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }

    /** The phone's gallery: the name and type of its picture (its bytes are registered with the resolver). */
    public static final class Gallery extends ContentProvider {
        /**
         * The picture's URI; test.gallery is the authority Gallery is set up under in the
         * settlement test.
         */
        static final Uri PICTURE = Uri.parse("content://test.gallery/images/passbook.png");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One row with the display-name and size columns, which a screen can read for the
            // picked file.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // The name is the URI's last segment, so PICTURE yields passbook.png.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), 68});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps a choose-file button and picks the gallery's picture. */
    static void pick(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The picker is taken from the activity's for-result queue, since the choose-file button
        // starts it for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // Compressing an 8×8 bitmap to PNG gives real image bytes for the screen to read.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bytes come from the content resolver's shadow, while the name and type come from
        // Gallery.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(Gallery.PICTURE, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        // Delivers the picker's result with PICTURE as its data, the way a gallery pick would.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Gallery.PICTURE));
    }

    @Test
    public void settlementWaitsForTheBeneficiarysDocuments() {
        MoneyTransferAEPSNew banking = AepsTest.banking();
        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.settlement_2)).performClick();
        // The settlement tile opens a dialog whose bank option leads to the beneficiaries list.
        ShadowDialog.getLatestDialog().findViewById(R.id.bank_layout).performClick();
        TeldevikAEPSBeneficiaries list = AllServicesTest.open(TeldevikAEPSBeneficiaries.class, nextStarted());
        list.addFab.performClick();
        TeldevikAEPSAddBeneficiary add = DmtTest.openForResult(list, TeldevikAEPSAddBeneficiary.class);
        waitFor(() -> add.banks.size() == 3);
        add.beneficiaryNameField.setText("Ramesh Kumar");
        // Chooses ICICI BANK for the bank name field.
        pick(add.bankNameField, "ICICI BANK");
        add.ifscField.setText("ICIC0000789");
        add.accountNumberField.setText("001234567890");
        add.addButton.performClick();
        waitFor(add::isFinishing);
        // The add screen's result is handed back to the list by hand, and the list then reloads.
        MobileRechargeTest.returnResult(list, add, 1234);
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1);

        android.view.View row = list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList);
        // A beneficiary without documents shows the upload button on its row.
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.btnUploadDocuments).getVisibility());
        row.findViewById(R.id.btnSelect).performClick();
        TeldevikAEPSSettlement settlement = AllServicesTest.open(TeldevikAEPSSettlement.class, nextStarted());
        settlement.amountField.setText("700");
        settlement.findViewById(R.id.btnTransfer).performClick();
        // Confirms the transfer and enters the PIN.
        DmtTest.yesAndPin(settlement);
        waitFor(() -> "Upload the beneficiary's documents before settling to it.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused settlement leaves the balance at 2500.00; the paid one later brings it to
        // 1790.00, which is 710.00 less for 700 settled.
        assertEquals("2500.00", backend.retailer("9876543210").profile.optString("aeps_balance"));

        // the PAN card and the passbook from the gallery
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The row built earlier is reused for this click; its upload button still carries its
        // handler.
        row.findViewById(R.id.btnUploadDocuments).performClick();
        TeldevikAEPSUploadDocuments upload = DmtTest.openForResult(list, TeldevikAEPSUploadDocuments.class);
        pick(upload, R.id.btnPanChooseFile);
        upload.uploadButton.performClick();
        // Only the PAN is picked so far, so the upload is refused until the passbook is chosen as
        // well.
        assertEquals(upload.getString(R.string.please_upload_passbook), ShadowToast.getTextOfLatestToast());
        pick(upload, R.id.btnPassbookChooseFile);
        // The file name shown comes from the display-name column of Gallery.query.
        assertEquals("passbook.png", upload.passbookFileNameText.getText().toString());
        upload.uploadButton.performClick();
        waitFor(upload::isFinishing);
        // The upload's request is the newest entry in the backend log.
        assertTrue(backend.log.get(backend.log.size() - 1).startsWith("teldevik_upload: "));
        MobileRechargeTest.returnResult(list, upload, 1234);
        // Builds fresh row views inside the wait, because the earlier row was made before the
        // documents were uploaded.
        waitFor(() -> list.beneficiaryList.getAdapter().getCount() == 1
                && list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnUploadDocuments).getVisibility() == android.view.View.GONE);

        // Selects the beneficiary from a freshly built row that reflects the upload.
        list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnSelect).performClick();
        TeldevikAEPSSettlement paid = AllServicesTest.open(TeldevikAEPSSettlement.class, nextStarted());
        paid.amountField.setText("700");
        paid.findViewById(R.id.btnTransfer).performClick();
        DmtTest.yesAndPin(paid);
        waitFor(paid::isFinishing);
        // With the documents uploaded, the same 700 settlement now goes through and lowers the
        // balance.
        assertEquals("1790.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }
}
