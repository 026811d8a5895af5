package app.recharge.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import util.DateUtils;

import com.fennotro.recharge.Insurance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
            date = sdf.parse(d + "/" + (m + 1) + "/" + y);
        } catch (ParseException e) {
            date = android.support.v4.media.c_2.f(e);
        }
        // The result fills the birth date field.
        String formattedDate = DateUtils.formatDate("dd/MM/yyyy", date);
        insurance.birthDateInput.setText(formattedDate);
    }
}
