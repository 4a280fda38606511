/*
 * Checks that MasStaticSelector turns a MasConfig with one Wi-Fi and one mobile MasConnection into
 * exactly one ConnectionMethod per interface. It also checks that the selector reports completion
 * through its callback on the ServiceWorker thread. The test starts the worker before asking for a
 * selection and waits on a latch that the callback counts down. It then shuts the worker down
 * before reading the two result lists.
 */
package com.galvilio.mas.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;
import com.galvilio.protocol.auto.TransportProtocol;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskSchedulerAndroid;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MasStaticSelectorTest {
    @Test
    public void selectsOneConnectionMethodPerInterface() throws Exception {
        MasConfig config = new MasConfig();
        config.certificateUrl = "http://127.0.0.1/cert";
        // The third argument, true, is expected back as getUnencrypted() == true on the Wi-Fi
        // method, while the two-argument mobile connection is expected to give false.
        config.wifiConnection = new MasConnection(InetAddress.getByName("127.0.0.1"), 20007, true);
        config.mobileConnection = new MasConnection(InetAddress.getByName("127.0.0.2"), 20008);

        ServiceWorker worker = new ServiceWorker(new TaskSchedulerAndroid(RuntimeEnvironment.getApplication()));
        // The worker has to be running before startSelectNextServer, because the callback is
        // expected to run on it; without start the latch would time out.
        worker.start();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Thread> callbackThread = new AtomicReference<>();
        MasSelector selector = new MasStaticSelector(() -> {
            // Records which thread ran the callback so it can be compared with the worker after
            // the wait.
            callbackThread.set(Thread.currentThread());
            done.countDown();
        }, worker, config);

        selector.startSelectNextServer();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        worker.shutdown();
        // Comparing with the worker object itself asserts that the callback ran on the worker
        // thread and not on the test thread.
        assertEquals(worker, callbackThread.get());

        List<ConnectionMethod> wifi = selector.getWifiConnMethods();
        List<ConnectionMethod> mobile = selector.getMobileConnMethods();
        assertEquals(1, wifi.size());
        assertEquals(1, mobile.size());
        assertEquals(InetAddress.getByName("127.0.0.1"), wifi.get(0).getAddress());
        assertEquals(20007, (int) wifi.get(0).getPort());
        // The config names no protocol, yet the Wi-Fi method is expected to carry UDP.
        assertEquals(TransportProtocol.UDP, wifi.get(0).getProtocol());
        assertTrue(wifi.get(0).getUnencrypted());
        assertEquals(InetAddress.getByName("127.0.0.2"), mobile.get(0).getAddress());
        assertEquals(20008, (int) mobile.get(0).getPort());
        assertFalse(mobile.get(0).getUnencrypted());
    }
}
