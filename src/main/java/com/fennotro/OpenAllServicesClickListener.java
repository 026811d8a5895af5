/*
 * Click handler on the offers screen that opens the AllServices activity. OffersActivity stays on
 * the back stack because it is not finished.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.services.AllServices;

public final class OpenAllServicesClickListener implements View.OnClickListener {

  public final OffersActivity activity;

  public OpenAllServicesClickListener(OffersActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(activity, AllServices.class);
    activity.startActivity(intent);
  }
}
