package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

public class Log2 {

  public static boolean enabled;

  // Tags and level prefixes, stored XOR-masked
  private static final String[] strings;

  static {
    final String[] masked = { "", "", "", "", "", "", "", "", "", "", "", "" };
    final int[] key = { 18, 66, 71, 47, 12 };
    for (int n = 0; n < masked.length; n++) {
      final char[] chars = masked[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (chars[i] ^ key[i % 5]);
      }
      masked[n] = new String(chars).intern();
    }
    strings = masked;
  }

  public static void setMinLevel(final LogLevel level) {
    minLevel = level;
  }

  /**
   * Returns a copy of the throwable and its causes, each keeping only its top stack trace element.
   */
  private static Throwable trimThrowable(final Throwable t) {
    if (t == null) {
      return null;
    }

    final Throwable clone = new Throwable(t.getMessage(), trimThrowable(t.getCause()));

    if (t.getStackTrace().length == 0) {
      clone.setStackTrace(new StackTraceElement[0]);
    } else {
      // Take the first stack trace element
      clone.setStackTrace(new StackTraceElement[] { t.getStackTrace()[0] });
    }

    return clone;
  }

  public static String stackTraceToString(final Throwable throwable) {
    return Log.getStackTraceString(throwable);
  }

  // Log
  public static void logDebug(String tag, String message) {
    emitLog(LogLevel.DEBUG, false, false, tag, message);
  }

  public static void logDebugThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.DEBUG, false, false, tag, message, throwable);
  }

  public static void logError(String tag, String message) {
    emitLog(LogLevel.ERROR, false, false, tag, message);
  }

  public static void logErrorThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.ERROR, false, false, tag, message, throwable);
  }

  public static void logInfo(String tag, String message) {
    emitLog(LogLevel.INFO, false, false, tag, message);
  }

  public static void logInfoThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.INFO, false, false, tag, message, throwable);
  }

  public static void logVerbose(String tag, String message) {
    emitLog(LogLevel.VERBOSE, false, false, tag, message);
  }

  public static void logWarning(String tag, String message) {
    emitLog(LogLevel.WARNING, false, false, tag, message);
  }

  public static void logWarningThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.WARNING, false, false, tag, message, throwable);
  }

  // Gated Logs
  public static void logDebugGated(String tag, String message) {
    emitLog(LogLevel.DEBUG, true, false, tag, message);
  }

  public static void logErrorGated(String tag, String message) {
    emitLog(LogLevel.ERROR, true, false, tag, message);
  }

  public static void logErrorGatedThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.ERROR, true, false, tag, message, throwable);
  }

  public static void logInfoGated(String tag, String message) {
    emitLog(LogLevel.INFO, true, false, tag, message);
  }

  public static void logInfoGatedThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.INFO, true, false, tag, message, throwable);
  }

  public static void logVerboseGated(String tag, String message) {
    emitLog(LogLevel.VERBOSE, true, false, tag, message);
  }

  public static void logWarningGated(String tag, String message) {
    emitLog(LogLevel.WARNING, true, false, tag, message);
  }

  public static void logWarningGatedThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.WARNING, true, false, tag, message, throwable);
  }

  // Local Logs
  public static void logDebugLocal(String tag, String message) {
    emitLog(LogLevel.DEBUG, false, true, tag, message);
  }

  public static void logDebugLocalThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.DEBUG, false, true, tag, message, throwable);
  }

  public static void logErrorLocal(String tag, String message) {
    emitLog(LogLevel.ERROR, false, true, tag, message);
  }

  public static void logErrorLocalThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.ERROR, false, true, tag, message, throwable);
  }

  public static void logInfoLocal(String tag, String message) {
    emitLog(LogLevel.INFO, false, true, tag, message);
  }

  public static void logInfoLocalThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.INFO, false, true, tag, message, throwable);
  }

  public static void logWarningLocal(String tag, String message) {
    emitLog(LogLevel.WARNING, false, true, tag, message);
  }

  public static void logWarningLocalThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.WARNING, false, true, tag, message, throwable);
  }

  // Gated Local Logs
  public static void logDebugGatedLocal(String tag, String message) {
    emitLog(LogLevel.DEBUG, true, true, tag, message);
  }

  public static void logErrorGatedLocal(String tag, String message) {
    emitLog(LogLevel.ERROR, true, true, tag, message);
  }

  public static void logErrorGatedLocalThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.ERROR, true, true, tag, message, throwable);
  }

  public static void logInfoGatedLocal(String tag, String message) {
    emitLog(LogLevel.INFO, true, true, tag, message);
  }

  public static void logVerboseGatedLocal(String tag, String message) {
    emitLog(LogLevel.VERBOSE, true, true, tag, message);
  }

  public static void logWarningGatedLocal(String tag, String message) {
    emitLog(LogLevel.WARNING, true, true, tag, message);
  }

  public static void logWarningGatedLocalThrowable(String tag, String message, Throwable throwable) {
    emitLogThrowable(LogLevel.WARNING, true, true, tag, message, throwable);
  }

  /**
   * Unified method for dispatching all logging events:
   * @param level the given LogLevel of the message
   * @param isGated true if this method is call from a gated logging method
   * @param isLocalOnly true if the log message should be sent to local logcat only
   * @param tag the tag of the message for logcat
   * @param message the log message
   */
  private static void emitLog(LogLevel level, boolean isGated, boolean isLocalOnly, String tag, String message) {
    if (!ob.h) {
      if (!isGated) {
        return;
      }
      tag = strings[4];
    }

    if (!isLocalOnly) {
      ru.a(level.getTag(), tag, message, null);
    }

    if (ob.h || minLevel.ordinal() <= level.ordinal()) {
      switch (LogLevelMap.LEVEL_CASES[level.ordinal()]) {
        case 1:
          Log.v(tag, strings[1] + message);
          break;
        case 2:
          Log.d(tag, strings[0] + message);
          break;
        case 3:
          Log.i(tag, strings[5] + message);
          break;
        case 4:
          Log.w(tag, strings[3] + message);
          break;
        case 5:
          Log.e(tag, strings[2] + message);
          break;
      }
    }
  }

  /**
   * Unified method for dispatching all logging events with a throwable:
   * @param level the given LogLevel of the message
   * @param isGated true if this method is call from a gated logging method
   * @param isLocalOnly true if the log message should be sent to local logcat only
   * @param tag the tag of the message for logcat
   * @param message the log message
   * @param throwable the throwable to be logged together with the message
   */
  private static void emitLogThrowable(LogLevel level, boolean isGated, boolean isLocalOnly, String tag, String message, Throwable throwable) {
    if (!ob.h) {
      if (!isGated) {
        return;
      }
      tag = strings[8];
    }

    if (r3.r() && !ob.h) {
      throwable = trimThrowable(throwable);
    }

    if (!isLocalOnly) {
      ru.a(level.getTag(), tag, message, throwable);
    }

    if (ob.h || minLevel.ordinal() <= level.ordinal()) {
      switch (LogLevelMap.LEVEL_CASES[level.ordinal()]) {
        case 1:
          Log.v(tag, strings[7] + message, throwable);
          break;
        case 2:
          Log.d(tag, strings[6] + message, throwable);
          break;
        case 3:
          Log.i(tag, strings[10] + message, throwable);
          break;
        case 4:
          Log.w(tag, strings[11] + message, throwable);
          break;
        case 5:
          Log.e(tag, strings[9] + message, throwable);
          break;
      }
    }
  }

  private static LogLevel minLevel = LogLevel.VERBOSE;
}
