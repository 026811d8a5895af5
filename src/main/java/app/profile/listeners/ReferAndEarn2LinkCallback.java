package app.profile.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.fennotro.shreerecharge.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

/**
 * Receives the short referral link built on a refer-and-earn screen (ReferAndEarn1, ReferAndEarn2):
 * closes the progress dialog and shares the link through the chooser, with the screen's referral
 * message from the server in front of it.
 */
public final class ReferAndEarn2LinkCallback implements OnSuccessListener<ShortDynamicLink> {

    public final Activity activity;
    public final String referMessage;
    public final Dialog progress;

    public ReferAndEarn2LinkCallback(Activity activity, String referMessage, Dialog progress) {
        this.activity = activity;
        this.referMessage = referMessage;
        this.progress = progress;
    }

    @Override
    public final void onSuccess(ShortDynamicLink link) {
        progress.dismiss();
        String message = referMessage == null ? "" : referMessage.trim();
        String text = message.isEmpty() ? link.getShortLink().toString() : message + "\n" + link.getShortLink().toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.refer_and_earn)));
    }
}
