package app.profile.listeners;

import app.util.InputUtils;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.profile.EKYCProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.google.android.material.textfield.TextInputEditText;

public final class EkycDateSetListener
  implements DatePickerDialog.OnDateSetListener
{
  public final EKYCProfile profile;
  
  public EkycDateSetListener(EKYCProfile profile)
  {
    this.profile = profile;
  }
  
  @Override
  public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
  {
    Date date;
    try
    {
      // The picker's month is zero-based, hence the +1. For example, 5 Jan 2000 arrives as month 0
      // and is parsed from "5/1/2000".
      date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
    }
    catch (ParseException e)
    {
      date = InputUtils.handleParseError(e);
    }
    // Formatting pads day and month to two digits, giving "05/01/2000".
    String text = InputUtils.formatDate("dd/MM/yyyy", date);
    profile.birthDateField.setText(text);
  }
}
