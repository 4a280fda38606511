package com.galvilio.mas.sdk.internal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;
import com.galvilio.quality.QNS;
import com.galvilio.socket.SocketUtils;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskSchedulerAndroid;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What lies behind the licence, on loopback: a UDP echo standing as the MAS server, an HTTP
 * server answering certificateUrl with a CA, certificate and key (one self-signed EC certificate,
 * valid 2000 to 2199), and Wi-Fi and mobile connected through Robolectric's shadows. It loads the
 * libraries and starts the ServiceWorker as MasServiceCore.onCreate would past the licence check.
 */
class BehindLicence implements AutoCloseable
{
    final Application app = RuntimeEnvironment.getApplication();
    final DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    final HttpServer certServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    final TaskSchedulerAndroid taskScheduler = new TaskSchedulerAndroid(app);
    final ServiceWorker serviceWorker = new ServiceWorker(taskScheduler);
    final AtomicInteger certRequests = new AtomicInteger();

    BehindLicence() throws IOException
    {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Starts with no networks, so only the Wi-Fi and mobile networks below exist.
        connectivity.clearAllNetworks();
        // Net ids 100 and 101 only need to differ.
        connect(connectivity, 100, ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        connect(connectivity, 101, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);

        Thread echoer = new Thread(() -> {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            try {
                while (true) {
                    // receive shrinks the length to the last packet; resetting it keeps a short
                    // packet from truncating the next one.
                    packet.setLength(2048);
                    echo.receive(packet);
                    echo.send(packet);
                }
            } catch (IOException closed) {
                // Stopped
            }
        }, "UdpEcho");
        // As a daemon, a leftover echo thread never holds the JVM open; closing echo ends it
        // through the IOException.
        echoer.setDaemon(true);
        echoer.start();

        byte[] certs;
        // mas-cert.json is read from the classpath beside this class and served unchanged.
        try (InputStream in = getClass().getResourceAsStream("mas-cert.json")) {
            certs = in.readAllBytes();
        }
        certServer.createContext("/cert", exchange -> {
            // Counted so a test can show the certificate was actually fetched.
            certRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, certs.length);
            exchange.getResponseBody().write(certs);
            exchange.close();
        });
        certServer.start();

        VTunSocketApi.loadLibraries(app);
        QNS.loadLibraries(app);
        SocketUtils.loadLibraries(app);
        taskScheduler.start();
        serviceWorker.start();
    }

    private static void connect(ShadowConnectivityManager connectivity, int netId, int type, int transport)
    {
        Network network = ShadowNetwork.newInstance(netId);
        connectivity.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        // INTERNET and VALIDATED together make each network look like a usable connected one.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        connectivity.setNetworkCapabilities(network, capabilities);
    }

    /**
     * A static config: the MAS server is the echo, unencrypted over Wi-Fi and encrypted over
     * mobile (so mobile's link needs SetupSsl); the tunnel is disabled 1 s after MAS is lost.
     */
    MasConfig config()
    {
        MasConfig config = new MasConfig();
        config.wifiConnection = new MasConnection(echo.getLocalAddress(), echo.getLocalPort(), true);
        config.mobileConnection = new MasConnection(echo.getLocalAddress(), echo.getLocalPort(), false);
        // The URL uses the port the cert server was given and its /cert context.
        config.certificateUrl = "http://127.0.0.1:" + certServer.getAddress().getPort() + "/cert";
        config.masConnectivityGracePeriod = 1;
        return config;
    }

    /**
     * Waits up to 20 s for the condition, running Robolectric's main looper and firing the alarms
     * that are due meanwhile (the ServiceWorker's accurate timers are alarms).
     */
    void await(BooleanSupplier condition) throws InterruptedException
    {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // The condition is checked before the deadline, so a condition that is already true
        // returns at once.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            assertTrue("Timed out", System.currentTimeMillis() < end);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // Only an alarm that is already due is fired, one per pass; later alarms wait for
            // their time.
            if (alarm != null && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
            // Robolectric's main looper runs posted work only when idled here; the sleep lets the
            // other threads progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Override
    public void close()
    {
        // Closing echo also ends the echo thread.
        echo.close();
        certServer.stop(0);
        serviceWorker.shutdown();
    }
}
