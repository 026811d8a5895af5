package com.fennotro.money_transfer.dmt.eko;

import util.DateFormatter;

import android.app.DatePickerDialog;
import android.support.v4.media.c_2;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    public final EkoCustomerRegistration activity;

    public DateSetHandler(EkoCustomerRegistration activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // The DatePicker month is zero-based, hence the + 1. For example, day 5 in month 0
            // becomes "5/1/" followed by the year, which is then parsed into a Date for the
            // formatter.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = c_2.f(e);
        }

        String formatted = DateFormatter.format("dd/MM/yyyy", date);
        activity.birthDateField.setText(formatted);
    }
}
