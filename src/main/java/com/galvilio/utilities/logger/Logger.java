/*
 * Static entry point for logging that forwards every call to one AndroidLogger created when the
 * class loads, so the release flag set through setIsRelease applies to all callers. It also
 * provides the join helper the implementation uses to build messages.
 */
package com.galvilio.utilities.logger;

public class Logger
{
    /**
     * Severity levels, least to most severe; AndroidLogger treats Info, Warning and Error alike,
     * and Verbose and Debug alike.
     */
    public enum Level
    {
        Verbose,
        Debug,
        Info,
        Warning,
        Error
    }

    /**
     * Final and built once, so the implementation cannot be swapped at run time.
     */
    private static final LoggerImpl loggerImpl = new AndroidLogger();

    /**
     * Lets callers skip building a message when its level would be dropped.
     */
    public static boolean shouldLog(Level level)
    {
        return loggerImpl.shouldLog(level);
    }

    /**
     * This method should always be called to make sure logging is not enabled on a binary release
     */
    public static void setIsRelease(boolean isRelease)
    {
        loggerImpl.setIsRelease(isRelease);
    }

    public static void d(String TAG, String message, String... optional)
    {
        loggerImpl.d(TAG, message, optional);
    }

    public static void d(String TAG, Throwable tr, String message, String... optional)
    {
        loggerImpl.d(TAG, tr, message, optional);
    }

    public static void e(String TAG, String message, String... optional)
    {
        loggerImpl.e(TAG, message, optional);
    }

    public static void e(String TAG, Throwable tr, String message, String... optional)
    {
        loggerImpl.e(TAG, tr, message, optional);
    }

    public static void i(String TAG, String message, String... optional)
    {
        if(loggerImpl != null)
        {
            loggerImpl.i(TAG, message, optional);
        }
    }

    public static void i(String TAG, Throwable tr, String message, String... optional)
    {
        loggerImpl.i(TAG, tr, message, optional);
    }

    public static void w(String TAG, String message, String... optional)
    {
        loggerImpl.w(TAG, message, optional);
    }

    public static void w(String TAG, Throwable tr, String message, String... optional)
    {
        loggerImpl.w(TAG, tr, message, optional);
    }

    public static void v(String TAG, String message, String... optional)
    {
        loggerImpl.v(TAG, message, optional);
    }

    public static void v(final String TAG, final Throwable tr, String message, String... optional)
    {
        loggerImpl.v(TAG, tr, message, optional);
    }

    /**
     * Concatenates with no separator: join("a", "b", "c") gives "abc". It is protected, so it is
     * reachable from this package, including AndroidLogger.
     */
    protected static String join(String s, String... additional)
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(s);

        for (int i = 0; i < additional.length; i++)
        {
            buffer.append(additional[i]);
        }

        return buffer.toString();

    }
}
