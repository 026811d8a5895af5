package listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fennotro.wallet.FundRequest;

import java.util.Calendar;

import app.util.InputUtils;

/**
 * Writes the date picked in a DatePickerDialog into a text field as dd/MM/yyyy, the format the
 * calling screens read back when the picker is opened again.
 */
public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final EditText dateField;

    public DatePickedListener(EditText dateField) {
        this.dateField = dateField;
    }

    /**
     * For the fund request screen: the picked date goes into its payment date field.
     */
    public DatePickedListener(FundRequest activity) {
        this.dateField = activity.paymentDateInput;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        dateField.setText(InputUtils.formatDate("dd/MM/yyyy", calendar.getTime()));
    }
}
