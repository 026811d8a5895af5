/*
 * Opens a WhatsApp chat for the number typed on the login screen by launching an ACTION_VIEW
 * intent through a chooser.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import app.util.InputUtils;

public final class WhatsAppShareClickListener implements View.OnClickListener {

  public final LoginActivity activity;
  public final TextView phoneView;

  public WhatsAppShareClickListener(LoginActivity activity, TextView phoneView) {
    this.activity = activity;
    this.phoneView = phoneView;
  }

  @Override
  public final void onClick(View view) {
    // The trimmed number is appended after the 91 prefix, so the field should hold the number
    // without a country code.
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(InputUtils.newBuilder("https://api.whatsapp.com/send?phone=91").append(phoneView.getText().toString().trim()).toString()));
    activity.startActivity(Intent.createChooser(i, ""));
  }
}
