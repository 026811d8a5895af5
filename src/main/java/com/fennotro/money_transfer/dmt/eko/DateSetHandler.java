/*
 * Takes the date picked in a DatePickerDialog and writes it as day/month/year text into the birth
 * date field of the EkoCustomerRegistration screen that owns this handler.
 */
package com.fennotro.money_transfer.dmt.eko;


import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.util.InputUtils;
import com.google.android.material.textfield.TextInputEditText;

public final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    public final EkoCustomerRegistration activity;

    public DateSetHandler(EkoCustomerRegistration activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // DatePicker months start at 0, hence month + 1: picking 5 March 1990 arrives as month
            // 2 and builds the text 5/3/1990, which the dd/MM/yyyy pattern accepts.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = InputUtils.handleParseError(e);
        }

        String formatted = InputUtils.formatDate("dd/MM/yyyy", date);
        activity.birthDateField.setText(formatted);
    }
}
