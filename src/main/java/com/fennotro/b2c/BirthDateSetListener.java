/*
 * Receives the date chosen in the registration screen's birth-date picker and writes it back into
 * that screen's birth-date field as dd/MM/yyyy text.
 */
package com.fennotro.b2c;

import android.app.DatePickerDialog;
import android.widget.DatePicker;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.util.InputUtils;
import com.google.android.material.textfield.TextInputEditText;

public final class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final UserRegistration activity;

    public BirthDateSetListener(UserRegistration userRegistration) {
        this.activity = userRegistration;
    }

    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // DatePicker months are zero-based, so 1 is added. Picking 5 March 2000 gives month 2
            // and builds "5/3/2000", which the dd/MM/yyyy pattern still parses even though the
            // leading zeros are missing.
            String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;
            date = sdf.parse(selectedDate);
        } catch (ParseException e) {
            date = InputUtils.handleParseError(e);
        }

        String birthDate = InputUtils.formatDate("dd/MM/yyyy", date);

        this.activity.birthDateField.setText(birthDate);
    }
}
