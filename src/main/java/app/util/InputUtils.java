package app.util;

import android.content.Context;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.profile.Profile1;

import app.core.AppUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class InputUtils
{
  /**
   * Length after trimming, so input that is only whitespace counts as 0.
   */
  public static int getTextLength(EditText editText)
  {
    return editText.getText().toString().trim().length();
  }
  
  /**
   * Both values are encoded; an existing entry under either key is replaced.
   */
  public static void putEncodedPair(String value, HashMap map, String key, String otherValue, String otherKey)
  {
    map.put(key, AppUtils.encode(value));
    map.put(otherKey, AppUtils.encode(otherValue));
  }
  
  public static void setBackgroundDrawable(Profile1 profile, int drawableRes, Resources.Theme theme, View view)
  {
    view.setBackground(profile.getResources().getDrawable(drawableRes, theme));
  }
  
  public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue)
  {
    // Returns defaultValue when the extra is absent; the boxing does not change the value.
    return Boolean.valueOf(intent.getBooleanExtra(name, defaultValue)).booleanValue();
  }
  
  public static void setTextColorRes(Context context, int colorRes, TextView textView)
  {
    textView.setTextColor(context.getResources().getColor(colorRes));
  }
  
  /**
   * Compares the trimmed text exactly, case-sensitive.
   */
  public static boolean textEquals(TextView textView, String text)
  {
    return textView.getText().toString().trim().equals(text);
  }
  
  public static StringBuilder buildString(String first, String second)
  {
    return new StringBuilder().append(first).append(second);
  }
  
  public static StringBuilder buildStringThree(String first, String second, String third)
  {
    return new StringBuilder().append(first).append(second).append(third);
  }
  
  public static StringBuilder buildStringWithInt(String prefix, int value, String suffix)
  {
    return new StringBuilder().append(prefix).append(value).append(suffix);
  }
  
  /**
   * Appends to the caller's builder and returns everything it holds, not just these three parts.
   */
  public static String appendAll(StringBuilder builder, String first, String second, String third)
  {
    builder.append(first);
    builder.append(second);
    builder.append(third);
    return builder.toString();
  }
  
  /**
   * For example, 2.345 at scale 2 with HALF_UP appends "2.35". toPlainString never uses exponent
   * form.
   */
  public static String appendScaled(BigDecimal value, int scale, RoundingMode roundingMode, StringBuilder builder, String suffix)
  {
    builder.append(value.setScale(scale, roundingMode).toPlainString());
    builder.append(suffix);
    return builder.toString();
  }
  
  public static String concatInt(String text, int value)
  {
    return text + value;
  }
  
  public static String concatLong(String prefix, long value, String suffix)
  {
    return prefix + value + suffix;
  }
  
  public static String concatStrings(String first, String second, String third)
  {
    return first + second + third;
  }
  
  public static String concatThree(int capacity, String first, String second, String third)
  {
    return new StringBuilder(capacity).append(first).append(second).append(third).toString();
  }
  
  public static String concatWithInt(int capacity, String text, int value)
  {
    return new StringBuilder(capacity).append(text).append(value).toString();
  }
  
  public static String getEditValue(EditText editText)
  {
    return editText.getText().toString().trim();
  }
  
  /**
   * A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe class is
   * shared.
   */
  public static String formatDate(String pattern, Date date)
  {
    return new SimpleDateFormat(pattern).format(date);
  }
  
  public static String getInputValue(TextInputEditText editText)
  {
    return editText.getText().toString().trim();
  }
  
  /**
   * Snapshot copy, so later changes to map do not show through. The result rejects writes.
   */
  public static Map unmodifiableCopy(HashMap map)
  {
    return Collections.unmodifiableMap(new HashMap(map));
  }
  
  /**
   * Integer math that multiplies before dividing: (5, 3, 2, 1) gives 15 / 2 + 1 = 8. The product
   * can overflow, and a divisor of 0 throws.
   */
  public static int scaleAndOffset(int value, int multiplier, int divisor, int offset)
  {
    return value * multiplier / divisor + offset;
  }

  /**
   * Puts the view's trimmed text, encoded, into the request parameters.
   */
  public static void putText(TextView view, HashMap<String, String> params, String key)
  {
    params.put(key, AppUtils.encode(view.getText().toString().trim()));
  }

  public static void putTextExtra(TextView view, Intent intent, String key)
  {
    intent.putExtra(key, view.getText().toString().trim());
  }

  public static void putEncodedPair(String value, HashMap params, String key, int otherValue, String otherKey)
  {
    putEncodedPair(value, params, key, String.valueOf(otherValue), otherKey);
  }

  /**
   * The extras a service screen starts from: the service id (as text, the way the operator picker
   * and the service screen read it) and its name's string resource.
   */
  public static void putServiceExtras(int serviceId, Intent intent, String idKey, String nameKey, int nameRes)
  {
    intent.putExtra(idKey, String.valueOf(serviceId));
    intent.putExtra(nameKey, nameRes);
  }

  public static String getTextValue(TextView view)
  {
    return view.getText().toString().trim();
  }

  public static int getTextLength(TextView view)
  {
    return view.getText().toString().trim().length();
  }

  /**
   * A ten-digit Indian mobile number (AppUtils.isValidMobile) in the field.
   */
  public static boolean isValidMobile(EditText editText)
  {
    return AppUtils.isValidMobile(editText.getText().toString().trim());
  }

  /**
   * Whether the text is the given string resource, e.g. a menu label against its title.
   */
  public static boolean isString(Context context, int resId, String text)
  {
    return context.getString(resId).equals(text);
  }

  public static boolean isString(Fragment fragment, int resId, String text)
  {
    return isString(fragment.requireContext(), resId, text);
  }

  public static void setStatusText(Context context, int colorRes, TextView textView, int textRes)
  {
    textView.setText(textRes);
    setTextColorRes(context, colorRes, textView);
  }

  public static void setScaledText(BigDecimal value, int scale, RoundingMode roundingMode, TextView textView)
  {
    textView.setText(value.setScale(scale, roundingMode).toPlainString());
  }

  /**
   * Dates after today can't be picked; the picker then shows.
   */
  public static void configureDatePicker(DatePicker datePicker, DatePickerDialog dialog)
  {
    datePicker.setMaxDate(System.currentTimeMillis());
    dialog.show();
  }

  /**
   * A date that could not be parsed counts as now.
   */
  public static Date handleParseError(ParseException e)
  {
    e.printStackTrace();
    return new Date();
  }

  public static StringBuilder newBuilder(String text)
  {
    return new StringBuilder(text);
  }

  public static String concat(String first, String second)
  {
    return first + second;
  }

  public static String appendAll(StringBuilder builder, String first, String second)
  {
    return builder.append(first).append(second).toString();
  }

  /**
   * A date typed as dd/MM/yyyy, rewritten in the pattern the backend asks for (a parameter's
   * bill_fetch or bill_pay format, e.g. "yyyy-MM-dd"). An empty pattern or a value that is not a
   * dd/MM/yyyy date is returned unchanged.
   */
  public static String convertDate(String pattern, String value)
  {
    try
    {
      if (pattern == null || pattern.trim().isEmpty())
      {
        return value;
      }
      SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
      input.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      Date date = input.parse(value, position);
      if (date == null || position.getIndex() != value.length())
      {
        return value;
      }
      return new SimpleDateFormat(pattern.trim()).format(date);
    }
    catch (Exception e)
    {
      return value;
    }
  }
}
