/*
 * Runs two SocketMessageManager instances, a server and a client, against each other over a
 * filesystem-path local socket under the app's files directory. Recorder subclasses count the
 * connect and disconnect callbacks, and Collector handlers queue the messages they receive by
 * type. The first test checks that each message reaches only the handlers for its type and that a
 * throwing handler does not stop later handlers. It also checks that only the server reports the
 * disconnect when the client stops. The second test covers a client with nobody listening.
 */
package com.galvilio.protocol.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.mas.IfaceStatus;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketMessageManagerTest
{
    /**
     * Timeout in seconds for every latch wait and queue poll.
     */
    private static final int WAIT_S = 5;

    private String path;
    private final Recorder server = new Recorder();
    private final Recorder client = new Recorder();

    @Before
    public void setUp()
    {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mas");
        dir.mkdirs();
        // The socket file "c" lives under files/mas; mkdirs makes that directory exist before the
        // server uses the path.
        path = new File(dir, "c").toString();
    }

    @After
    public void tearDown()
    {
        // Both managers are stopped here even when the test has already stopped the client, so
        // stop gets called a second time.
        client.stop();
        server.stop();
    }

    @Test
    public void messagesReachOnlyTheHandlerOfTheirType() throws Exception
    {
        BlockingQueue<MasIfaceStatusUpdate> statusUpdates = new LinkedBlockingQueue<>();
        BlockingQueue<SimpleResponse> serverResponses = new LinkedBlockingQueue<>();
        BlockingQueue<SimpleResponse> clientResponses = new LinkedBlockingQueue<>();
        server.setHandler(new Collector<>(new SimpleResponse(), serverResponses));
        // This handler is registered between the two collectors. Its exception must not keep the
        // status-update collector registered after it from receiving the update.
        server.setHandler(new ProtocolMessageHandler<MasIfaceStatusUpdate>(new MasIfaceStatusUpdate())
        {
            @Override
            protected void receivedMessage(MasIfaceStatusUpdate message)
            {
                throw new IllegalStateException("a failing handler must not stop the others");
            }
        });
        server.setHandler(new Collector<>(new MasIfaceStatusUpdate(), statusUpdates));
        client.setHandler(new Collector<>(new SimpleResponse(), clientResponses));

        server.start(path, SocketMessageManager.LocalServerMode.FilesystemPathServer);
        assertTrue(client.start(path, SocketMessageManager.LocalServerMode.FilesystemPathClient, 2000));
        // Waits until the server's socketConnected callback has run, so both ends are connected
        // before anything is sent.
        assertTrue(server.connected.await(WAIT_S, TimeUnit.SECONDS));

        MasIfaceStatusUpdate update = new MasIfaceStatusUpdate();
        update.setHostId((short) 7);
        update.setIfaceIndex((byte) 1);
        update.setIfaceStatus(IfaceStatus.Connected);
        assertTrue(client.send(update));
        MasIfaceStatusUpdate received = statusUpdates.poll(WAIT_S, TimeUnit.SECONDS);
        assertEquals(Short.valueOf((short) 7), received.getHostId());
        assertEquals(IfaceStatus.Connected, received.getIfaceStatus());

        SimpleResponse response = new SimpleResponse();
        response.setCode(ErrorCode.Success);
        assertTrue(server.send(response, null));
        assertEquals(ErrorCode.Success, clientResponses.poll(WAIT_S, TimeUnit.SECONDS).getCode());
        // The server's own SimpleResponse handler must not see the response the server itself
        // sent.
        assertNull(serverResponses.poll());

        // The client stops: no callback there, exactly one for the server, whose peer closed.
        client.stop();
        assertTrue(server.disconnected.await(WAIT_S, TimeUnit.SECONDS));
        assertFalse(server.isConnected());
        // Exactly one disconnect on the server, whose peer closed. The client's deliberate stop
        // fires no callback on the client.
        assertEquals(1, server.disconnects.get());
        assertEquals(0, client.disconnects.get());
    }

    @Test
    public void clientWithNobodyListeningFailsAndReportsTheDisconnect() throws Exception
    {
        // Sending before start fails rather than throwing.
        assertFalse(client.send(new SimpleResponse()));
        // With nothing listening, start fails after its 100 timeout, and the client still reports
        // one disconnect.
        assertFalse(client.start(path, SocketMessageManager.LocalServerMode.FilesystemPathClient, 100));
        assertTrue(client.disconnected.await(WAIT_S, TimeUnit.SECONDS));
        assertEquals(1, client.disconnects.get());
        // After a failed start the client still cannot send.
        assertFalse(client.send(new SimpleResponse()));
    }

    private static class Recorder extends SocketMessageManager
    {
        final CountDownLatch connected = new CountDownLatch(1);
        /**
         * The latches open on the first event only, while disconnects counts every callback so
         * duplicates show up.
         */
        final CountDownLatch disconnected = new CountDownLatch(1);
        final AtomicInteger disconnects = new AtomicInteger();

        @Override
        protected void socketConnected()
        {
            // isConnected must already be true when socketConnected runs.
            assertTrue(isConnected());
            connected.countDown();
        }

        @Override
        protected void socketDisconnected()
        {
            disconnects.incrementAndGet();
            disconnected.countDown();
        }
    }

    private static class Collector<T extends Message> extends ProtocolMessageHandler<T>
    {
        private final BlockingQueue<T> queue;

        Collector(T prototype, BlockingQueue<T> queue)
        {
            super(prototype);
            this.queue = queue;
        }

        @Override
        protected void receivedMessage(T message)
        {
            // The LinkedBlockingQueue is unbounded, so add does not block or throw on the
            // receiving thread.
            queue.add(message);
        }
    }
}
