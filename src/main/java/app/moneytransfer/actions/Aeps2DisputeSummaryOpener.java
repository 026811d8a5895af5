package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.other_services.DisputeSummary;

public final class Aeps2DisputeSummaryOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        // Opens the dispute summary with the DMT flag set, from a banking screen.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }

    public Aeps2DisputeSummaryOpener(Activity activity) {
        this.activity = activity;
    }
}
