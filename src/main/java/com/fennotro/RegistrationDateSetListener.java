/*
 * Copies the date chosen in a DatePickerDialog into the Registration screen's birth date field as
 * dd/MM/yyyy text.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.util.InputUtils;

public final class RegistrationDateSetListener implements DatePickerDialog.OnDateSetListener {

  public final Registration registration;

  public RegistrationDateSetListener(Registration registration) {
    this.registration = registration;
  }

  @Override
  public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
    Date date;
    try {
      // The month arrives zero-based, hence the +1: month index 11 becomes 12 before the text is
      // parsed with the same pattern.
      date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
    } catch (ParseException e) {
      date = InputUtils.handleParseError(e);
    }
    String birthDate = InputUtils.formatDate("dd/MM/yyyy", date);
    registration.birthDate.setText(birthDate);
  }
}
