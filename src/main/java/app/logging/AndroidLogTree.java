/*
 * Sends log calls to the Android system log. Each Logger override maps its level to an
 * android.util.Log priority and passes tag, message and optional throwable to println. println
 * merges the stack trace into the text and splits results of 4000 characters or more into several
 * log entries.
 */
package app.logging;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AndroidLogTree extends Logger {
    /**
     * Renders the full stack trace as a string, and returns null for a null throwable. The writer
     * is flushed before reading so that no buffered text is lost.
     */
    private String stackTraceToString(Throwable th) {
        if (th == null) {
            return null;
        }
        StringWriter stringWriter = new StringWriter(256);
        PrintWriter printWriter = new PrintWriter(stringWriter, false);
        th.printStackTrace(printWriter);
        printWriter.flush();
        String trace = stringWriter.toString();
        printWriter.close();
        return trace;
    }

    private void println(int priority, String tag, String message, Throwable t) {
        // Nothing is logged when the message is null or empty and there is no throwable.
        if (!TextUtils.isEmpty(message) || t != null) {
            if (TextUtils.isEmpty(message)) {
                message = stackTraceToString(t);
            } else if (t != null) {
                // With both present, the trace follows the message on a new line, so "failed" plus
                // an exception becomes "failed", a newline, then the trace.
                message = message + "\n" + stackTraceToString(t);
            }
            if (!TextUtils.isEmpty(message)) {
                if (message.length() < 4000) {
                    Log.println(priority, tag, message);
                    return;
                }
                // Long messages are split at line breaks into chunks of at most 4000 characters.
                int i = 0;
                // Each pass handles one line, from i up to the next newline or the end. A
                // 9000-character line without breaks is logged as 0–4000, 4000–8000 and 8000–9000,
                // and i++ then steps past the newline or the end. An empty line between two
                // newlines still yields one call with an empty string, because the do-while body
                // runs once.
                while (i < message.length()) {
                    int newline = message.indexOf(10, i);
                    if (newline == -1) {
                        newline = message.length();
                    }
                    do {
                        int end = Math.min(newline, i + 4000);
                        Log.println(priority, tag, message.substring(i, end));
                        i = end;
                    } while (i < newline);
                    i++;
                }
            }
        }
    }

    /**
     * Both logWtf and logAssert log at ASSERT priority through println, so they share the same
     * splitting path.
     */
    @Override
    protected void logWtf(String tag, String message) {
        println(Log.ASSERT, tag, message, null);
    }

    @Override
    protected void logError(String tag, String message, Throwable t) {
        println(Log.ERROR, tag, message, t);
    }

    @Override
    protected void logDebug(String tag, String message, Throwable t) {
        println(Log.DEBUG, tag, message, t);
    }

    @Override
    protected void logWarn(String tag, String message) {
        println(Log.WARN, tag, message, null);
    }

    @Override
    protected void logDebug(String tag, String message) {
        println(Log.DEBUG, tag, message, null);
    }

    @Override
    protected void logVerbose(String tag, String message) {
        println(Log.VERBOSE, tag, message, null);
    }

    @Override
    protected void logError(String tag, String message) {
        println(Log.ERROR, tag, message, null);
    }

    @Override
    protected void logAssert(String tag, String message, Throwable t) {
        println(Log.ASSERT, tag, message, t);
    }
}
