package com.galvilio.socket;

import android.content.Context;

import com.galvilio.utilities.logger.Logger;
import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;

import java.io.FileDescriptor;

/**
 * Native helpers for binding sockets to Android networks.
 */
public class SocketUtils
{
    private static final String TAG = SocketUtils.class.getName();

    /**
     * Routes ReLinker's messages to Logger at debug level, as VTunSocketApi does.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger()
    {
        @Override
        public void log(String message)
        {
            Logger.d(TAG, message);
        }
    });

    /**
     * Synchronized, so concurrent callers do not load the library twice at once.
     */
    public static synchronized void loadLibraries(Context context)
    {
        reLinker.loadLibrary(context, "SocketUtils");
    }

    /**
     * Returns the descriptor number of fd, or -1 when fd is null.
     */
    public static native int getFileDescriptor(FileDescriptor fd);

    /**
     * Binds the socket to the network with the given netId.
     *
     * @return 0 on success, otherwise the errno
     */
    public static native int setNetworkForSocket(int netId, int socketFd);
}
