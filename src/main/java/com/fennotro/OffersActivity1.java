/*
 * Loads a JSON array of offers from ApiUrls.offersUrl when the screen is created and shows each
 * one as a banner image in a list. ApiCall delivers the response to onResult, which parses the
 * array into OfferItem objects and hands them to OffersAdapter. Each banner row carries its own
 * click handler. Online offers open the add-money options, and offline offers route by service id
 * to a recharge, bill-payment or money-transfer screen. For the money-transfer ids, when none of
 * the five statuses in HomeActivity.serviceStatuses is enabled, a MoneyTransferCheckRequest is
 * sent and its answer comes back through onFlagsChanged.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.MoneyTransferCheckListener;
import app.core.OfferItem;
import app.core.PaymentTypeCodes;
import app.core.ResponseCode;
import app.core.ServiceType;
import app.core.ViewUtils;

import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.requests.MoneyTransferCheckRequest;

/**
 * Shows the offer banners fetched from ApiUrls.offersUrl. A tap on a banner routes by the offer's
 * type and service id. MoneyTransferCheckListener receives the three service flags when a money-transfer tile
 * is tapped while none of its statuses is enabled.
 */
public class OffersActivity1 extends AppCompatActivity implements ApiResponseListener, MoneyTransferCheckListener {

    /**
     * Bound in onCreate and given its rows by onResult once the offers response arrives.
     */
    public ListView offerslist;
    /**
     * Shown by the ListView in place of rows when the adapter holds no offers.
     */
    public RelativeLayout empty_view;

