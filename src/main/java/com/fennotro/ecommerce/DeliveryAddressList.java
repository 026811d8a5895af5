/*
 * Shows the user's delivery addresses and lets them be added, edited, deleted or, in billing mode,
 * picked. loadAddresses shows a shimmer placeholder and requests the address list; onResult parses
 * the reply into Address objects, with the profile's default address first, and installs a new
 * AddressAdapter. Each row's edit button and the add button open AddNewAddress with request code
 * 1234, and onActivityResult reloads the list when that screen returns RESULT_OK. Delete asks for
 * confirmation, then sends a request whose reply goes to the adapter's own onResult, which reloads
 * the list on success. isBillingView, read from the launching intent, decides whether tapping a
 * row returns that address to the caller.
 */
package com.fennotro.ecommerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResponseCode;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.request.RequestConfig;


public class DeliveryAddressList extends AppCompatActivity implements ApiResponseListener {

    public ListView addressListView;
    public RoundRectView addNewButton;
    public ShimmerFrameLayout shimmerView;
    /**
     * Set in onCreate from the launching intent's "isBillingView" extra, and false if the extra is
     * absent.
     */
    public Boolean isBillingView = false;
    public static final int initialIndex = 0;

    /**
     * Hides the list behind the shimmer until onResult swaps them back, so this needs the views
     * that onCreate finds; the request body is empty and this activity receives the reply.
     */
    public void loadAddresses() {
        shimmerView.setVisibility(View.VISIBLE);
        addressListView.setVisibility(View.GONE);
        HashMap<String, String> hashMap = new HashMap<>();
        ApiCall apiCall = new ApiCall(DeliveryAddressList.this, DeliveryAddressList.this, ApiUrls.ADDRESSES, hashMap, DeliveryAddressList.this, false);
        apiCall.send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        // The views are swapped on every reply; the list is replaced only on success.
        if (!isError) {
            // Entries are added as parsing goes, so if a key is missing the exception is caught
            // and any entries parsed before it are still shown.
            ArrayList<Address> addresses = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing default_address throws before anything is added, which leaves the list
                // empty rather than keeping the old one.
                JSONObject defaultAddressObj = jsonObject.getJSONObject("default_address");
                String first_name = defaultAddressObj.getString("first_name");
                String last_name = defaultAddressObj.getString("last_name");
                String address = defaultAddressObj.getString("address");
                String village = defaultAddressObj.getString("village");
                String taluka = defaultAddressObj.getString("taluka");
                String district = defaultAddressObj.getString("district");
                String state = defaultAddressObj.getString("state");
                String pincode = defaultAddressObj.getString("pincode");
                String mobile_number = defaultAddressObj.getString("mobile");

                // The profile's default address is listed first under the id "-1"
                addresses.add(new Address("-1", first_name + " " + last_name, mobile_number, address + ", " + village, taluka, district, state, pincode));

                // Saved addresses use other keys than the default one: a single "name" and a
                // "city", where the default entry joins first and last name and passes taluka in
                // the same position as city.
                JSONArray jsonArray = jsonObject.getJSONArray("address");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);

                    String address_id = object.getString("address_id");
                    String other_first_name = object.getString("name");
                    String other_address = object.getString("address");
                    String otherCity = object.getString("city");
                    String otherDistrict = object.getString("district");
                    String otherState = object.getString("state");
                    String otherPincode = object.getString("pincode");
                    String other_mobile_number = object.getString("mobile_number");

                    addresses.add(new Address(address_id, other_first_name, other_mobile_number, other_address, otherCity, otherDistrict, otherState, otherPincode));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built on every successful load, so after a delete, add or edit the
            // rows come entirely from the fresh reply.
            DeliveryAddressList.AddressAdapter addressAdapter = new DeliveryAddressList.AddressAdapter(DeliveryAddressList.this, addresses);
            addressListView.setAdapter(addressAdapter);
        }
        shimmerView.setVisibility(View.GONE);
        addressListView.setVisibility(View.VISIBLE);
    }

    /**
     * Renders one row per address and is also the listener for delete replies, which it turns into
     * a message and, on success, a reload.
     */
    public final class AddressAdapter extends ArrayAdapter<Address> implements ApiResponseListener {

        public Context context;
        public ArrayList<Address> addresses;
        public int layoutID;

        public AddressAdapter(Context context, ArrayList<Address> addresses) {
            super(context, R.layout.address_view, addresses);
            this.context = context;
            this.layoutID = R.layout.address_view;
            this.addresses = addresses;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so the default row's
            // hidden icons and each row's listeners never carry over to another position.
            LayoutInflater inflater = LayoutInflater.from(context);
            View rowView = inflater.inflate(layoutID, null);

            ImageView ivEdit = rowView.findViewById(R.id.ivEdit);
            ImageView ivDelete = rowView.findViewById(R.id.ivDelete);
            TextView tvName = rowView.findViewById(R.id.tvName);
            TextView tvAddress = rowView.findViewById(R.id.tvAddress);
            TextView tvMobileNumber = rowView.findViewById(R.id.tvMobileNumber);

            // Final so the click listeners below capture this row's address.
            final Address address = addresses.get(position);

            tvName.setText(address.getName());
            tvMobileNumber.setText(address.getMobileNumber());
            // Shows address, city, district and pincode joined as "address, city, district -
            // pincode"; the state is not shown.
            tvAddress.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1234 is the one onActivityResult checks, so a RESULT_OK from
                    // the editor reloads the list.
                    Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("address", address);
                    startActivityForResult(intent, 1234);
                }
            });

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatActivity activity = DeliveryAddressList.this;

                    // The two strings are passed to ConfirmDialog in this order, followed by the
                    // delete and cancel buttons.
                    String message = getResources().getString(R.string.confirmation);
                    String messages = getResources().getString(R.string.are_you_sure_you_want_to_delete);

                    String positiveButtonTitle = getResources().getString(R.string.delete);
                    ConfirmDialog.DialogActionListener positiveAction = new ConfirmDialog.DialogActionListener() {
                        @Override
                        public void onAction(DialogHost host) {
                            // The dialog is dismissed before the delete request is sent; the reply
                            // is handled by AddressAdapter.onResult.
                            ConfirmDialog dialog = (ConfirmDialog) host;
                            dialog.dismiss();

                            HashMap<String, String> hash = new HashMap<>();
                            // The id is encoded with AppUtils.encode like every other request
                            // value here.
                            hash.put("address_id", AppUtils.encode(address.getAddressId()));

                            // outerActivity supplies the enclosing activity from inside this
                            // anonymous listener, where this refers to the listener.
                            ApiCall apiCall = new ApiCall(context, outerActivity(), ApiUrls.DELETE_ADDRESS, hash, AddressAdapter.this, true);
                            apiCall.send();
                        }
                    };
                    RequestConfig positive = new RequestConfig(positiveButtonTitle, R.drawable.ic_baseline_delete_24, positiveAction);

                    String negativeButtonTitle = getResources().getString(R.string.cancel);
                    // Cancel only dismisses the dialog; nothing is sent.
                    ConfirmDialog.DialogActionListener negativeAction = new CancelDialogAction();
                    RequestConfig negative = new RequestConfig(negativeButtonTitle, R.drawable.ic_baseline_close_24, negativeAction);

                    ConfirmDialog dialog = new ConfirmDialog(activity, message, messages, false, positive, negative);
                    dialog.show();
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside billing mode, tapping a row does nothing.
                    if (isBillingView) {
                        // The target class on this intent is only carried along; setResult hands
                        // the intent to the caller and does not start BillingInformation.
                        Intent intent = new Intent(DeliveryAddressList.this, BillingInformation.class);
                        intent.putExtra("address", address);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            // The default address cannot be edited or deleted here
            if (address.getAddressId().equals("-1")) {
                ivEdit.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
            }

            return rowView;
        }

        /**
         * Matches the raw reply text against the two ResponseCode strings, so any other text, like
         * an error reply, produces no message and no reload.
         */
        @Override
        public void onResult(String result, boolean isError) {
            if (!isError) {
                if (result.equals(ResponseCode.ADDRESS_DELETED.toString())) {
                    AppUtils.showMessage(context, getResources().getString(R.string.address_deleted_successfully));
                    loadAddresses();
                }
                else if (result.equals(ResponseCode.ADDRESS_DELETE_FAILED.toString())) {
                    AppUtils.showMessage(context, getResources().getString(R.string.failed_to_delete_address));
                }
            }
        }

        /**
         * Returns the enclosing activity for use inside anonymous listeners.
         */
        final DeliveryAddressList outerActivity() {
            return DeliveryAddressList.this;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add button and the row edit buttons use request code 1234, so either one
        // reloads the list on RESULT_OK.
        if ((requestCode == 1234) && (resultCode == RESULT_OK)) {
            loadAddresses();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_list);
        getSupportActionBar().setTitle(R.string.delivery_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The views must be found before loadAddresses runs at the end, since it changes the
        // visibility of shimmerView and addressListView.
        addNewButton = findViewById(R.id.addNew);
        addressListView = findViewById(R.id.lvAddress);
        shimmerView = findViewById(R.id.shimmer_delivery_address_view);

        Intent intent = getIntent();
        if (intent.hasExtra("isBillingView")) {
            isBillingView = intent.getBooleanExtra("isBillingView", false);
        }

        // Adding uses the same request code as editing but sends no extras.
        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                startActivityForResult(intent, 1234);
            }
        });

        loadAddresses();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
