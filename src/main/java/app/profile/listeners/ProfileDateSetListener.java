package app.profile.listeners;

import app.util.InputUtils;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the picked birth date into a profile screen's birth date field as dd/MM/yyyy.
 */
public final class ProfileDateSetListener
  implements DatePickerDialog.OnDateSetListener
{
  public final EditText birthDateField;
  
  public ProfileDateSetListener(EditText birthDateField)
  {
    this.birthDateField = birthDateField;
  }
  
  @Override
  public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
  {
    Date date;
    try
    {
      // The picker's month counts from 0, so 1. For example, 9 March 2001 arrives as month 2 and
      // is parsed from "9/3/2001".
      date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
    }
    catch (ParseException e)
    {
      date = InputUtils.handleParseError(e);
    }
    // The pattern pads to two digits, so the field shows "09/03/2001".
    String text = InputUtils.formatDate("dd/MM/yyyy", date);
    birthDateField.setText(text);
  }
}
