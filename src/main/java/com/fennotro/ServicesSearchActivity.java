/*
 * Shows the enabled services from HomeActivity.serviceStatuses as a grid of icon tiles and narrows
 * the grid as the user types in the search box. onCreate takes a snapshot of the eligible services
 * into allServices and draws the full grid. Every text change calls filterServices, which rebuilds
 * the grid from that snapshot. A tile tap routes by the service's display name to an operator,
 * circle or generic operator screen, or into the money-transfer flow. When no money-transfer
 * status is enabled, a MoneyTransferCheckRequest is sent and its flags arrive in onFlagsChanged,
 * which picks the request or instructions screen.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.MoneyTransferCheckListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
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

import java.util.ArrayList;
import java.util.HashMap;
import app.core.ApiUrls;
import app.requests.MoneyTransferCheckRequest;

public class ServicesSearchActivity extends AppCompatActivity implements MoneyTransferCheckListener {

    /**
     * Bound in onCreate, where it is given the click effect.
     */
    public ImageView backButton;
    public EditText searchBox;
    /**
     * Cleared and refilled by each filterServices call.
     */
    public GridLayout servicesGrid;
    /**
     * Snapshot built in onCreate; the search filters this list rather than
     * HomeActivity.serviceStatuses.
     */
    public ArrayList<ServiceStatus> allServices = new ArrayList<>();

    /**
     * Makes the same choice as the other money-transfer entry points. With any flag set, the
     * request screen opens with the first set flag in the order dmt, aeps, matm, so (true, false,
     * true) gives ServiceType.SERVICE_ONE. With none set, the instructions screen opens. Either
     * way the new screen slides in upward.
     */
    @Override
    public void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        Intent intent;
        if(dmt || aeps || matm){

            // The 0 is always overwritten, since at least one flag is true in this branch.
            Integer service_type = 0;
            if (dmt) {
                service_type = ServiceType.SERVICE_ONE;
            } else if (aeps) {
                service_type = ServiceType.SERVICE_TWO;
            }else if (matm) {
                service_type = ServiceType.SERVICE_SIX;
            }

            intent = new Intent(this, MoneyTransferRequest.class);
            intent.putExtra("Response", ResponseCode.SERVICE_NOT_ACTIVE.toString());
            intent.putExtra("RequestType", service_type);
        }else {
            intent = new Intent(this, MoneyTransferInstructions.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Matching is a case-insensitive substring test on the service name, and an empty query keeps
     * every service. For example "mo" matches "Prepaid-Mobile", "Postpaid-Mobile" and "Money
     * Transfer", while "" returns allServices in its original order. Exceptions are caught, so a
     * failure part-way leaves the grid holding only the tiles added before it.
     */
    public void filterServices(String query) {
        try {
            ArrayList<ServiceStatus> filterServices = new ArrayList<>();
            if (query.length() > 0) {
                for (int i = 0; i < allServices.size(); i++) {
                    ServiceStatus status = allServices.get(i);
                    if (status.getService_name().toLowerCase().contains(query.toLowerCase()))
                        filterServices.add(status);
                }
            } else {
                filterServices.addAll(allServices);
            }

            // Old tiles are removed first so that tiles from an earlier query do not remain.
            servicesGrid.removeAllViews();
            for (final ServiceStatus service : filterServices) {

                // The tile is inflated with a null parent, so the layout params built below decide
                // its size in the grid.
                View convertView = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);

                ImageView imageView = convertView.findViewById(R.id.imageView);
                TextView textView = convertView.findViewById(R.id.textView);

                // The icon address is the service icon base url plus the status entry's image
                // value.
                AppUtils.loadImage(this, imageView, ApiUrls.SERVICE_ICON_URL + service.getImage());

                textView.setText(service.getService_name());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        // Routing compares the name exactly and case-sensitively, unlike the
                        // search. A service named "dth" would show up for the query but fall
                        // through to the coming-soon message.
                        if (service.getService_name().equals("Prepaid-Mobile")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperator.class);
                            intent.putExtra("ServiceType", "Prepaid-Mobile");
                            startActivity(intent);
                        } else if (service.getService_name().equals("Postpaid-Mobile")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperator.class);
                            intent.putExtra("ServiceType", "Postpaid-Mobile");
                            startActivity(intent);
                        } else if (service.getService_name().equals("DTH")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperator.class);
                            intent.putExtra("ServiceType", "DTH");
                            startActivity(intent);
                        } else if (service.getService_name().equals("Electricity")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectCircle.class);
                            intent.putExtra("isStateView", true);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Money Transfer") || service.getService_name().equals("Money Transfer 2") || service.getService_name().equals("AEPS") || service.getService_name().equals("Aeps 2") || service.getService_name().equals("Micro ATM") || service.getService_name().equals("Aadhaar Pay")) {
                            // With any of the five statuses enabled, the combined money-transfer
                            // screen opens at once. Otherwise the check request is sent and its
                            // result arrives in onFlagsChanged.
                            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                intent = new Intent(ServicesSearchActivity.this, MoneyTransferAEPSNew.class);
                                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                                startActivity(intent);
                            } else {
                                HashMap<String, String> params = new HashMap<>();
                                MoneyTransferCheckRequest moneyTransferCheck = new MoneyTransferCheckRequest(ServicesSearchActivity.this, ServicesSearchActivity.this, params, ServicesSearchActivity.this);
                                moneyTransferCheck.send();
                            }
                        } else if (service.getService_name().equals("Landline")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(5));
                            intent.putExtra("ServiceName", R.string.landline);
                            startActivity(intent);
                        } else if (service.getService_name().equals("GAS")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(7));
                            intent.putExtra("ServiceName", R.string.gas);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Insurance")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(8));
                            intent.putExtra("ServiceName", R.string.insurance);
                            startActivity(intent);
                        } else if (service.getService_name().equals("BroadBand")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(10));
                            intent.putExtra("ServiceName", R.string.broadband);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Google Play")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(18));
                            intent.putExtra("ServiceName", R.string.google_play_store);
                            startActivity(intent);
                        } else if (service.getService_name().equals("FasTag")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(19));
                            intent.putExtra("ServiceName", R.string.fastag);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Gift Vouchers")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(21));
                            intent.putExtra("ServiceName", R.string.gift_vouchers);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Subscription")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(20));
                            intent.putExtra("ServiceName", R.string.subscription_ott);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Water")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(14));
                            intent.putExtra("ServiceName", R.string.water);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Loan Emi")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(12));
                            intent.putExtra("ServiceName", R.string.loan_emi);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Metro")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(22));
                            intent.putExtra("ServiceName", R.string.metro);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Credit-Card")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(11));
                            intent.putExtra("ServiceName", R.string.credit_card);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Cable TV")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(13));
                            intent.putExtra("ServiceName", R.string.cable_tv);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Traffic Chalan")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(24));
                            intent.putExtra("ServiceName", R.string.traffic_challan);
                            startActivity(intent);
                        } else if (service.getService_name().equals("Wallet Topup")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(25));
                            intent.putExtra("ServiceName", R.string.wallet_recharge);
                            startActivity(intent);
                        } else if (service.getService_name().equals("DTH Connection")) {
                            intent = new Intent(ServicesSearchActivity.this, SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(26));
                            intent.putExtra("ServiceName", R.string.new_dth_connection);
                            startActivity(intent);
                        } else {
                            Integer resultCode = ResultCodes.WARNING;
                            AppUtils.showMessage(ServicesSearchActivity.this, getResources().getString(R.string.coming_soon));
                        }
                    }
                });

                ViewUtils.applyClickEffect(convertView);

                // Every tile takes weight 1 with width 0 in an undefined column, so tiles in a row
                // split the grid width equally. The 5-unit side margins are raw pixels, not dp.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                params.leftMargin = 5;
                params.rightMargin = 5;
                params.width = 0;
                servicesGrid.addView(convertView, params);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and builds allServices from the shared HomeActivity.serviceStatuses list. It
     * then attaches the search watcher and finally calls filterServices with an empty query, so
     * the full grid appears before any typing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_search);

        backButton = findViewById(R.id.ivBack);
        searchBox = findViewById(R.id.txtSearch);
        servicesGrid = findViewById(R.id.glServices);

        ViewUtils.applyClickEffect(backButton);
        // Reset here so the snapshot starts empty on each creation, even though the field already
        // has an initializer.
        allServices = new ArrayList<>();
        // Requires HomeActivity.serviceStatuses to hold the list when this screen is created; a
        // null list would throw in this loop.
        for (ServiceStatus service: HomeActivity.serviceStatuses) {
            // Backend status entries (DMT, TELDEVIK_DMT, AePS, TELDEVIK_AEPS, MATM) and "Refer &
            // Earn" never get a tile. The money-transfer tiles check those statuses on tap
            // instead. Of the remaining entries, only the enabled ones are kept.
            if(!service.getService_name().equals("DMT") && !service.getService_name().equals("TELDEVIK_DMT") && !service.getService_name().equals("AePS") && !service.getService_name().equals("TELDEVIK_AEPS") && !service.getService_name().equals("MATM") && !service.getService_name().equals("Refer & Earn")) {
                if (ServiceStatus.getServiceStatus(service.getService_name(), HomeActivity.serviceStatuses)) allServices.add(service);
            }
        }

        // Only afterTextChanged reacts. The query is trimmed, so "  dth " searches for "dth" and
        // matches both "DTH" and "DTH Connection".
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    filterServices(searchBox.getText().toString().trim());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        filterServices("");
    }

    /**
     * Takes a View so it can serve as a click handler, and performs the normal back navigation.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }
}
