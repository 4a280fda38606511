/*
 * Sends log calls to android.util.Log, gated by a release flag: error, warning and info always go
 * out, while debug and verbose are dropped once setIsRelease(true) has been called. Each Throwable
 * overload joins message and optional parts, then appends only the throwable's message, with no
 * separator and no stack trace.
 */
package com.galvilio.utilities.logger;

import android.util.Log;

public class AndroidLogger implements LoggerImpl
{
    // flag that indicates whether or not this is the release version
    private boolean isRelease = false;

    @Override
    public boolean shouldLog(Logger.Level level)
    {
        // With isRelease true, Debug and Verbose give false; any other case gives true.
        return level == Logger.Level.Error || level == Logger.Level.Warning ||
                level == Logger.Level.Info || !isRelease;
    }

    @Override
    public void setIsRelease(boolean isRelease)
    {
        this.isRelease = isRelease;
    }

    @Override
    public void d(String TAG, String message, String... optional)
    {
        // The flag is checked here as well, so the call is dropped in release builds even when a
        // caller skips shouldLog.
        if(!isRelease)
        {
            Log.d(TAG, Logger.join(message, optional));
        }
    }

    @Override
    public void d(String TAG, Throwable tr, String message, String... optional)
    {
        if(!isRelease)
        {
            message = Logger.join(message, optional);
            // tr.getMessage() may be null, and the StringBuffer in join then appends the text
            // null.
            Log.d(TAG, Logger.join(message, tr.getMessage()));
        }
    }

    @Override
    public void e(String TAG, String message, String... optional)
    {
        // Error output is never suppressed, whatever the release flag.
        Log.e(TAG, Logger.join(message, optional));
    }

    @Override
    public void e(String TAG, Throwable tr, String message, String... optional)
    {
        message = Logger.join(message, optional);
        Log.e(TAG, Logger.join(message, tr.getMessage()));
    }

    @Override
    public void i(String TAG, String message, String... optional)
    {
        // Info, like warnings and errors, ignores the release flag.
        Log.i(TAG, Logger.join(message, optional));
    }

    @Override
    public void i(String TAG, Throwable tr, String message, String... optional)
    {
        message = Logger.join(message, optional);
        Log.i(TAG, Logger.join(message, tr.getMessage()));
    }

    @Override
    public void v(String TAG, String message, String... optional)
    {
        if (!isRelease)
        {
            Log.v(TAG, Logger.join(message, optional));
        }
    }

    @Override
    public void v(String TAG, Throwable tr, String message, String... optional)
    {
        if (!isRelease)
        {
            message = Logger.join(message, optional);
            Log.v(TAG, Logger.join(message, tr.getMessage()));
        }
    }

    @Override
    public void w(String TAG, String message, String... optional)
    {
        Log.w(TAG, Logger.join(message, optional));
    }

    @Override
    public void w(String TAG, Throwable tr, String message, String... optional)
    {
        message = Logger.join(message, optional);
        Log.w(TAG, Logger.join(message, tr.getMessage()));
    }
}
