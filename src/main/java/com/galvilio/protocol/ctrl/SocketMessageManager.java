package com.galvilio.protocol.ctrl;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.utilities.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Exchanges control messages over a local (UNIX domain, filesystem path) stream socket. Each frame
 * is a u32 big-endian length and one message. Callbacks and handlers run on the manager's own I/O
 * thread.
 */
public class SocketMessageManager
{
    public enum LocalServerMode
    {
        FilesystemPathServer,
        FilesystemPathClient
    }

    private static final String TAG = SocketMessageManager.class.getName();

    /** Pause between a client's connect attempts while start() waits for a server. */
    private static final int CONNECT_RETRY_MS = 20;

    /**
     * dispatch() iterates a snapshot, so handlers may be added or removed from any thread; one
     * added mid-dispatch misses the current message.
     */
    private final List<ProtocolMessageHandler<?>> handlers = new CopyOnWriteArrayList<>();

    /**
     * Each method reads this once into a local, because stop() may set it to null at any time.
     */
    private volatile Connection connection = null;

    /**
     * Called on the I/O thread once connected; isConnected() is already true.
     */
    protected void socketConnected()
    {
    }

    /**
     * Called once on the I/O thread when a client connect fails or the connection ends by itself,
     * never after stop().
     */
    protected void socketDisconnected()
    {
    }

    /**
     * Starts the manager without waiting for the connection; stops a previous one first. A client
     * tries to connect once.
     */
    public void start(String path, LocalServerMode mode)
    {
        start(path, mode, 0);
    }

