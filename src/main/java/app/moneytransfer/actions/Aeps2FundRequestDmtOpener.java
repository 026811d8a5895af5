/*
 * Opens FundRequest from any Activity with the boolean extra isDMT set to true; FundRequestOpener
 * opens the same screen without it.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.wallet.FundRequest;

public final class Aeps2FundRequestDmtOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, FundRequest.class);
        // The value is fixed at true, and no dialog is dismissed here.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }

    public Aeps2FundRequestDmtOpener(Activity activity) {
        this.activity = activity;
    }
}
