package app.profile.listeners;

import app.util.InputUtils;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.profile.Profile1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the picked birth date into Profile1's birth date field as dd/MM/yyyy.
 */
public final class ProfileDateListener
  implements DatePickerDialog.OnDateSetListener
{
  public final Profile1 profile;
  
  public ProfileDateListener(Profile1 profile)
  {
    this.profile = profile;
  }
  
  @Override
  public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
  {
    Date date;
    try
    {
      // The picker's month counts from 0, so 9 March 2001 arrives as month 2.
      date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
    }
    catch (ParseException e)
    {
      date = InputUtils.handleParseError(e);
    }
    profile.txtBirthDate.setText(InputUtils.formatDate("dd/MM/yyyy", date));
  }
}
