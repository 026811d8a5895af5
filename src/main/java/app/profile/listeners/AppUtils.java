package app.profile.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.profile.Profile1;

import common.AppHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AppUtils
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
    map.put(key, AppHelper.encode(value));
    map.put(otherKey, AppHelper.encode(otherValue));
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
}
