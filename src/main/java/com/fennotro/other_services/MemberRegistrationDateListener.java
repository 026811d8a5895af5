/*
 * Turns the day, month and year chosen in a DatePickerDialog into text for the MemberRegistration
 * birth date field. The pieces are parsed into a Date and formatted back with the same dd/MM/yyyy
 * pattern.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.widget.DatePicker;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.util.InputUtils;
import com.google.android.material.textfield.TextInputEditText;

public final
class MemberRegistrationDateListener implements DatePickerDialog.OnDateSetListener{
	public final MemberRegistration registration;
	public MemberRegistrationDateListener(MemberRegistration target){ registration=target; }	
	@Override
        public final void onDateSet(DatePicker view, int y, int m, int d) {
            Date date;
            String pattern = "dd/MM/yyyy";
            try {
                // The picker's month is zero-based, so one is added. Day 5 and month index 0 give
                // "5/1/" plus the year, which dd/MM/yyyy accepts.
                date = new SimpleDateFormat(pattern).parse(d + "/" + (m + 1) + "/" + y);
            } catch (ParseException e) {
                // If parsing fails, the Date comes from InputUtils.handleParseError and formatting
                // still goes ahead with it.
                date = InputUtils.handleParseError(e);
            }
	    String text=InputUtils.formatDate(pattern,date);
	    registration.birthDate.setText(text);
    }
}
