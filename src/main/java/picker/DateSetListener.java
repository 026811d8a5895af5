package picker;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes the picked birth date into the add-beneficiary form as dd/MM/yyyy, the form the screen
 * parses back when it submits.
 */
public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final TeldevikAddBeneficiary activity;

    public DateSetListener(TeldevikAddBeneficiary activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        activity.birthDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()));
    }
}
