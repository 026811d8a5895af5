package app.camera.util;

import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Levels run 0 verbose, 1 info, 2 warning, 3 error. minLevel is static, so changing it affects
 * every instance.
 */
public final class CameraLogger
{
  /**
   * Copy-on-write, so sinks can be added or removed while log is iterating over them.
   */
  public static CopyOnWriteArraySet<LogSink> sinks = new CopyOnWriteArraySet();
  public static LogSink logcatSink;
  /**
   * Defaults to 3, so only error calls reach the sinks until this is lowered.
   */
  public static int minLevel = 3;
  public String tag;
  
  static
  {
    logcatSink = new LogSink()
    {
      @Override
      public final void log(int level, String tag, String message, Throwable throwable)
      {
        // Levels outside 0..3 are dropped by the logcat sink.
        if (level != 0)
        {
          if (level != 1)
          {
            if (level != 2)
            {
              if (level != 3) {
                return;
              }
              Log.e(tag, message, throwable);
              return;
            }
            Log.w(tag, message, throwable);
            return;
          }
          Log.i(tag, message, throwable);
          return;
        }
        Log.v(tag, message, throwable);
      }
    };
    sinks.add(logcatSink);
  }
  
  public CameraLogger(String tag)
  {
    this.tag = tag;
  }
  
  /**
   * Returns the joined message, or null when the level is filtered out or no sinks are registered.
   * The last Throwable in args is passed to the sinks and also printed into the text.
   */
  public final String log(int level, Object... args)
  {
    if ((minLevel <= level) && (sinks.size() > 0))
    {
      Throwable throwable = null;
      StringBuilder builder = new StringBuilder();
      for (Object arg : args)
      {
        if ((arg instanceof Throwable)) {
          throwable = (Throwable)arg;
        }
        builder.append(String.valueOf(arg));
        builder.append(" ");
      }
      // Args are joined with spaces and the trailing space is trimmed, e.g. ("a", 5) gives "a 5".
      String message = builder.toString().trim();
      Iterator<LogSink> iterator = sinks.iterator();
      while (iterator.hasNext()) {
        iterator.next().log(level, tag, message, throwable);
      }
      return message;
    }
    return null;
  }
  
  public final String error(Object... args)
  {
    return log(3, args);
  }
  
  public final String info(Object... args)
  {
    return log(1, args);
  }
  
  public final String verbose(Object... args)
  {
    return log(0, args);
  }
  
  public final String warning(Object... args)
  {
    return log(2, args);
  }
  
  public static interface LogSink
  {
    public abstract void log(int level, String tag, String message, Throwable throwable);
  }
}
