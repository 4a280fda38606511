/*
 * Contract a logging back end implements for the Logger facade: one method pair per level, with
 * and without a Throwable, plus the release flag and a per-level check.
 */
package com.galvilio.utilities.logger;

public interface LoggerImpl
{
    void setIsRelease(boolean isRelease);
    void d(String TAG, String message, String... optional);
    void d(String TAG, Throwable tr, String message, String... optional);
    void e(String TAG, String message, String... optional);
    void e(String TAG, Throwable tr, String message, String... optional);
    void i(String TAG, String message, String... optional);
    void i(String TAG, Throwable tr, String message, String... optional);
    void v(String TAG, String message, String... optional);
    void v(String TAG, Throwable tr, String message, String... optional);
    void w(String tag, String message, String... optional);
    void w(String TAG, Throwable tr, String message, String... optional);
    /**
     * Reports whether a message at this level would be written.
     */
    boolean shouldLog(Logger.Level level);
}
