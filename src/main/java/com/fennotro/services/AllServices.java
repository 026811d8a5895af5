/*
 * Builds a services screen with six card sections: recharge, bill payment, booking, utilities,
 * others and financial services. Each card holds a grid of tappable tiles. onCreate binds every
 * card and grid from the layout and only then calls loadServices, which reads the shared
 * HomeActivity.serviceStatuses list through ServiceStatus to decide which tiles appear. Each
 * section collects GridMenuItem entries, clears its grid, inflates one tile per entry, attaches a
 * click handler that routes on the entry's key, and adds the tile with equal-weight column
 * parameters. A section whose list ends up empty has its card hidden. A tile click opens another
 * activity, shows a coming-soon message, or does nothing when no branch matches.
 */
package com.fennotro.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.core.AppUtils;
import app.core.GridMenuItem;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.List;
import aeps.AepsServiceType;
import app.core.ApiUrls;
import app.util.InputUtils;


/**
 * The card and grid fields are public and stay null until onCreate assigns them, so loadServices
 * must not run before that binding. If it did, the first grid access would throw inside its try
 * block and nothing would be built.
 */
public class AllServices extends AppCompatActivity {

    /**
     * Each card wraps the grid of the same section below. A card is set to GONE when its section
     * collects no entries, and nothing in this class sets a card visible again. Once hidden, a
     * card stays hidden for the life of the activity even if a later call finds items.
     */
    public CardView rechargeCard, billPaymentCard, utilitiesCard, bookingCard, othersCard, financialServicesCard;
    /**
     * Each grid is cleared and refilled by loadServices. Tiles are added in list order, and
     * GridLayout picks each tile's column itself.
     */
    public GridLayout rechargeGrid, billPaymentGrid, utilitiesGrid, bookingGrid, othersGrid, financialServicesGrid;

