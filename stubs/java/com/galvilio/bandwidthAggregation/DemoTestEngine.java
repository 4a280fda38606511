package com.galvilio.bandwidthAggregation;

import com.galvilio.mas.sdk.MasSocket;
import com.galvilio.mas.sdk.MasSocketFactory;
import com.galvilio.mas.sdk.MasSocketTag;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.mas.SetMasIfaceRateLimit;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the vendor's native demo test engine (libNativeInterfaceImpl behind
 * NativeInterface's five natives), which cannot be had here. stubs/native/NativeInterfaceImpl.c
 * forwards each native to the static method of the same name. Tests are HTTP GETs to any HTTP
 * server, on plain sockets or on the project's virtual sockets.
 */
public class DemoTestEngine
{
    private static Thread testThread = null;
    private static volatile boolean stopping = false;
    private static volatile Socket socket = null;

    private static String kind = "none";
    private static volatile int completed = 0;
    private static volatile long bytes = 0;
    private static volatile long startTime = 0;
    private static volatile long endTime = 0;
    private static volatile String lastError = null;

    public static synchronized String startDownloadTest(String host, int port, int socketMode, int socketTag, int count)
    {
        return start("download", host, port, socketMode, socketTag, count, 0);
    }

    public static synchronized String startVideoStreamTest(String host, int port, int socketMode, int socketTag, int segmentLength)
    {
        return start("video", host, port, socketMode, socketTag, 0, segmentLength);
    }

    public static synchronized void stopTest()
    {
        stopping = true;
        close(socket);
        if (testThread != null)
        {
            try
            {
                testThread.join(2000);
            }
            catch (InterruptedException ignored)
            {
            }
        }
    }

    public static synchronized String getStats() throws JSONException
    {
        long elapsed = ((endTime != 0) ? endTime : (startTime != 0) ? System.currentTimeMillis() : 0) - startTime;
        JSONObject stats = new JSONObject();
        stats.put("test", kind);
        stats.put("running", testThread != null && testThread.isAlive());
        stats.put("completed", completed);
        stats.put("bytes", bytes);
        stats.put("elapsedMs", elapsed);
        stats.put("kbps", (elapsed > 0) ? bytes * 8 / elapsed : 0);
        stats.put("error", (lastError != null) ? lastError : JSONObject.NULL);
        return stats.toString();
    }

    /**
     * Sends SetMasIfaceRateLimit to the MAS client's control socket and returns the code of its
     * SimpleResponse, or -1 when nothing answers within 2 s.
     */
    public static int setMasRateLimit(String ctrlSock, int hostId, int ifaceType, int down, int up)
    {
        if (ctrlSock == null)
        {
            return -1;
        }

        final BlockingQueue<SimpleResponse> responses = new ArrayBlockingQueue<>(1);
        SocketMessageManager manager = new SocketMessageManager();
        manager.setHandler(new ProtocolMessageHandler<SimpleResponse>(new SimpleResponse())
        {
            @Override
            protected void receivedMessage(SimpleResponse response)
            {
                responses.offer(response);
            }
        });

        try
        {
            if (!manager.start(ctrlSock, SocketMessageManager.LocalServerMode.FilesystemPathClient, 2000))
            {
                return -1;
            }

            SetMasIfaceRateLimit request = new SetMasIfaceRateLimit();
            request.setRequestId(1);
            request.setHostId((short) hostId);
            request.setIfaceIndex((byte) ifaceType);
            request.setDownLimit(down);
            request.setUpLimit(up);

            SimpleResponse response = manager.send(request) ? responses.poll(2, TimeUnit.SECONDS) : null;
            if (response == null)
            {
                return -1;
            }

            ErrorCode code = response.hasCode() ? response.getCode() : ErrorCode.Success;
            // ErrorCode keeps its wire number private: it is the last 4 bytes of its field.
            ByteArrayOutputStream field = new ByteArrayOutputStream();
            code.serializeEnum(field, 0);
            return ByteBuffer.wrap(field.toByteArray()).getInt(field.size() - 4);
        }
        catch (Exception e)
        {
            return -1;
        }
        finally
        {
            manager.stop();
        }
    }

    private static String start(String testKind, final String host, final int port, final int socketMode,
                                final int socketTag, final int count, final int segmentLength)
    {
        if (testThread != null && testThread.isAlive())
        {
            return "A " + kind + " test is already running";
        }

        kind = testKind;
        stopping = false;
        completed = 0;
        bytes = 0;
        endTime = 0;
        lastError = null;
        startTime = System.currentTimeMillis();

        testThread = new Thread("DemoTestEngine")
        {
            @Override
            public void run()
            {
                try
                {
                    while (!stopping && (segmentLength > 0 || completed < count))
                    {
                        get(host, port, socketMode, socketTag, segmentLength);
                        completed++;
                    }
                }
                catch (Exception e)
                {
                    if (!stopping)
                    {
                        lastError = e.toString();
                    }
                }
                endTime = System.currentTimeMillis();
            }
        };
        testThread.start();
        return null;
    }

    /** One HTTP/1.0 GET of /, read to EOF; a segment length in KB asks for that range. */
    private static void get(String host, int port, int socketMode, int socketTag, int segmentLength) throws Exception
    {
        Socket s;
        if (socketMode == 0)
        {
            s = new Socket(host, port);
        }
        else
        {
            MasSocketFactory factory = new MasSocketFactory(DemoTestEngine.class.getName(), MasSocketTag.fromInt(socketTag));
            if (socketMode == 2)
            {
                factory.setTcpProto(MasSocket.TcpProto.BandwidthAggregation);
            }
            s = factory.createSocket(host, port);
        }
        socket = s;

        try
        {
            String request = "GET / HTTP/1.0\r\nHost: " + host + "\r\n"
                    + ((segmentLength > 0) ? "Range: bytes=0-" + (segmentLength * 1024 - 1) + "\r\n" : "") + "\r\n";
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes(StandardCharsets.US_ASCII));
            out.flush();

            InputStream in = s.getInputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                bytes += n;
            }
        }
        finally
        {
            close(s);
        }
    }

    private static void close(Socket s)
    {
        try
        {
            if (s != null)
            {
                s.close();
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
