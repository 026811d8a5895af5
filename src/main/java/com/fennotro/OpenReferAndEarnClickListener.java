/*
 * Click handler on the offers screen that starts ReferAndEarn with no extras. OffersActivity is
 * not finished, so back returns to it.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.profile.ReferAndEarn;

public final class OpenReferAndEarnClickListener implements View.OnClickListener {

  public final OffersActivity activity;

  public OpenReferAndEarnClickListener(OffersActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(activity, ReferAndEarn.class);
    activity.startActivity(intent);
  }
}
