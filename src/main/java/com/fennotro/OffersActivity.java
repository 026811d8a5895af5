package com.fennotro;

import android.os.Bundle;
import android.view.View;

import app.core.ViewUtils;

/**
 * The offers screen opened from the home menu: the offer list of OffersActivity1, plus a refresh
 * button that asks for the list again (ApiUrls.GET_OFFERS) and shortcuts to all services and to
 * refer-and-earn. requestType tells which reply is in flight; offersRequest marks the offers list.
 */
public class OffersActivity extends OffersActivity1 {
    public Integer requestType = 0, offersRequest = 1;
    public View refreshView, allServicesView, referAndEarnView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestType = offersRequest;

        refreshView = findViewById(com.fennotro.shreerecharge.R.id.ivRefresh);
        allServicesView = findViewById(com.fennotro.shreerecharge.R.id.tvAllServices);
        referAndEarnView = findViewById(com.fennotro.shreerecharge.R.id.tvReferAndEarn);
        // The shared layout keeps these three hidden; only this screen offers them.
        findViewById(com.fennotro.shreerecharge.R.id.llOfferActions).setVisibility(View.VISIBLE);

        refreshView.setOnClickListener(new OffersRefreshClickListener(this));
        allServicesView.setOnClickListener(new OpenAllServicesClickListener(this));
        referAndEarnView.setOnClickListener(new OpenReferAndEarnClickListener(this));
        ViewUtils.applyClickEffect(refreshView, allServicesView, referAndEarnView);
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Both the first list and a refreshed one are offer lists.
        if (requestType.compareTo(offersRequest) == 0) {
            super.onResult(result, isError);
        }
    }
}
