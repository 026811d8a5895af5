/*
 * Lets the user edit one member's profile and KYC documents, with the form split over three tabs
 * and a five-step indicator. onCreate builds the views and sends the package-list request. Its
 * response fills packageList and then requests the member's details, which fill every field. The
 * shared requestMode field tells onResult which of these responses, or of the later pincode
 * lookups, has arrived, so only one such request may be pending at a time. Document images are
 * chosen by camera or gallery, cropped, and placed in the slot named by uploadTarget.
 * onUpdateClick validates the form and queues the update request on the Volley queue.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.OrderCode;
import app.core.ResponseCode;
import app.core.SessionHelper;
import app.core.ViewUtils;
import com.android.volley.RequestQueue;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.profile.CameraActivity;
import com.fennotro.profile.PhotoCameraActivity;
import com.fennotro.shreerecharge.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.util.InputUtils;
import com.android.volley.DefaultRetryPolicy;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * The activity is passed as the listener to every ApiCall it starts, so all package, member-detail
 * and pincode responses arrive in onResult and are told apart only by requestMode.
 */
public class EditMember extends AppCompatActivity implements ApiResponseListener {

    /**
     * Stays empty when the starting intent has no "Details" extra. It is sent, after
     * AppUtils.encode, as the downline_customer parameter of the member-details request.
     */
    public String customerId = "";

    /**
     * The five icons, four dividers, five labels and five layouts form the step indicator. setStep
     * resets them all to gray and hidden, then colours the current step and the ones before it.
     */
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepDivider1, stepDivider2, stepDivider3, stepDivider4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    public Button previousButton, nextButton, updateButton;
    /**
     * pageNumber's text is the only record of the current step: onPreviousClick and onNextClick
     * parse it back to an int. packageIdView holds the chosen package id, and onUpdateClick treats
     * the text "0" as no package chosen.
     */
    public TextView pageNumber, packageIdView;

    public TabHost tabHost;
    public TextInputEditText firstName, lastName, mobile, email, rechargeWalletLock, fundRequestLock, moneyTransferWalletLock, businessName, gstNumber, birthDate, address, pincode, city, taluka, district, state, selectPackage, accountType;
    /**
     * Shown only when the member-details response has dmt_activated equal to "1", and hidden for
     * any other value.
     */
    public TextInputLayout moneyTransferLayout;

    // Identifies which request the next onResult call belongs to
    public Integer requestMode = 0;
    /**
     * These values are compared with compareTo, so matching goes by numeric value and not by
     * Integer object identity.
     */
    public final Integer
            MODE_PINCODE = 3,
            MODE_PACKAGES = 2,
            MODE_MEMBER_DETAILS = 4;

    /**
     * Becomes true only after the member-details response has filled the form. Until then the
     * pincode watcher sends no lookup, so the server's own pincode, set while this is still false,
     * does not overwrite the server's taluka, district and state.
     */
    public Boolean detailsLoaded = false;

    /**
     * Rebuilt from each package-list response. The member's current package is appended when
     * missing, and the list backs the package selection dialog.
     */
    public ArrayList<PackageItem> packageList = new ArrayList<>();

    /**
     * The two request codes let onRequestPermissionsResult decide what to resume on a grant:
     * opening the camera for the first, the gallery picker for the second.
     */
    private static final int REQUEST_PERMISSIONS = 6874, REQUEST_PERMISSIONS_CROP = 7844;

    /**
     * Holds the localized label string of the document slot being filled. openCamera and
     * onActivityResult compare it against the same resource strings to pick the target view, and
     * it is reset to "" after a crop result.
     */
    public String uploadTarget = "";
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage;
    /**
     * All four are set together when the KYC status locks the documents, at the same time as the
     * related inputs and image views are disabled.
     */
    public Boolean aadhaarLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false;
    public TextInputEditText aadhaarNumber, panNumber;

