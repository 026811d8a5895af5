package app.profile.listeners;

import app.util.InputUtils;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.profile.Profile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ProfileDateSetListener
  implements DatePickerDialog.OnDateSetListener
{
  public final Profile profile;
  
  public ProfileDateSetListener(Profile profile)
  {
    this.profile = profile;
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
    profile.txtBirthDate.setText(text);
  }
}
