/*
 * Reacts to edits of a watched text field on Landline. After each change it clears the account
 * number input, then shows the account number layout only if the current operator id text is in
 * the activity's operatorCodes list.
 */
package app.recharge.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fennotro.recharge.Landline;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.util.InputUtils;
import java.util.ArrayList;

public final class LandlineTextWatcher implements TextWatcher {
    public final Landline landline;

    public LandlineTextWatcher(Landline landline) {
        this.landline = landline;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The input is cleared first, so a number typed for one operator is not carried over to
        // another.
        landline.accountNumberInput.setText("");
        String operatorCode = InputUtils.getTextValue(landline.operatorIdText);
        // contains compares with equals, so the code must match an entry exactly. Any other value
        // hides the layout with GONE, which also removes its space from the screen.
        if (landline.operatorCodes.contains(operatorCode)) {
            landline.accountNumberLayout.setVisibility(View.VISIBLE);
        } else {
            landline.accountNumberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only afterTextChanged does any work; TextWatcher requires the other two callbacks, and they
     * are left empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
