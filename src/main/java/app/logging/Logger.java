/*
 * Sends log lines from every front to one shared back-end. The factories build Tagged fronts that
 * only carry a tag, and both their instance methods and the static forms end in the static print.
 * print filters by the shared level and hands the line to whichever Logger setImplementation
 * installed. Lines logged before setImplementation runs are dropped.
 */
package app.logging;

import android.util.Log;

/**
 * The project's one logger. Callers get a tagged logger from one of the factories; the lines go to
 * the back-end installed with {@link #setImplementation(Class)} (AndroidLogTree writes to
 * android.util.Log), filtered by the minimum priority given to {@link #setLevel(int)}.
 * <p>
 * {@code debug(String)}, {@code warn(String)}, {@code error(Object)}, {@code log(String)} and
 * {@code logError} are static, as some callers use them on the class; they tag the line with the
 * calling class.
 */
public abstract class Logger {

    /**
     * Null until setImplementation runs. print reads it once into a local, so a concurrent
     * replacement cannot make it null between the check and the call.
     */
    private static volatile Logger implementation;
    /**
     * Starts at VERBOSE, the lowest android.util.Log priority, so nothing is filtered until
     * setLevel raises it.
     */
    private static volatile int level = Log.VERBOSE;

    private final String tag;

    protected Logger() {
        this(null);
    }

    private Logger(String tag) {
        this.tag = tag;
    }

    // ---- configuration

    public static void setImplementation(Class<? extends Logger> implementationClass) {
        // newInstance needs an accessible no-argument constructor. When it fails, the
        // ReflectiveOperationException is rethrown as IllegalArgumentException and the previous
        // implementation stays installed.
        try {
            implementation = implementationClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create logger " + implementationClass, e);
        }
    }

    /**
     * Lines below minPriority are dropped in print. For example, setLevel(Log.WARN) drops DEBUG
     * and INFO but keeps WARN and ERROR.
     */
    public static void setLevel(int minPriority) {
        level = minPriority;
    }

    // ---- factories

    public static Logger forTag(String tag) {
        return new Tagged(tag);
    }

    /**
     * owner may be a Class or any instance, and both give a simple name through tagOf; a null
     * owner throws NullPointerException there.
     */
    public static Logger forClass(Object owner) {
        return forTag(tagOf(owner));
    }

    public static Logger forInstance(Object owner) {
        return forClass(owner);
    }

    public static Logger forObject(Object owner) {
        return forClass(owner);
    }

    public static Logger forContext(Object owner) {
        return forClass(owner);
    }

    public static Logger forName(String name) {
        return forTag(name);
    }

    public static Logger getLogger(Object owner) {
        return forClass(owner);
    }

    public static Logger getLogger(String name) {
        return forTag(name);
    }

    public static Logger get(Object owner) {
        return forClass(owner);
    }

    public static Logger of(Object owner) {
        return forClass(owner);
    }

    public static Logger init(Object owner) {
        return forClass(owner);
    }

    // ---- static forms, tagged with the calling class

    public static void debug(String message) {
        // callerTag reads a fixed stack depth, so it must be called directly from each public
        // static form.
        print(Log.DEBUG, callerTag(), message, null);
    }

    public static void log(String message) {
        print(Log.DEBUG, callerTag(), message, null);
    }

    public static void warn(String message) {
        print(Log.WARN, callerTag(), message, null);
    }

    public static void error(Object message) {
        print(Log.ERROR, callerTag(), String.valueOf(message), null);
    }

    public static void logError(Object message) {
        print(Log.ERROR, callerTag(), String.valueOf(message), null);
    }

    // ---- instance forms

    public void debug(String message, Throwable t) {
        print(Log.DEBUG, tag, message, t);
    }

    public void debug(Throwable t, String message) {
        print(Log.DEBUG, tag, message, t);
    }

    public void info(String message) {
        print(Log.INFO, tag, message, null);
    }

    /**
     * A String argument picks the static warn(String), even when called through an instance, so
     * that line is tagged with the calling class. Other objects come here and go through
     * String.valueOf.
     */
    public void warn(Object message) {
        print(Log.WARN, tag, String.valueOf(message), null);
    }