    /**
     * Builds the tabs, binds all views, attaches the listeners and filters, and starts the
     * package-list request that leads to loading the member.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member);

        getSupportActionBar().setTitle(R.string.edit_member);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost is not hosted by a TabActivity. The tabs
        // are added in the order Personal, Address, KYC, so onUpdateClick's tab indices 0, 1 and 2
        // refer to them in that order.
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.address));
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tabSpec);

        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobile = findViewById(R.id.txtMobileNumber);
        email = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        updateButton = findViewById(R.id.btnUpdate);
        selectPackage = findViewById(R.id.txtSelectPackage);
        accountType = findViewById(R.id.txtAccountType);
        packageIdView = findViewById(R.id.tvPackageID);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        rechargeWalletLock = findViewById(R.id.txtRechargeWalletLock);
        fundRequestLock = findViewById(R.id.txtFundRequestLock);
        moneyTransferWalletLock = findViewById(R.id.txtMoneyTransferWalletLock);
        moneyTransferLayout = findViewById(R.id.txtIpMoneyTransfer);

        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);

        pageNumber = findViewById(R.id.tvPageNumber);

        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);

        stepDivider1 = findViewById(R.id.view1);
        stepDivider2 = findViewById(R.id.view2);
        stepDivider3 = findViewById(R.id.view3);
        stepDivider4 = findViewById(R.id.view4);

        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);

        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);

        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        aadhaarNumber = findViewById(R.id.txtAadharNumber);
        panNumber = findViewById(R.id.txtPANNumber);
        // setFilters replaces any filters from the layout. The PAN field is upper-cased as typed
        // and held to at most 10 characters, which onNextClick then checks with
        // AppUtils.isValidPan.
        panNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});

        Intent intent = getIntent();
        // Only the member id is taken from the passed FundTransfer.Member. Every other field comes from the
        // server response.
        if (intent.hasExtra("Details")) {
            FundTransfer.Member m = (FundTransfer.Member) intent.getSerializableExtra("Details");
            customerId = m.getID();
        }

        // Looks up taluka, district and state from the server each time an edit leaves the pincode
        // at exactly six characters.
        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skips lookups until the member details are loaded, so filling the pincode from
                // the server response does not fire a request of its own.
                if (detailsLoaded) {
                    // Fires only at length 6. For example, typing five digits does nothing and the
                    // sixth sends a request. Any later edit that again leaves six characters sends
                    // another request.
                    if(InputUtils.getTextLength(pincode) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        InputUtils.putText(pincode, params, "pincode");
                        // requestMode is set before send so that onResult routes the response to
                        // the pincode branch. A lookup started while the package or details
                        // request is still pending would redirect that request's response.
                        requestMode = MODE_PINCODE;
                        ApiCall apiCall = new ApiCall(EditMember.this, EditMember.this, ApiUrls.PINCODE_DETAILS, params, EditMember.this, true);
                        apiCall.send();
                    }
                }
            }
        });

        // The package list is fetched first. The member-details request is sent from onResult only
        // after the list arrives, so the details branch can check the member's package against a
        // filled list.
        requestMode = MODE_PACKAGES;
        HashMap<String, String> params = new HashMap<>();
        ApiCall apiCall = new ApiCall(EditMember.this, EditMember.this, ApiUrls.PACKAGE_LIST, params, EditMember.this, true);
        apiCall.send();

        // The dialog's adapter is built on each tap from the current packageList. It shows each
        // item's toString, which is the package name. The item listener is attached after show,
        // and a failure in show is caught and only logged.
        selectPackage.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
            builder.setTitle(R.string.select_package);

            ListView listView = new ListView(EditMember.this);
            ArrayAdapter<PackageItem> arrayAdapter;
            arrayAdapter = new ArrayAdapter<>(EditMember.this, android.R.layout.simple_list_item_1, packageList);
            listView.setAdapter(arrayAdapter);
            builder.setView(listView);

            final AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            listView.setOnItemClickListener(new EditMemberItemClickListener(EditMember.this, listView, dialog));
        });

        // The picker opens on today's date when the field is empty. Otherwise it opens on the date
        // parsed as dd/MM/yyyy: for example "05/03/1990" gives year 1990, month 2, since Calendar
        // months count from zero, and day 5.
        birthDate.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();

            if (!InputUtils.textEquals(birthDate, "")) {
                Date date;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    date = sdf.parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    // On a parse failure the date used comes from InputUtils.handleParseError, and
                    // c.setTime then receives that value.
                    date = InputUtils.handleParseError(e);
                }

                c.setTime(date);
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The chosen date goes to EditMemberDateListener. No show() call is made here; the
            // dialog and its picker are handed to InputUtils.configureDatePicker.
            DatePickerDialog datePickerDialog = new DatePickerDialog(EditMember.this, new EditMemberDateListener(EditMember.this), year, month, day);
            InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        ViewUtils.applyClickEffect(updateButton, selectPackage, birthDate, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // The form always starts on step 1, whatever step was shown before.
        setStep(1);

        // These setFilters calls replace any filters from the layout, so the listed fields take
        // only upper-case text as it is typed.
        businessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        address.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        city.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        taluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        district.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        state.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    }

    /**
     * Resets every indicator to gray, hides all five step layouts, and disables both buttons. Only
     * then does it apply the state for the given step, so each call fully replaces the previous
     * step's look. For example, step 3 shows icons 1 and 2 as check circles, icon 3 as a filled
     * radio, dividers 1 and 2 coloured, layout 3 visible, and both buttons enabled. A value
     * outside 1 to 5 leaves everything reset with both buttons disabled.
     */
    public final void setStep(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepDivider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepDivider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepDivider4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // The step is written as text here, and the click handlers later read this text back as
        // their only source for the current step.
        pageNumber.setText(String.valueOf(step));

        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the next button reads as update, and onNextClick at step 5 submits
            // instead of advancing.
            nextButton.setText(R.string.update);
            stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Text that does not parse leaves step at 0. Step 1 stays at 1, so previous never goes below
     * the first step; any other value moves back one, for example 4 goes to 3.
     */
    public void onPreviousClick(View view) {
        int step = 0;
        try {
            step = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception ignored) { }

        if (step != 1) step -= 1;

        setStep(step);
    }

    /**
     * Validates the current step before advancing one step. Step 1 needs a 12-character Aadhaar
     * number and step 3 a valid PAN, while steps 2 and 4 advance with no check. Step 5 submits
     * instead of advancing, and any other value, including a failed parse, changes nothing.
     */
    public void onNextClick(View view) {
        int step = 0;
        try {
            step = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception ignored) { }

        if (step == 1) {
            Boolean ok = true;
            // An empty Aadhaar number and a wrong length give different toasts. For example, 11
            // digits shows the invalid-number message and the step stays at 1.
            if(InputUtils.textEquals(aadhaarNumber, "")) {
                ok = false;
                AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_aadhar_number));
            }
            else if(InputUtils.getTextLength(aadhaarNumber) != 12) {
                ok = false;
                AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }

            if (!ok) return;

        } else if (step == 2) { }
        else if (step == 3) {
            Boolean ok = true;
            if(InputUtils.textEquals(panNumber, "")) {
                ok = false;
                AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_pan_number));
            }
            else if(!AppUtils.isValidPan(panNumber.getText().toString().trim())) {
                ok = false;
                AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_valid_pan_number));
            }

            if (!ok) return;
        } else if (step == 4) { }
        else if (step == 5) {
            // Triggers the click handler attached to updateButton, so the last step submits the
            // same way as pressing update, and returns before the step would rise to 6.
            updateButton.performClick();
            return;
        } else {
            return;
        }

        step += 1;

        setStep(step);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure. It marks that field with an
     * error or shows a toast, switches to the tab that holds it, and focuses it. The request is
     * built and queued only when every check passes.
     */
    public void onUpdateClick(View view) {
        Boolean ok = true;
        String gst = InputUtils.getInputValue(gstNumber);

        // GST is optional: it passes when empty, or when it is exactly 15 characters and
        // AppUtils.isValidGst accepts it. A 14-character value fails here before any other field
        // is checked.
        if (gst.equals("") || (gst.length() == 15 && AppUtils.isValidGst(gst))) {
            if (InputUtils.textEquals(firstName, "")) {
                ok = false;
                firstName.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(0);
                firstName.requestFocus();
            } else if (InputUtils.textEquals(lastName, "")) {
                ok = false;
                lastName.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                lastName.requestFocus();
            } else if (InputUtils.textEquals(packageIdView, "0")) {
                ok = false;
                AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_select_package));
                tabHost.setCurrentTab(0);
            } else if (InputUtils.textEquals(birthDate, "")) {
                ok = false;
                AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_birth_date));
                tabHost.setCurrentTab(0);
            } else if (InputUtils.textEquals(address, "")) {
                ok = false;
                address.setError(getResources().getString(R.string.please_enter_address));
                tabHost.setCurrentTab(1);
                address.requestFocus();
            } else if (InputUtils.textEquals(pincode, "")) {
                ok = false;
                pincode.setError(getResources().getString(R.string.please_enter_pincode));
                tabHost.setCurrentTab(1);
                pincode.requestFocus();
            } else if (InputUtils.textEquals(pincode, "") || InputUtils.getTextLength(pincode) == 6) {
                if (InputUtils.textEquals(city, "")) {
                    ok = false;
                    city.setError(getResources().getString(R.string.please_enter_village));
                    tabHost.setCurrentTab(1);
                    city.requestFocus();
                } else if (InputUtils.textEquals(taluka, "")) {
                    ok = false;
                    taluka.setError(getResources().getString(R.string.please_enter_taluka));
                    tabHost.setCurrentTab(1);
                    taluka.requestFocus();
                } else if (InputUtils.textEquals(district, "")) {
                    ok = false;
                    district.setError(getResources().getString(R.string.please_enter_district));
                    tabHost.setCurrentTab(1);
                    district.requestFocus();
                } else if (InputUtils.textEquals(state, "")) {
                    ok = false;
                    state.setError(getResources().getString(R.string.please_enter_state));
                    tabHost.setCurrentTab(1);
                    state.requestFocus();
                }
            } else {
                ok = false;
                pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                tabHost.setCurrentTab(1);
                pincode.requestFocus();
            }
        } else {
            ok = false;
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
            tabHost.setCurrentTab(0);
        }

        if(ok) {
            // Creating the holder immediately shows a non-cancelable progress dialog. The same
            // holder goes to the request and both of its listeners, which can close the dialog
            // through dismissDialog.
            ProgressDialogHolder updateDialog = new ProgressDialogHolder();
            Request memberUpdateRequest = new MemberUpdateRequest(updateDialog, ApiUrls.UPDATE_MEMBER, new MemberUpdateResponseListener(updateDialog), new MemberUpdateErrorListener(updateDialog));
            RequestQueue requestQueue = SessionHelper.getInstance(getApplicationContext()).getRequestQueue();
            // DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
            // multiplier. Here that means one attempt with a 60-second timeout and no retries.
            memberUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            requestQueue.add(memberUpdateRequest);
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestMode.compareTo(MODE_PINCODE) == 0) {
                // A result equal to the NOT_FOUND code text means an unknown pincode and only
                // shows a toast. The fields fill only from a JSON response, and only taluka,
                // district and state; the village field is left as typed.
                if (result.equals(ResponseCode.NOT_FOUND.toString())) {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        taluka.setText(jsonObject.getString("taluka"));
                        district.setText(jsonObject.getString("district"));
                        state.setText(jsonObject.getString("state"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(MODE_PACKAGES) == 0) {
                // A fresh list replaces the old one. If parsing fails partway through, the items
                // parsed so far are kept and the error is only logged.
                packageList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String packageId = obj.getString("package_id");
                        String packageName = obj.getString("package_name");
                        packageList.add(new PackageItem(packageId, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The details request is sent even when the package response failed to parse, so
                // the member still loads with whatever package list was built.
                requestMode = MODE_MEMBER_DETAILS;
                HashMap<String, String> params = new HashMap<>();
                params.put("downline_customer", AppUtils.encode(customerId));
                ApiCall apiCall = new ApiCall(EditMember.this, EditMember.this, ApiUrls.MEMBER_DETAILS, params, EditMember.this, true);
                apiCall.send();
            } else if (requestMode.compareTo(MODE_MEMBER_DETAILS) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Every key is read with getString, so one missing key throws to the outer
                    // catch. That leaves the remaining fields unfilled and detailsLoaded false,
                    // which keeps pincode lookups off.
                    String customer_type = jsonObject.getString("customer_type");
                    String package_id = jsonObject.getString("package_id");
                    String package_name = jsonObject.getString("package_name");
                    String business_name = jsonObject.getString("business_name");
                    String gst_number = jsonObject.getString("gst_number");
                    String first_name = jsonObject.getString("first_name");
                    String last_name = jsonObject.getString("last_name");
                    String date_of_birth = jsonObject.getString("date_of_birth");
                    String mobile_ = jsonObject.getString("mobile");
                    String email_ = jsonObject.getString("email");
                    String recharge_wallet_lock = jsonObject.getString("recharge_wallet_lock");
                    String fund_request_lock = jsonObject.getString("fund_request_lock");
                    String money_transfer_wallet_lock = jsonObject.getString("money_transfer_wallet_lock");
                    String address_ = jsonObject.getString("address");
                    String pincode_ = jsonObject.getString("pincode");
                    String city_ = jsonObject.getString("village");
                    String district_ = jsonObject.getString("district");
                    String taluka_ = jsonObject.getString("taluka");
                    String state_ = jsonObject.getString("state");
                    String kycStatus = jsonObject.getString("kyc_status");
                    String aadhaarPath = jsonObject.getString("aadhaar_file");
                    String panPath = jsonObject.getString("pan_file");
                    String photoPath = jsonObject.getString("photo_file");
                    String aadhaarBackPath = jsonObject.getString("aadhaar_back_file");
                    String dmt = jsonObject.getString("dmt_activated");
                    String aadhaarNo = jsonObject.getString("aadhaar_number");
                    String panNum = jsonObject.getString("pan_number");

                    if (dmt.equals("1")) {
                        moneyTransferLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        moneyTransferLayout.setVisibility(View.GONE);
                    }

                    // Adds the member's current package when the list lacks it, so the selection
                    // dialog can still show it. For example, a list with ids 1 and 2 and a member
                    // on package 5 gains a third item for 5.
                    Boolean packageFound = false;
                    for (int i = 0; i < packageList.size(); i++) {
                        if (packageList.get(i).packageId.equals(package_id)) {
                            packageFound = true;
                            break;
                        }
                    }

                    if (!packageFound) {
                        PackageItem p = new PackageItem(package_id, package_name);
                        packageList.add(p);
                    }

                    packageIdView.setText(package_id);
                    selectPackage.setText(package_name);
                    businessName.setText(business_name);
                    gstNumber.setText(gst_number);
                    firstName.setText(first_name);
                    lastName.setText(last_name);
                    mobile.setText(mobile_);
                    email.setText(email_);
                    rechargeWalletLock.setText(recharge_wallet_lock);
                    fundRequestLock.setText(fund_request_lock);
                    moneyTransferWalletLock.setText(money_transfer_wallet_lock);
                    address.setText(address_);
                    // This setText runs the pincode watcher, but detailsLoaded is still false
                    // here, so no lookup is sent.
                    pincode.setText(pincode_);
                    city.setText(city_);
                    district.setText(district_);
                    taluka.setText(taluka_);
                    state.setText(state_);
                    aadhaarNumber.setText(aadhaarNo);
                    panNumber.setText(panNum);

                    // A non-numeric customer_type logs the error and leaves 0. Any value outside 1
                    // to 7 matches no case and leaves the account type empty.
                    int customerType = 0;
                    try {
                        customerType = Integer.parseInt(customer_type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String memberRole = "";
                    switch (customerType) {
                        case 1:
                            memberRole = getResources().getString(R.string.master_admin);
                            break;
                        case 2:
                            memberRole = getResources().getString(R.string.white_label);
                            break;
                        case 3:
                            memberRole = getResources().getString(R.string.master_distributor);
                            break;
                        case 4:
                            memberRole = getResources().getString(R.string.distributor);
                            break;
                        case 5:
                            memberRole = getResources().getString(R.string.retailer);
                            break;
                        case 6:
                            memberRole = getResources().getString(R.string.customer);
                            break;
                        case 7:
                            memberRole = getResources().getString(R.string.api_user);
                            break;
                    }

                    accountType.setText(memberRole);

                    // Converts the server's yyyy-MM-dd form to the dd/MM/yyyy form that the birth
                    // date picker parses. For example, "1990-03-05" becomes "05/03/1990". If
                    // parsing fails the field keeps its earlier text.
                    try {
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sd.parse(date_of_birth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        birthDate.setText(sdf.format(date));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Set only after every field above is filled, which turns on pincode lookups
                    // for the user's own edits.
                    detailsLoaded = true;
                    // In this KYC state the document fields can no longer be changed
                    if(kycStatus.equals(OrderCode.ORDER_TWO.toString())) {
                        aadhaarLocked = true;
                        aadhaarNumber.setEnabled(false);
                        aadhaarLayout.setVisibility(View.GONE);
                        aadhaarImage.setEnabled(false);

                        aadhaarBackLocked = true;
                        aadhaarNumber.setEnabled(false);
                        aadhaarBackLayout.setVisibility(View.GONE);
                        aadhaarBackImage.setEnabled(false);

                        panLocked = true;
                        panNumber.setEnabled(false);
                        panLayout.setVisibility(View.GONE);
                        panImage.setEnabled(false);

                        photoLocked = true;
                        photoLayout.setVisibility(View.GONE);
                        photoImage.setEnabled(false);
                    }

                    // For each document with a stored path, the upload prompt is hidden and the
                    // image is fetched from DOCUMENT_BASE_URL joined with that path. The fetch
                    // runs on its own background task, so the four downloads do not hold up the
                    // form.
                    if(!aadhaarPath.equals("")) {
                        aadhaarLayout.setVisibility(View.GONE);
                        new EditMember.AadhaarLoadTask().execute(AppConstants.DOCUMENT_BASE_URL + aadhaarPath);
                    }
                    if(!aadhaarBackPath.trim().equals("")) {
                        aadhaarBackLayout.setVisibility(View.GONE);
                        new EditMember.AadhaarBackLoadTask().execute(AppConstants.DOCUMENT_BASE_URL + aadhaarBackPath);
                    }
                    if(!panPath.trim().equals("")) {
                        panLayout.setVisibility(View.GONE);
                        new EditMember.PanLoadTask().execute(AppConstants.DOCUMENT_BASE_URL + panPath);
                    }
                    if(!photoPath.equals("")) {
                        photoLayout.setVisibility(View.GONE);
                        new EditMember.PhotoLoadTask().execute(AppConstants.DOCUMENT_BASE_URL + photoPath);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * toString returns the name, which is the text ArrayAdapter shows in the package selection
     * dialog. The id is kept for matching against the member's package_id.
     */
    public final class PackageItem {
        public String packageId, packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @Override
        public final String toString() {
            return packageName;
        }
    }

    /**
     * Its constructor creates and shows a non-cancelable progress dialog on a transparent window
     * background. The dialog field is always null when the null check runs, so every holder makes
     * its own dialog.
     */
    public final class ProgressDialogHolder {
        public Dialog dialog;
        /** The screen this dialog belongs to; the member update request and its listeners read the form through it. */
        public final EditMember editMember = EditMember.this;

        public ProgressDialogHolder() {
            if (dialog == null) {
                dialog = new Dialog(EditMember.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Does nothing when the dialog is missing or already hidden. A failing dismiss is caught
         * and only logged, so calling this twice or after the window is gone does not throw.
         */
        public static void dismissDialog(ProgressDialogHolder progressDialogHolder) {
            if (progressDialogHolder.dialog != null && progressDialogHolder.dialog.isShowing()) {
                try {
                    progressDialogHolder.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads an image URL through FirebasePerfUrlConnection.openStream and decodes it off the
     * main thread. Any failure yields a null bitmap. onPostExecute runs on the main thread and
     * changes panImage only for a non-null bitmap, so a failed download leaves the current image
     * in place.
     */
    public final class PanLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String imageUrl = (String) objects[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageUrl))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) panImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Works like PanLoadTask, placing the decoded bitmap in aadhaarImage. A download or decode
     * failure leaves the current image unchanged.
     */
    public final class AadhaarLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String imageUrl = (String) objects[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageUrl))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) aadhaarImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Works like PanLoadTask, placing the decoded bitmap in aadhaarBackImage. A download or decode
     * failure leaves the current image unchanged.
     */
    public final class AadhaarBackLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String imageUrl = (String) objects[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageUrl))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) aadhaarBackImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Works like PanLoadTask, placing the decoded bitmap in photoImage. A download or decode
     * failure leaves the current image unchanged.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String imageUrl = (String) objects[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageUrl))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) photoImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Each of the four upload handlers records its slot's label in uploadTarget before opening the
     * source dialog. The later camera and crop steps use that label to choose the title, the
     * aspect ratio and the target view.
     */
    public void onAadhaarUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showUploadSourceDialog();
    }

    public void onAadhaarBackUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showUploadSourceDialog();
    }

    public void onPANUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showUploadSourceDialog();
    }

    public void onPhotoUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        showUploadSourceDialog();
    }

    /**
     * Offers camera or gallery for the slot in uploadTarget. Each choice first checks its
     * permission. When granted it continues at once; otherwise it asks for the permission, and
     * onRequestPermissionsResult resumes the same action on a grant.
     */
    public final void showUploadSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        LayoutInflater inflater = LayoutInflater.from(EditMember.this);
        View view = inflater.inflate(R.layout.photo_menu, null);

        TextView takePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView selectImage = view.findViewById(R.id.tvSelectImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        takePhoto.setOnClickListener(v -> {
            dialog.dismiss();
            // Both rationale branches send the same request. Code REQUEST_PERMISSIONS makes a
            // later grant call openCamera.
            if (ContextCompat.checkSelfPermission(EditMember.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (EditMember.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
                } else {
                    ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
                }
            } else {
                openCamera();
            }
        });

        selectImage.setOnClickListener(v -> {
            dialog.dismiss();
            String permission;
            // Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES for gallery access, and
            // earlier versions use READ_EXTERNAL_STORAGE. A grant under REQUEST_PERMISSIONS_CROP
            // opens the picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            if (ContextCompat.checkSelfPermission(EditMember.this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (EditMember.this.shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(EditMember.this, new String[]{permission}, REQUEST_PERMISSIONS_CROP);
                } else {
                    ActivityCompat.requestPermissions(EditMember.this, new String[]{permission}, REQUEST_PERMISSIONS_CROP);
                }
            } else {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 100 marks a gallery pick, which onActivityResult sends on to
                // cropping.
                startActivityForResult(pickPhoto, 100);
            }
        });

        ViewUtils.applyClickEffect(takePhoto, selectImage);
    }

    /**
     * Passwort-style selection of camera screen: the photo slot uses PhotoCameraActivity and each
     * other slot uses CameraActivity. Title, message and sample drawable come from the slot label
     * in uploadTarget. If the label matches no slot, they stay empty and 0. The result returns
     * under request code 101.
     */
    public final void openCamera() {
        Intent intent;
        String title = "", message = "";
        int image = 0;

        if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(EditMember.this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(EditMember.this, CameraActivity.class);
        }

        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            image = R.drawable.aadhaar_front;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            image = R.drawable.aadhaar_back;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            image = R.drawable.sample_pan_card;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            image = R.drawable.sample_photo;
        }

        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", image);
        intent.putExtra("isEditMember",true);
        startActivityForResult(intent, 101);
    }

    /**
     * Gallery picks (100) and camera captures (101) both go to the cropper with a ratio set by the
     * slot. The crop result is loaded as a bitmap and put in the matching image view, and that
     * slot's upload prompt is hidden.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The starting values are overwritten in both source branches. The photo slot crops
        // portrait at 700:1000, and each other slot crops at 1000:500, that is 2:1 wide.
        int aspectX = 700, aspectY = 500;
        Uri uri;

        if (requestCode == 100 && resultCode == RESULT_OK && intent != null) {
            uri = intent.getData();
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                aspectX = 700;
                aspectY = 1000;
            } else {
                aspectX = 1000;
                aspectY = 500;
            }
            CropImage.ActivityBuilder cropImageRequestBuilder = CropImage.activity(uri);
            cropImageRequestBuilder.setAutoZoomEnabled(false);
            cropImageRequestBuilder.setAspectRatio(aspectX, aspectY);
            cropImageRequestBuilder.start(EditMember.this);
        } else if (requestCode == 101 && resultCode == RESULT_OK && intent != null) {
            // The camera screen returns the saved image's path in the "file_path" extra, which is
            // turned into a file URI for the cropper.
            String resultPath = intent.getStringExtra("file_path");
            uri = Uri.fromFile(new File(resultPath));
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                aspectX = 700;
                aspectY = 1000;
            } else {
                aspectX = 1000;
                aspectY = 500;
            }
            CropImage.ActivityBuilder cropImageRequestBuilder = CropImage.activity(uri);
            cropImageRequestBuilder.setAutoZoomEnabled(false);
            cropImageRequestBuilder.setAspectRatio(aspectX, aspectY);
            cropImageRequestBuilder.start(EditMember.this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked, because both the success and
            // the error branch take what they need from it.
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            if (resultCode == RESULT_OK) {
                try {
                    uri = result.getUri();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    // A null bitmap, or a label that matches no slot, leaves every image view
                    // unchanged.
                    if (bitmap != null) {
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Throwable error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result, success or not. A cancelled pick or capture never
            // reaches this point and keeps the label.
            uploadTarget = "";
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, since each request asks for one permission. An
        // empty array, as after an interrupted request, counts as denied and shows the toast.
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.permission_denied));
                }
                break;
            case REQUEST_PERMISSIONS_CROP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 100);
                } else {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory and returns the bytes. The path argument
     * plays no part in the result.
     */
    public final byte[] compressBitmap(Bitmap decodedByte, String path) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decodedByte.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] bytes = out.toByteArray();

        return bytes;
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Offers remove or change for the front Aadhaar image. Remove clears only the image view and
     * shows the upload prompt again; the lock flags and stored data stay as they are. Change
     * clicks the prompt layout, which re-enters the upload flow through that layout's click
     * handler.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        LayoutInflater inflater = LayoutInflater.from(EditMember.this);
        View v = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView removeImage = v.findViewById(R.id.tvRemoveImage);
        TextView changeImage = v.findViewById(R.id.tvChangeImage);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            aadhaarImage.setImageDrawable(null);
            aadhaarLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            aadhaarLayout.performClick();
        });

        ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Same remove or change menu for the back Aadhaar image, using aadhaarBackImage and
     * aadhaarBackLayout.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        LayoutInflater inflater = LayoutInflater.from(EditMember.this);
        View v = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView removeImage = v.findViewById(R.id.tvRemoveImage);
        TextView changeImage = v.findViewById(R.id.tvChangeImage);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            aadhaarBackImage.setImageDrawable(null);
            aadhaarBackLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            aadhaarBackLayout.performClick();
        });

        ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Same remove or change menu for the PAN image, using panImage and panLayout.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        LayoutInflater inflater = LayoutInflater.from(EditMember.this);
        View v = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView removeImage = v.findViewById(R.id.tvRemoveImage);
        TextView changeImage = v.findViewById(R.id.tvChangeImage);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            panImage.setImageDrawable(null);
            panLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            panLayout.performClick();
        });

        ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Same remove or change menu for the member photo, using photoImage and photoLayout.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        LayoutInflater inflater = LayoutInflater.from(EditMember.this);
        View v = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView removeImage = v.findViewById(R.id.tvRemoveImage);
        TextView changeImage = v.findViewById(R.id.tvChangeImage);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            photoImage.setImageDrawable(null);
            photoLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            photoLayout.performClick();
        });

        ViewUtils.applyClickEffect(removeImage, changeImage);
    }

}