    /**
     * Starts the manager, then waits up to timeoutMs for the connection; a client keeps trying to
     * connect for that long. A server is listening when this returns.
     *
     * @return whether it is connected
     */
    public boolean start(String path, LocalServerMode mode, int timeoutMs)
    {
        // The previous connection ends without socketDisconnected().
        stop();
        Connection c = new Connection(path, mode, timeoutMs);
        // Set before the thread starts, so isConnected() is already true when socketConnected()
        // runs.
        connection = c;
        c.start();
        try {
            // The latch is also released when connecting fails, so this returns early then. With a
            // timeout of 0, await returns at once.
            c.settled.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return isConnected();
    }

    /**
     * Closes the connection without calling socketDisconnected(). May be called from the I/O thread.
     */
    public void stop()
    {
        Connection c = connection;
        connection = null;
        // Exactly one of stop() and run()'s finally wins this compareAndSet; it closes the
        // sockets, and only run() also calls socketDisconnected().
        if (c != null && c.ended.compareAndSet(false, true)) {
            c.closeAll();
        }
    }

    public boolean isConnected()
    {
        Connection c = connection;
        // out is set only once the socket is in place.
        return c != null && c.out != null && !c.ended.get();
    }

    /**
     * Sends one message; thread-safe.
     *
     * @return false when not connected or the message could not be written
     */
    public boolean send(Message msg)
    {
        return send(msg, null);
    }

    /**
     * As send(Message); a responseHandler that is not null is set as a handler first.
     */
    public boolean send(Message msg, ProtocolMessageHandler<?> responseHandler)
    {
        if (responseHandler != null) {
            setHandler(responseHandler);
        }
        Connection c = connection;
        // Once ended is set, a stale Connection's stream is never written, even by a thread that
        // still holds c.
        OutputStream out = (c != null && !c.ended.get()) ? c.out : null;
        if (out == null) {
            return false;
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            msg.serializeData(body);
            // A 10-byte body gives 00 00 00 0A followed by the body; one array means one write.
            byte[] frame = ByteBuffer.allocate(4 + body.size()).putInt(body.size()).put(body.toByteArray()).array();
            // Locking on the stream keeps frames from concurrent senders from interleaving.
            synchronized (out) {
                out.write(frame);
            }
            return true;
        } catch (IOException | CodecException e) {
            Logger.e(TAG, e, "Failed to send " + msg.getClass().getSimpleName());
            return false;
        }
    }

    public void setHandler(ProtocolMessageHandler<?> handler)
    {
        // A handler already present is not added twice.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(ProtocolMessageHandler<?> handler)
    {
        handlers.remove(handler);
    }

    private void dispatch(byte[] body)
    {
        Message base = new Message();
        try {
            // Decoded only as the base once; each handler parses the derived type itself. Unknown
            // fields do not stop dispatch.
            base.deserializeBase(new ReadBuffer(body));
        } catch (CodecException e) {
            Logger.e(TAG, "Dropping a message that does not decode: " + e.getErrorCode());
            return;
        }
        // Every handler sees every message; a failure in one is logged and the rest still run.
        for (ProtocolMessageHandler<?> handler : handlers) {
            try {
                handler.offer(base);
            } catch (CodecException e) {
                Logger.e(TAG, "Dropping a message that does not decode: " + e.getErrorCode());
            } catch (RuntimeException e) {
                Logger.e(TAG, e, "Message handler failed");
            }
        }
    }

    private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * One connection: its sockets and I/O thread. Whichever comes first, stop() or the thread's
     * end, sets ended; only the thread's end calls socketDisconnected().
     */
    private class Connection extends Thread
    {
        final String path;
        final LocalServerMode mode;
        final int timeoutMs;
        final CountDownLatch settled = new CountDownLatch(1);
        final AtomicBoolean ended = new AtomicBoolean(false);
        volatile OutputStream out = null;
        private LocalSocket bound = null;
        private LocalServerSocket server = null;
        private LocalSocket socket = null;
        private IOException bindError = null;

        Connection(String path, LocalServerMode mode, int timeoutMs)
        {
            super("SocketMessageManager");
            // A daemon thread, so it does not keep the process alive.
            setDaemon(true);
            this.path = path;
            this.mode = mode;
            this.timeoutMs = timeoutMs;
            if (mode == LocalServerMode.FilesystemPathServer) {
                // Listen now, so a client may connect as soon as start() returns.
                new File(path).delete();
                bound = new LocalSocket();
                try {
                    bound.bind(address());
                    // A bind error is kept and rethrown by accept() on the I/O thread, so the
                    // constructor never throws.
                    server = new LocalServerSocket(bound.getFileDescriptor());
                } catch (IOException e) {
                    bindError = e;
                }
            }
        }

        @Override
        public void run()
        {
            try {
                // setSocket() and closeAll() share the lock, so a socket obtained after stop() is
                // closed here.
                setSocket(mode == LocalServerMode.FilesystemPathServer ? accept() : connect());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                // Released after out is set, so start() sees isConnected() as true.
                settled.countDown();
                // stop() may have run during the connect.
                if (!ended.get()) {
                    socketConnected();
                }
                while (!ended.get()) {
                    // readInt() throws EOFException when the peer closes; this ends the loop
                    // through the catch.
                    int length = in.readInt();
                    // readInt() is signed, so a length of 2^31 or more arrives negative and is
                    // rejected.
                    if (length < 0) {
                        throw new IOException("Bad frame length " + length);
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    dispatch(body);
                }
            } catch (IOException e) {
                Logger.d(TAG, "Control socket " + path + " closed: " + e);
            } finally {
                // Also released on failure, so start() does not wait out its full timeout.
                settled.countDown();
                // Skipped when stop() already ended this connection.
                if (ended.compareAndSet(false, true)) {
                    closeAll();
                    socketDisconnected();
                }
            }
        }

        private LocalSocketAddress address()
        {
            return new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM);
        }

        private LocalSocket accept() throws IOException
        {
            if (bindError != null) {
                throw bindError;
            }
            return server.accept();
        }

        /**
         * LocalSocket.connect(address, timeout) is unsupported on Android, so the wait is a retry
         * loop here.
         */
        private LocalSocket connect() throws IOException
        {
            // This allows timeoutMs / 20 retries after the first try: 1000 ms gives 50 retries 20
            // ms apart, and 0 gives a single try.
            for (int attempt = timeoutMs / CONNECT_RETRY_MS; ; attempt--) {
                LocalSocket s = new LocalSocket();
                try {
                    s.connect(address());
                    return s;
                } catch (IOException e) {
                    s.close();
                    // Checking ended lets stop() cut the retries short.
                    if (attempt <= 0 || ended.get()) {
                        throw e;
                    }
                }
                try {
                    Thread.sleep(CONNECT_RETRY_MS);
                } catch (InterruptedException e) {
                    // Turns the interrupt into a failed connect, which ends run().
                    throw new IOException(e);
                }
            }
        }

        private synchronized void setSocket(LocalSocket s) throws IOException
        {
            if (ended.get()) {
                s.close();
                throw new IOException("Stopped");
            }
            socket = s;
        }

        synchronized void closeAll()
        {
            // Any of these may still be null; closeQuietly skips those.
            closeQuietly(socket);
            closeQuietly(server);
            closeQuietly(bound);
        }
    }
}
