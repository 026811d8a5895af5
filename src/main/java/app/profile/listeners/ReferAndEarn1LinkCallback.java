package app.profile.listeners;

import android.app.Dialog;
import android.content.Intent;

import com.fennotro.profile.ReferAndEarn1;
import com.fennotro.shreerecharge.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

/**
 * Receives the short referral link built on ReferAndEarn1: closes the progress dialog and shares
 * the link through the chooser, with the referral message from the server in front of it.
 */
public final class ReferAndEarn1LinkCallback implements OnSuccessListener<ShortDynamicLink> {

    public final ReferAndEarn1 activity;
    public final Dialog progress;

    public ReferAndEarn1LinkCallback(ReferAndEarn1 activity, Dialog progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void onSuccess(ShortDynamicLink link) {
        progress.dismiss();
        String message = activity.referMessage == null ? "" : activity.referMessage.trim();
        String text = message.isEmpty() ? link.getShortLink().toString() : message + "\n" + link.getShortLink().toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.refer_and_earn)));
    }
}
