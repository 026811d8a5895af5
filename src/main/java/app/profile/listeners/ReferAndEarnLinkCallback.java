package app.profile.listeners;

import android.app.Dialog;
import android.content.Intent;

import com.fennotro.profile.ReferAndEarn;
import com.fennotro.shreerecharge.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import app.core.AppUtils;

/**
 * Receives the short referral link. The progress dialog closes either way; a link is shared
 * through the chooser with the referral message in front of it, a failure is shown as a message.
 */
public final class ReferAndEarnLinkCallback
  implements OnCompleteListener<ShortDynamicLink>
{
  public final ReferAndEarn activity;
  public final Dialog progress;
  
  public ReferAndEarnLinkCallback(ReferAndEarn activity, Dialog progress)
  {
    this.activity = activity;
    this.progress = progress;
  }
  
  @Override
  public final void onComplete(Task<ShortDynamicLink> task)
  {
    progress.dismiss();
    if (task.isSuccessful() && task.getResult() != null && task.getResult().getShortLink() != null)
    {
      String message = activity.refer_message == null ? "" : activity.refer_message.trim();
      String text = message.isEmpty() ? task.getResult().getShortLink().toString() : message + "\n" + task.getResult().getShortLink().toString();
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, text);
      activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.refer_and_earn)));
    }
    else
    {
      AppUtils.showMessage(activity, activity.getResources().getString(R.string.something_went_wrong));
    }
  }
}