    /**
     * Runs all six sections in a fixed order inside one try block. An exception in any section is
     * printed and skips every section after it, while tiles already added to earlier grids stay on
     * screen. Because each grid is cleared before it is filled, calling this method again replaces
     * tiles instead of duplicating them.
     */
    public final void loadServices() {
        try {
            // Each recharge entry is added only when ServiceStatus.getServiceStatus returns true
            // for that service name in the shared status list. The order of these checks is the
            // order the tiles appear. For example, with Prepaid-Mobile and Landline on and the
            // other two off, the list is prepaid then landline, giving two tiles.
            List<GridMenuItem> menuItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Prepaid-Mobile", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("DTH", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Postpaid-Mobile", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Landline", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // The grid is cleared before the size check, so an empty list leaves an empty grid as
            // well as a hidden card.
            rechargeGrid.removeAllViews();
            if(menuItems.size() > 0) {
                for (int i = 0; i < menuItems.size(); i++) {
                    // The tile is inflated with no parent, so the item layout's root layout
                    // attributes are dropped. The GridLayout.LayoutParams built further down are
                    // the only sizing the tile gets.
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    final ImageView ivLogo = view.findViewById(R.id.imageView);
                    TextView tvTitle = view.findViewById(R.id.textView);

                    GridMenuItem item = menuItems.get(i);

                    // A non-null image URL is appended to ApiUrls.IMAGE_BASE_URL and loaded
                    // through AppUtils.loadImage. Otherwise the bundled icon resource passed to
                    // the GridMenuItem constructor is shown. Every section except financial
                    // services repeats this branch.
                    if (item.getImageUrl() != null) {
                        AppUtils.loadImage(this, ivLogo, ApiUrls.IMAGE_BASE_URL + item.getImageUrl());
                    } else {
                        ivLogo.setImageResource(item.getIconResId());
                    }

                    tvTitle.setText(item.getTitle());

                    // The anonymous listener captures this iteration's item. Each tile therefore
                    // keeps its own entry, even though menuItems is reassigned for the next
                    // section.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Routing compares item.key with strings read from resources at click
                            // time. Prepaid alone opens MobileActivity, with a ServiceType extra
                            // equal to its status name. The other three tiles open
                            // SelectOperatorNew. A key matching none of the branches leaves intent
                            // null and starts nothing.
                            if (item.key.equals(getResources().getString(R.string.prepaid))) {
                                intent = new Intent(AllServices.this, MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.postpaid))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                // putServiceExtras receives the tile's service number, the intent,
                                // the two extra key names and the title resource. Each tile in
                                // this activity passes a different number: 2 here, 4 for DTH and 5
                                // for landline.
                                InputUtils.putServiceExtras(2, intent, "ServiceID", "ServiceName", R.string.postpaid);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.dth))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(4, intent, "ServiceID", "ServiceName", R.string.dth);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.landline))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);
                                startActivity(intent);
                            }
                        }
                    });
                    // Applied to the whole tile, which is also the view that carries the click
                    // listener.
                    ViewUtils.applyClickEffect(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // With width 0 and a column weight of 1, GridLayout shares the row's width
                    // across columns by weight instead of by each tile's measured width, so tiles
                    // in a row come out equal. The margins are in pixels, which puts 10 px between
                    // neighbours (5 + 5).
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;

                    // Tiles are added one at a time in list order, so the grid fills rows left to
                    // right.
                    rechargeGrid.addView(view, params);
                }
            } else {
                // Reached only when none of the four recharge statuses is true.
                rechargeCard.setVisibility(View.GONE);
            }

            // A fresh list for each section keeps the previous section's entries out of this one.
            // Listeners created earlier are unaffected because they hold their own item.
            menuItems = new ArrayList<>();
            // Uses the same status gating as recharge, for electricity, gas, insurance and
            // broadband, in that display order.
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Electricity", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("GAS", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Insurance", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }
            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("BroadBand", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            // As in recharge, the grid is cleared whether or not any bill entries were found.
            billPaymentGrid.removeAllViews();
            if(menuItems.size() > 0) {
                for (int i = 0; i < menuItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    final ImageView ivLogo = view.findViewById(R.id.imageView);
                    TextView tvTitle = view.findViewById(R.id.textView);

                    GridMenuItem item = menuItems.get(i);

                    if (item.getImageUrl() != null) {
                        AppUtils.loadImage(this, ivLogo, ApiUrls.IMAGE_BASE_URL + item.getImageUrl());
                    } else {
                        ivLogo.setImageResource(item.getIconResId());
                    }

                    tvTitle.setText(item.getTitle());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // All four bill tiles open SelectOperatorNew, and only the service
                            // number and title differ: 6, 7, 8 and 10. A key matching none of them
                            // starts nothing.
                            if (item.key.equals(getResources().getString(R.string.electricity))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(6, intent, "ServiceID", "ServiceName", R.string.electricity);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.gas))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.insurance))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(8, intent, "ServiceID", "ServiceName", R.string.insurance);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.broadband))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                                startActivity(intent);
                            }
                        }
                    });
                    ViewUtils.applyClickEffect(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;

                    billPaymentGrid.addView(view, params);
                }
            } else {
                // Reached only when all four bill statuses are false.
                billPaymentCard.setVisibility(View.GONE);
            }

            // Booking entries are added without any status check. This list therefore always holds
            // four items, and the else branch that hides the booking card is never taken.
            menuItems = new ArrayList<>();
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_directions_bus_24, getResources().getString(R.string.bus_ticket)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_flight_24, getResources().getString(R.string.flights_tickets)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_directions_railway_24, getResources().getString(R.string.railway_ticket)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_hotel_24, getResources().getString(R.string.hotel)));

            bookingGrid.removeAllViews();
            if(menuItems.size() > 0) {
                for (int i = 0; i < menuItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    final ImageView ivLogo = view.findViewById(R.id.imageView);
                    TextView tvTitle = view.findViewById(R.id.textView);

                    GridMenuItem item = menuItems.get(i);

                    if (item.getImageUrl() != null) {
                        AppUtils.loadImage(this, ivLogo, ApiUrls.IMAGE_BASE_URL + item.getImageUrl());
                    } else {
                        ivLogo.setImageResource(item.getIconResId());
                    }

                    tvTitle.setText(item.getTitle());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every booking tile shows the same coming-soon message through
                            // AppUtils.showMessage and starts no activity, whichever tile is
                            // tapped.
                            Integer messageCode = ResultCodes.INFO;
                            AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                        }
                    });
                    ViewUtils.applyClickEffect(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;

                    bookingGrid.addView(view, params);
                }
            } else {
                bookingCard.setVisibility(View.GONE);
            }

            // Google Play and FasTag depend on their status. Utilities payments and gift vouchers
            // are added unconditionally, so this section holds between two and four tiles and its
            // card stays visible.
            menuItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Google Play", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Google Play", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
            }
            if (ServiceStatus.getServiceStatus("FasTag", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("FasTag", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
            }
            menuItems.add(new GridMenuItem(R.drawable.ic_utilities_payments, getResources().getString(R.string.utilities_payments)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_card_giftcard_24, getResources().getString(R.string.gift_vouchers)));

            utilitiesGrid.removeAllViews();
            if(menuItems.size() > 0) {
                for (int i = 0; i < menuItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    final ImageView ivLogo = view.findViewById(R.id.imageView);
                    TextView tvTitle = view.findViewById(R.id.textView);

                    GridMenuItem item = menuItems.get(i);

                    if (item.getImageUrl() != null) {
                        AppUtils.loadImage(this, ivLogo, ApiUrls.IMAGE_BASE_URL + item.getImageUrl());
                    } else {
                        ivLogo.setImageResource(item.getIconResId());
                    }

                    tvTitle.setText(item.getTitle());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Google Play and FasTag open SelectOperatorNew with service numbers
                            // 18 and 19. Utilities payments and gift vouchers only show the
                            // coming-soon message.
                            if (item.key.equals(getResources().getString(R.string.google_play_store))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.fastag))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.utilities_payments))) {
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            }  else if (item.key.equals(getResources().getString(R.string.gift_vouchers))) {
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            } else if (item.key.equals(getResources().getString(R.string.vip_number))) {
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            } else if (item.key.equals(getResources().getString(R.string.subscription_ott))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(20, intent, "ServiceID", "ServiceName", R.string.subscription_ott);
                                startActivity(intent);
                            }
                        }
                    });
                    ViewUtils.applyClickEffect(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;

                    utilitiesGrid.addView(view, params);
                }
            } else {
                utilitiesCard.setVisibility(View.GONE);
            }

            // Four status-gated entries come first, followed by eight unconditional ones. The
            // others card therefore always holds at least eight tiles; with all four statuses on,
            // the grid gets twelve, gated ones first.
            menuItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Water", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Water", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.water, getResources().getString(R.string.water)));
            }
            if (ServiceStatus.getServiceStatus("Loan Emi", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Loan Emi", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_loan, getResources().getString(R.string.loan_emi)));
            }
            if (ServiceStatus.getServiceStatus("Credit-Card", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Credit-Card", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));
            }
            if (ServiceStatus.getServiceStatus("Cable TV", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Cable TV", HomeActivity.serviceStatuses);
                menuItems.add(new GridMenuItem(R.drawable.tv, getResources().getString(R.string.cable_tv)));
            }
            // Every entry from here to the end of this list is added regardless of service status.
            menuItems.add(new GridMenuItem(R.drawable.ic_dth_connection, getResources().getString(R.string.new_dth_connection)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_train_24, getResources().getString(R.string.metro)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_traffic_24, getResources().getString(R.string.traffic_challan)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_account_balance_wallet_24, getResources().getString(R.string.wallet_recharge)));
            menuItems.add(new GridMenuItem(R.drawable.ic_vip_number, getResources().getString(R.string.vip_number)));
            menuItems.add(new GridMenuItem(R.drawable.ic_phone, getResources().getString(R.string.jio_phone_booking)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_shopping_cart_24, getResources().getString(R.string.shopping_mall)));
            menuItems.add(new GridMenuItem(R.drawable.ic_baseline_videocam_24, getResources().getString(R.string.movie_ticket)));

            othersGrid.removeAllViews();
            if(menuItems.size() > 0) {
                for (int i = 0; i < menuItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    final ImageView ivLogo = view.findViewById(R.id.imageView);
                    TextView tvTitle = view.findViewById(R.id.textView);

                    GridMenuItem item = menuItems.get(i);

                    if (item.getImageUrl() != null) {
                        AppUtils.loadImage(this, ivLogo, ApiUrls.IMAGE_BASE_URL + item.getImageUrl());
                    } else {
                        ivLogo.setImageResource(item.getIconResId());
                    }

                    tvTitle.setText(item.getTitle());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Water, loan EMI, credit card and cable TV open SelectOperatorNew
                            // with service numbers 14, 12, 11 and 13. Every other entry in this
                            // list ends in the coming-soon message, either through its own branch
                            // or through the final else. Those entries include VIP number, phone
                            // booking, shopping mall and movie ticket.
                            if (item.key.equals(getResources().getString(R.string.water))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(14, intent, "ServiceID", "ServiceName", R.string.water);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.loan_emi))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                                startActivity(intent);
                            }  else if (item.key.equals(getResources().getString(R.string.metro))) {
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            } else if (item.key.equals(getResources().getString(R.string.credit_card))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.cable_tv))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                InputUtils.putServiceExtras(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
                                startActivity(intent);
                            } else if (item.key.equals(getResources().getString(R.string.traffic_challan))) {
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            } else if (item.key.equals(getResources().getString(R.string.wallet_recharge))) {
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            } else if (item.key.equals(getResources().getString(R.string.new_dth_connection))) {
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            } else if (item.key.equals(getResources().getString(R.string.utilities_payments))) {
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            } else {
                                // Every remaining item is not available yet
                                Integer messageCode = ResultCodes.INFO;
                                AppUtils.showMessage(AllServices.this, getResources().getString(R.string.coming_soon));
                            }
                        }
                    });
                    ViewUtils.applyClickEffect(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;

                    othersGrid.addView(view, params);
                }
            } else {
                othersCard.setVisibility(View.GONE);
            }

            // Each financial tile needs two status names to be true: Money Transfer with DMT, AEPS
            // with AePS, and Micro ATM with MATM. For example, Money Transfer on but DMT off adds
            // no money transfer tile. AEPS and AePS are passed as two separate names and both must
            // report true.
            menuItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)  && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                menuItems.add(new GridMenuItem(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer)));
            }
            ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses).booleanValue();
            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                menuItems.add(new GridMenuItem(R.drawable.aeps, getResources().getString(R.string.aeps)));
            }
            ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses).booleanValue();
            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                menuItems.add(new GridMenuItem(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
            }

            financialServicesGrid.removeAllViews();
            if(menuItems.size() > 0) {
                for (int i = 0; i < menuItems.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    final ImageView ivLogo = view.findViewById(R.id.imageView);
                    TextView tvTitle = view.findViewById(R.id.textView);

                    GridMenuItem item = menuItems.get(i);

                    // This section has no image URL branch, so the icon resource is always used.
                    ivLogo.setImageResource(item.getIconResId());

                    tvTitle.setText(item.getTitle());

                    // The AEPS tile gets a fixed image width of 300 px, set on the image's
                    // existing layout params. The micro ATM tile has any colour filter on its
                    // image cleared. Both also get the click effect on the image itself, on top of
                    // the effect added to the whole tile at the end of the loop.
                    if (item.getTitle().equals(getResources().getString(R.string.aeps)) ||
                            item.getTitle().equals(getResources().getString(R.string.bank_1_AEPS)) ||
                            item.getTitle().equals(getResources().getString(R.string.bank_2_AEPS))) {
                        ivLogo.getLayoutParams().width = 300;
                        ViewUtils.applyClickEffect(ivLogo);
                    } else if (item.getTitle().equals(getResources().getString(R.string.micro_atm))) {
                        ivLogo.clearColorFilter();
                        ViewUtils.applyClickEffect(ivLogo);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here each branch only builds the intent, and one startActivity at
                            // the end launches it. Keys matching no branch return early, so a null
                            // intent never reaches startActivity.
                            Intent intent = null;
                            if (item.key.equals(getResources().getString(R.string.bank_money_transfer_1))) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("bank_mt", true);
                            } else if (item.key.equals(getResources().getString(R.string.upi_money_transfer))) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                            } else if (item.key.equals(getResources().getString(R.string.balance_enquiry_1))) {
                                // Bank 1 service tiles open AEPSActivity, carrying the
                                // AepsServiceType under the AEPSService key. The bank 2 tiles
                                // further down use TeldevikAEPSActivity with the same key.
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.BALANCE_ENQUIRY);
                            } else if (item.key.equals(getResources().getString(R.string.cash_withdrawal_1))) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.CASH_WITHDRAWAL);
                            } else if (item.key.equals(getResources().getString(R.string.mini_statement_1))) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.MINI_STATEMENT);
                            } else if (item.key.equals(getResources().getString(R.string.money_transfer)) || item.key.equals(getResources().getString(R.string.bank_1_DMT))) {
                                // The status is read again on click, so the target follows the
                                // list as it is at that moment. DMT is tried first, then
                                // TELDEVIK_DMT, and otherwise the instructions screen opens
                                // flagged with DMTStatus.
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    // This TELDEVIK_DMT fallback opens MoneyTransferAEPSNew. The
                                    // bank 2 branch, given the same status, opens
                                    // TeldevikMobileVerification instead.
                                    intent = new Intent(AllServices.this, MoneyTransferAEPSNew.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (item.key.equals(getResources().getString(R.string.aeps)) || item.key.equals(getResources().getString(R.string.bank_1_AEPS))) {
                                // Same fallback shape as money transfer: AePS first,
                                // TELDEVIK_AEPS second, and otherwise instructions flagged with
                                // AEPSStatus.
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, AEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPSNew.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            } else if (item.key.equals(getResources().getString(R.string.micro_atm))) {
                                // Micro ATM has no second provider to fall back on. For example, a
                                // tile added while MATM was on, then tapped after the shared list
                                // reports MATM off, lands on the instructions screen with
                                // MATMStatus set.
                                if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MATMMenu.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("MATMStatus", true);
                                }
                            } else if (item.key.equals(getResources().getString(R.string.bank_2_DMT)) || item.key.equals(getResources().getString(R.string.bank_money_transfer_2))) {
                                // Bank 2 reverses the priority, trying TELDEVIK_DMT before DMT.
                                // Its last resort is the same DMTStatus instructions screen.
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    // For bank 2, TELDEVIK_DMT leads to a verification screen. Its
                                    // DMT fallback opens MoneyTransferAEPSNew, the same screen the
                                    // money transfer tile uses for its own fallback.
                                    intent = new Intent(AllServices.this, TeldevikMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPSNew.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (item.key.equals(getResources().getString(R.string.bank_2_AEPS))) {
                                // Bank 2 AEPS likewise prefers TELDEVIK_AEPS over AePS, the
                                // reverse of the order used for the plain AEPS tile.
                                if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, TeldevikAEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPSNew.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            } else if (item.key.equals(getResources().getString(R.string.balance_enquiry_2))) {
                                // Each bank 2 service type, including aadhaar pay, opens
                                // TeldevikAEPSActivity with its AepsServiceType under the
                                // AEPSService key.
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.BALANCE_ENQUIRY);
                            } else if (item.key.equals(getResources().getString(R.string.mini_statement_2))) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.MINI_STATEMENT);
                            } else if (item.key.equals(getResources().getString(R.string.cash_withdrawal_2))) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.CASH_WITHDRAWAL);
                            }else if (item.key.equals(getResources().getString(R.string.aadhaar_pay))) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.AADHAAR_PAY);
                            } else {
                                return;
                            }
                            // Reached only after one of the branches above has assigned an intent.
                            startActivity(intent);
                        }
                    });
                    // The click effect goes on the whole tile here. For AEPS and micro ATM, the
                    // image got its own effect earlier.
                    ViewUtils.applyClickEffect(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;

                    financialServicesGrid.addView(view, params);
                }
            } else {
                // Reached only when none of the three status pairs is fully true.
                financialServicesCard.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Exceptions are only printed. The activity stays open with whatever sections were
            // built before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before the findViewById calls below, or every lookup would
        // return null.
        setContentView(R.layout.activity_all_services);

        // Sets the screen title and shows the up arrow. The arrow is handled by
        // onSupportNavigateUp below.
        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All twelve views, six cards and six grids, must be bound before loadServices. That
        // method uses every grid, and uses a card whenever its list is empty.
        rechargeCard = findViewById(R.id.cvRecharge);
        billPaymentCard = findViewById(R.id.cvBillPayment);
        bookingCard = findViewById(R.id.cvBooking);
        othersCard = findViewById(R.id.cvOthers);
        utilitiesCard = findViewById(R.id.cvUtilities);

        rechargeGrid = findViewById(R.id.glRecharge);
        billPaymentGrid = findViewById(R.id.glBillPayment);
        bookingGrid = findViewById(R.id.glBooking);
        othersGrid = findViewById(R.id.glOthers);
        utilitiesGrid = findViewById(R.id.glUtilities);

        financialServicesCard = findViewById(R.id.cvFinancialServices);
        financialServicesGrid = findViewById(R.id.glFinancialServices);

        // The shared status list is read once, here, to decide which tiles exist. Later changes to
        // that list only affect the click-time routing of financial tiles, not which tiles are
        // shown.
        loadServices();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
