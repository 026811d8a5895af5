/*
 * Builds and shows a confirmation dialog entirely in code: a vertical column with the title, the
 * message, and a row of at most two equal-width buttons. Each button hands this dialog to its
 * RequestConfig callback, and that callback decides whether to close it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.request.RequestConfig;

/**
 * A title, a message and two buttons, each with its label, icon and action (RequestConfig).
 */
public class ConfirmDialog extends BaseDialog {
    public Activity activity;
    public String title;
    public String message;
    public boolean cancelable;
    public RequestConfig positive;
    public RequestConfig negative;

    public ConfirmDialog(Activity activity, String title, String message, boolean cancelable, RequestConfig positive, RequestConfig negative) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        this.positive = positive;
        this.negative = negative;
    }

    public void show() {
        dialog = new Dialog(activity);
        dialog.setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels, so a density of 2.0 gives 32 px of padding on every side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        layout.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        layout.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button comes first, so it sits at the left of the row. A null config is
        // skipped, which means passing one null gives a dialog with a single button.
        for (RequestConfig config : new RequestConfig[]{negative, positive}) {
            if (config == null) {
                continue;
            }
            Button button = new Button(activity);
            button.setText(config.name);
            // config.code is used as a drawable resource id and drawn left of the label; a value
            // of 0 means no icon.
            button.setCompoundDrawablesWithIntrinsicBounds(config.code, 0, 0, 0);
            // The button does not close the dialog itself. The callback receives this dialog and
            // must call dismiss() if the dialog should close.
            button.setOnClickListener(view -> config.callback.onAction(ConfirmDialog.this));
            // A width of 0 with weight 1 splits the row equally between the buttons that are
            // present.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(buttons);
        dialog.setContentView(layout);
        // A failure while showing is printed and swallowed, so show() returns normally.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
