/*
 * Writes the date chosen in a DatePickerDialog into the birth date field of Insurance as
 * dd/MM/yyyy text.
 */
package app.recharge.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;


import com.fennotro.recharge.Insurance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.widget.EditText;
import app.util.InputUtils;

public final class InsuranceDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final Insurance insurance;

    public InsuranceDateSetListener(Insurance insurance) {
        this.insurance = insurance;
    }

    @Override
    public final void onDateSet(DatePicker v, int y, int m, int d) {
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // DatePicker months start at 0, which is why m + 1 is used. Picking 5 March 1990 gives
            // m = 2 and the string "5/3/1990", which this pattern parses as 5 March 1990.
            date = sdf.parse(d + "/" + (m + 1) + "/" + y);
        } catch (ParseException e) {
            // On a parse failure, the value returned by InputUtils.handleParseError is used as the
            // date.
            date = InputUtils.handleParseError(e);
        }
        // The parsed date is formatted back with the same dd/MM/yyyy pattern before it is shown.
        String formattedDate = InputUtils.formatDate("dd/MM/yyyy", date);
        insurance.birthDateInput.setText(formattedDate);
    }
}
