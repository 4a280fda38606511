/*
 * Implements QualityChecker by passing doCheckWithFd straight to native code. Each constructor
 * call loads "QNS" and then "QualityCheckerNative" through a ReLinker instance that logs to
 * Logger.d. As a result, both libraries are loaded before any instance can run the native check.
 */
package com.galvilio.quality;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.utilities.logger.Logger;

/**
 * class implementing the QualityChecker interface using a native implementation
 */
public class QualityCheckerNative implements QualityChecker {
    private static final String TAG = QualityCheckerNative.class.getName();

    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        public void log(String message) {
            Logger.d(TAG, message);
        }
    });


    public QualityCheckerNative(Context context) {
        // loads the QNS and QualityCheckerNative native libraries
        synchronized (QualityCheckerNative.class) {
            reLinker.loadLibrary(context, "QNS");
            reLinker.loadLibrary(context, "QualityCheckerNative");
        }
    }

    @Override
    public native boolean doCheckWithFd(int netFd, QualityChecker.CheckConfig cfg, QualityChecker.CheckResult res);

}