    public void warn(String message, Throwable t) {
        print(Log.WARN, tag, message, t);
    }

    public void warning(String message, Throwable t) {
        print(Log.WARN, tag, message, t);
    }

    public void error(String message, Throwable t) {
        print(Log.ERROR, tag, message, t);
    }

    public void error(Throwable t, String message) {
        print(Log.ERROR, tag, message, t);
    }

    public void logError(String message, Throwable t) {
        print(Log.ERROR, tag, message, t);
    }

    public void logException(Throwable t, String message) {
        print(Log.ERROR, tag, message, t);
    }

    public void write(String message) {
        print(Log.DEBUG, tag, message, null);
    }

    /**
     * String.format runs before print checks the level, so the formatting happens even when the
     * line is dropped. A call with only one argument resolves to the static debug(String) instead.
     */
    public void debug(String format, Object... args) {
        print(Log.DEBUG, tag, String.format(format, args), null);
    }

    /**
     * A Throwable detail selects error(String, Throwable) instead; any other object is appended,
     * so error("save", 42) logs "save: 42".
     */
    public void error(String message, Object detail) {
        print(Log.ERROR, tag, message + ": " + detail, null);
    }

    // ---- back-end hooks

    protected abstract void logVerbose(String tag, String message);

    protected abstract void logDebug(String tag, String message);

    protected abstract void logDebug(String tag, String message, Throwable t);

    protected abstract void logWarn(String tag, String message);

    protected abstract void logError(String tag, String message);

    protected abstract void logError(String tag, String message, Throwable t);

    protected abstract void logWtf(String tag, String message);

    protected abstract void logAssert(String tag, String message, Throwable t);

    private static void print(int priority, String tag, String message, Throwable t) {
        Logger out = implementation;
        // With no back-end installed the line is silently dropped; otherwise priorities below
        // level are filtered out.
        if (out == null || priority < level) {
            return;
        }
        switch (priority) {
            case Log.VERBOSE:
                out.logVerbose(tag, message);
                break;
            case Log.DEBUG:
            case Log.INFO:
                out.logDebug(tag, message, t);
                break;
            case Log.WARN:
                // logWarn takes no Throwable, so the stack trace text is appended to the message
                // after a newline.
                out.logWarn(tag, t == null ? message : message + "\n" + Log.getStackTraceString(t));
                break;
            default:
                out.logError(tag, message, t);
                break;
        }
    }

    private static String tagOf(Object owner) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        String name = type.getName();
        // Keeps the text after the last dot, so app.logging.Logger gives Logger, while a nested
        // class keeps its $ part, as in Logger$Tagged.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String callerTag() {
        // Index 0 is callerTag, 1 is the public static form and 2 is its caller; a stack shorter
        // than three frames falls back to Logger.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String name = stack.length > 2 ? stack[2].getClassName() : "Logger";
        int nested = name.indexOf('$');
        // Cuts at the first $, so nested and anonymous classes log under the outer class:
        // ee.syrenor.activity.BaseAuthActivity$1 becomes BaseAuthActivity.
        return name.substring(name.lastIndexOf('.') + 1, nested < 0 ? name.length() : nested);
    }

    /** A tagged front that hands every line to the installed implementation. */
    private static final class Tagged extends Logger {
        Tagged(String tag) {
            super(tag);
        }

        /**
         * The hooks stay empty because a Tagged front never writes itself: its methods go through
         * the static print to the installed implementation.
         */
        @Override
        protected void logVerbose(String tag, String message) {
        }

        @Override
        protected void logDebug(String tag, String message) {
        }

        @Override
        protected void logDebug(String tag, String message, Throwable t) {
        }

        @Override
        protected void logWarn(String tag, String message) {
        }

        @Override
        protected void logError(String tag, String message) {
        }

        @Override
        protected void logError(String tag, String message, Throwable t) {
        }

        @Override
        protected void logWtf(String tag, String message) {
        }

        @Override
        protected void logAssert(String tag, String message, Throwable t) {
        }
    }
}
