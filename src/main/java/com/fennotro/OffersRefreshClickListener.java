/*
 * Click handler that reloads offers. It marks the offers activity's request type as its offers
 * request, then sends a GET_OFFERS API call with an empty parameter map.
 */
package com.fennotro;

import android.view.View;


import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;

public final class OffersRefreshClickListener implements View.OnClickListener {

  public final OffersActivity activity;

  @Override
  public final void onClick(View view) {
    activity.requestType = activity.offersRequest;
    new ApiCall(activity, activity, ApiUrls.GET_OFFERS, new HashMap<>(), activity, true).send();
  }

  public OffersRefreshClickListener(OffersActivity activity) {
    this.activity = activity;
  }
}
