/*
 * Runs a native MAS client on its own thread. The constructor loads two native libraries,
 * start(config) serializes the protocol config to bytes and starts the thread, and run() hands
 * those bytes to the native run method. Any exit code other than OK goes to the subclass's
 * runnerFailed. Use start(config), not plain start(), so a config is set before run() reads it.
 */
package com.galvilio.mas.sdk.internal;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.protocol.CodecException;
import com.galvilio.mas.sdk.internal.auto.MasClientExitCodes;
import com.galvilio.protocol.auto.mas.MasClientStandAloneConfig;
import com.galvilio.utilities.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class MasClientThread extends Thread
{
    private static final String TAG = MasClientThread.class.getName();

    private byte[] serializedConfig = null;

    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        @Override
        public void log(String message)
        {
            Logger.d(TAG, message);
        }
    });

    public MasClientThread(Context context)
    {
        super("MasClient");

        // Locking on the class makes concurrent constructors take turns using the shared static
        // ReLinker instance.
        synchronized (MasClientThread.class) {
            reLinker.loadLibrary(context, "MasClientRunner");
            reLinker.loadLibrary(context, "MasClientThread");
        }
    }

    public void start(MasClientStandAloneConfig msg) throws IOException, CodecException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        msg.serializeData(os);

        // Written before start(), so the new thread is guaranteed to see these bytes.
        serializedConfig = os.toByteArray();

        start();
    }

    @Override
    public void run()
    {
        // Runs on the new thread until the native client returns its exit code.
        int errorCode = run(serializedConfig);

        if (errorCode != MasClientExitCodes.MAS_RET_CODE_OK) {
            runnerFailed(errorCode);
        }
    }

    protected abstract void runnerFailed(int errorCode);

    public native int run(byte[] config);
}