    /**
     * Called with the three flags from the money-transfer check. When at least one is set, the
     * request screen opens with the first set flag mapped to a service type, checked in the order
     * dmt, aeps, matm; for example (false, true, true) yields ServiceType.SERVICE_TWO. When all
     * three are false, the instructions screen opens instead.
     */
    @Override
    public void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        Intent intent;
        if(dmt || aeps || matm){

            // The initial 0 is always replaced, because this branch is only entered when one of
            // the flags is true.
            Integer service_type = 0;
            if (dmt) {
                service_type = ServiceType.SERVICE_ONE;
            } else if (aeps) {
                service_type = ServiceType.SERVICE_TWO;
            }else if (matm) {
                service_type = ServiceType.SERVICE_SIX;
            }

            intent = new Intent(OffersActivity1.this, MoneyTransferRequest.class);
            // toString() throws if ResponseCode.SERVICE_NOT_ACTIVE is null when this runs.
            intent.putExtra("Response", ResponseCode.SERVICE_NOT_ACTIVE.toString());
            intent.putExtra("RequestType", service_type);
        }else {
            intent = new Intent(OffersActivity1.this, MoneyTransferInstructions.class);
        }
        startActivity(intent);
    }

    /**
     * Only successful responses are handled. On an error nothing changes, so the list keeps
     * whatever adapter it already had.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if(!isError) {
            ArrayList<OfferItem> offerItemsList = new ArrayList<>();
            // Parsing stops at the first entry that lacks a key or is not an object, and the
            // exception is swallowed. The items added before it are still shown, so if the third
            // of five offers lacks "banner", two banners appear.
            try {
                JSONArray offers = new JSONArray(result);
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject offer = offers.getJSONObject(i);
                    String banner = offer.getString("banner");
                    String promo_code = offer.getString("offer_type");
                    String id = offer.getString("service_id");
                    String name = offer.getString("service");
                    String service_type = offer.getString("type");
                    // Description and image url are not read from the response.
                    String description = "";
                    String i_url = "";

                    OfferItem offerItem = new OfferItem(banner, description, i_url, id, name, promo_code);
                    offerItemsList.add(offerItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built on every successful response, replacing earlier rows; with an
            // empty array the empty view set next is displayed.
            OffersAdapter offersAdapter = new OffersAdapter(OffersActivity1.this, offerItemsList);
            offerslist.setAdapter(offersAdapter);
            offerslist.setEmptyView(empty_view);
        }
    }

    /**
     * Adapter over the parsed offers, where each row is one banner image from
     * R.layout.slider_layout_2.
     */
    public class OffersAdapter extends ArrayAdapter<OfferItem> {

        public Context context;
        public int resourceId;
        public ArrayList<OfferItem> items;

        public OffersAdapter(Context context, ArrayList<OfferItem> items) {
            super(context, R.layout.slider_layout_2, items);
            this.context = context;
            this.resourceId = R.layout.slider_layout_2;
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, so the click listener below is attached to a view that
            // shows this position's item.
            convertView = LayoutInflater.from(context).inflate(resourceId, null);

            ImageView slider_image = convertView.findViewById(R.id.imageView);

            final OfferItem item = items.get(position);

            // The image address is the banner base url followed by the banner value from the
            // response.
            AppUtils.loadImage(context, slider_image, ApiUrls.bannerImageUrl + item.banner);

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Offer types other than the ONLINE and OFFLINE codes do nothing on tap.
                    if(item.offerType.equals(PaymentTypeCodes.ONLINE.toString())) {
                        Intent intent = new Intent(OffersActivity1.this, AddMoneyOptions.class);
                        startActivity(intent);
                    }else if(item.offerType.equals(PaymentTypeCodes.OFFLINE.toString())){
                        // ServiceStatus is built here to reach the service id and name through its
                        // getters.
                        ServiceStatus statusItem = new ServiceStatus(item.serviceName, true, item.serviceId);
                        Intent intent;
                        // Ids are compared as strings, so the response's service_id must match
                        // exactly; "1" routes here but "01" would fall through to the generic
                        // branch.
                        if (statusItem.getService_id().equals(String.valueOf(1))) {
                            intent = new Intent(context, SelectOperator.class);
                            intent.putExtra("ServiceType", "Prepaid-Mobile");
                            startActivity(intent);
                        } else if (statusItem.getService_id().equals(String.valueOf(2))) {
                            intent = new Intent(context, SelectOperator.class);
                            intent.putExtra("ServiceType", "Postpaid-Mobile");
                            startActivity(intent);
                        } else if (statusItem.getService_id().equals(String.valueOf(4))) {
                            intent = new Intent(context, SelectOperator.class);
                            intent.putExtra("ServiceType", "DTH");
                            startActivity(intent);
                        } else if (statusItem.getService_id().equals(String.valueOf(6))) {
                            // This id opens the circle picker in its state view rather than an
                            // operator list.
                            intent = new Intent(context, SelectCircle.class);
                            intent.putExtra("isStateView", true);
                            startActivity(intent);
                        } else if (statusItem.getService_id().equals(String.valueOf(9)) || statusItem.getService_id().equals(String.valueOf(27)) || statusItem.getService_id().equals(String.valueOf(16)) || statusItem.getService_id().equals(String.valueOf(29)) || statusItem.getService_id().equals(String.valueOf(28)) || statusItem.getService_id().equals(String.valueOf(30))) {
                            // If any of the five money-transfer statuses is enabled, the combined
                            // screen opens directly. Otherwise the check request is sent with
                            // empty params, and its flags reach this activity's onFlagsChanged.
                            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                intent = new Intent(OffersActivity1.this, MoneyTransferAEPSNew.class);
                                startActivity(intent);
                            } else {
                                HashMap<String, String> params = new HashMap<>();
                                MoneyTransferCheckRequest moneyTransferCheck = new MoneyTransferCheckRequest(OffersActivity1.this, OffersActivity1.this, params, OffersActivity1.this);
                                moneyTransferCheck.send();
                            }
                        } else {
                            // Any other id opens the generic operator list, passing the id and the
                            // name from the response.
                            intent = new Intent(context, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", statusItem.getService_id());
                            intent.putExtra("ServiceName", statusItem.getService_name());
                            startActivity(intent);
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(convertView);
            return convertView;
        }
    }

    /**
     * Sets up the action bar with an up arrow, binds the list and empty view, then requests the
     * offers. The response arrives in onResult, which needs both views bound, so binding comes
     * before send.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers1);
        // requireNonNull throws if the theme provides no action bar, and the next two calls rely
        // on that check.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.offers);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offerslist = findViewById(R.id.listView);
        empty_view = findViewById(R.id.empty_view);

        HashMap<String, String> params = new HashMap<>();

        ApiCall apiRequest = new ApiCall(OffersActivity1.this, OffersActivity1.this, ApiUrls.offersUrl, params, this, true);
        apiRequest.send();
    }

    /**
     * The up arrow behaves as back: onBackPressed runs first, then the default handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
