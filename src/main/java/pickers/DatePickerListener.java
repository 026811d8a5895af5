package pickers;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes the picked birth date into the transfer form as dd/MM/yyyy, the form the screen parses
 * back when it submits.
 */
public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final TeldevikMoneyTransfer activity;

    public DatePickerListener(TeldevikMoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        activity.birthDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()));
    }
}
