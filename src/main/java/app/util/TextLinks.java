package app.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

/**
 * Turns words inside a label's text into links.
 */
public final class TextLinks {

    /**
     * Makes each given part of the label's text a link that runs its listener. A part that does
     * not occur in the text is skipped.
     */
    public static void linkText(TextView label, Pair<String, View.OnClickListener>[] links) {
        SpannableString text = new SpannableString(label.getText());
        for (Pair<String, View.OnClickListener> link : links) {
            int start = text.toString().indexOf(link.first);
            if (start < 0) {
                continue;
            }
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    link.second.onClick(view);
                }
            }, start, start + link.first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label.setMovementMethod(LinkMovementMethod.getInstance());
        label.setText(text);
    }
}
