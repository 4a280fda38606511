/*
 * Drives the plugin's actions from a page opened by Start.open() and compares the exact lines sent
 * back. Each test also gets a loopback HttpServer that answers every path with BODY_SIZE zero
 * bytes and counts its requests. call sends an action whose arguments are written as single-quoted
 * JSON, then joins the replies with their callback ids removed; stats and finishedStats parse the
 * getStats reply, and finishedStats polls until no test is running. Because the real service stops
 * at its licence check, connectService answers the recorded bind connections with a proxy, so
 * behaviour that depends on a bound service can still be observed. tearDown stops any test still
 * running before the server is shut down.
 */
package com.galvilio.bandwidthAggregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;

import com.galnonix.BAdemo.Start;
import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.internal.MasServiceCore;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each action goes through Cordova's bridge from the running app's page, as the Start example
 * passes it (the page's cordova.exec), and is checked by what comes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest
{
    /**
     * Length of each response body, which the byte assertions are built on, e.g. two downloads
     * must report more than 2 × 100,000 = 200,000 bytes.
     */
    private static final int BODY_SIZE = 100_000;

    /**
     * Incremented on the server's handler thread, hence atomic; tests read or reset it to learn
     * how many downloads reached the server.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Holds each proxy invocation as the method name plus its first argument, e.g.
     * "setMasMobileBehaviour AlwaysOn".
     */
    private final List<String> serviceCalls = new CopyOnWriteArrayList<>();
    private Application app;
    private Start page;
    private HttpServer server;
    private String peer;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        page = Start.open();

        // Port 0 asks for a free ephemeral port, and backlog 0 selects the system default; the
        // actual port is read back into peer after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            requests.incrementAndGet();
            // Declaring the exact length makes the server send a fixed-length body rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, BODY_SIZE);
            exchange.getResponseBody().write(new byte[BODY_SIZE]);
            exchange.close();
        });
        server.start();
        peer = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() throws Exception
    {
        // Ends any video test left running, so that it issues no more requests once the server is
        // stopped.
        call("stopTest", "[]");
        server.stop(0);
    }

    @Test
    public void startMasServiceStartsAndBindsTheServiceWhichThenStopsAtTheLicence() throws Exception
    {
        // Three arguments are one short; the successful call below supplies the fourth, a boolean.
        assertEquals("error: \"Not enough parameters for startMasService\"", call("startMasService", "['', '', 'test']"));

        // An empty server name selects the static servers.
        assertEquals("success: \"OK\"", call("startMasService", "['', 'https://127.0.0.1:1/cert', 'test', true]"));
        page.poll(100);

        // No permission is missing on this Android, so the flow goes straight on to start and bind.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MasService.class.getName(), start.getComponent().getClassName());
        // The extra key joins the Package object itself (that is, its toString() text) with the
        // suffix, so it must be built exactly this way to match.
        MasConfig config = (MasConfig) start.getSerializableExtra(MasServiceCore.class.getPackage() + ".MAS_CONFIG");
        assertEquals("", config.masServerName);
        assertEquals("https://127.0.0.1:1/cert", config.certificateUrl);
        // The default of false means that this assertion fails if the extra is missing, so it
        // proves that the call's trailing true arrived.
        assertTrue(start.getBooleanExtra(MasServiceCore.class.getPackage() + ".SHOULD_CLEAR", false));
        // MasService's own binding and the plugin's.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        // The third argument, "test", is stored as the environment in the install-data
        // preferences.
        assertEquals("test", app.getSharedPreferences("com.galvilio_installData", 0).getString("galvilioEnvironment", null));

        // The service itself refuses to come up without the vendor's CheckinParams.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> Robolectric.buildService(MasService.class).create());
        assertEquals("Resources could not be verified", e.getMessage());
    }

    @Test
    public void downloadTestRunsOnEachKindOfSocketAndGetStatsReportsIt() throws Exception
    {
        // As startMasService does first: the virtual sockets need the process set up.
        MasService.initProcess(app);

        // Runs the same two-download test over each socket kind; the mode is passed as the
        // assertion message, so a failure names the kind.
        for (String mode : new String[]{"native", "single-agg", "flow-agg", "wifi", "mobile"})
        {
            // The arguments are the test type, host:port, socket mode and count, so 2 asks for two
            // downloads.
            assertEquals("success: \"OK\"", call("startTest", "['download', '" + peer + "', '" + mode + "', 2]"));
            JSONObject stats = finishedStats();
            // getAndSet(0) checks that this mode made exactly two requests and clears the counter
            // for the next mode in one step.
            assertEquals(mode, 2, requests.getAndSet(0));
            assertEquals(mode, 2, stats.getInt("completed"));
            assertTrue(mode, stats.getLong("bytes") > 2 * BODY_SIZE);
            assertTrue(stats.has("kbps"));
            assertTrue(stats.isNull("error"));
            // Byte deltas from MasStats: nothing, as no MAS client runs.
            assertEquals(0, stats.getLong("wifi"));
            assertEquals(0, stats.getLong("mobile"));
        }
    }

    @Test
    public void startTestRejectsBadArguments() throws Exception
    {
        // Every malformed call must be refused before any request goes out, which the zero request
        // count at the end confirms.
        assertEquals("error: \"Not enough parameters for startTest\"", call("startTest", "['download', '" + peer + "', 'native']"));
        // Port 0 is refused even though the host itself is reachable.
        assertEquals("error: \"Invalid quality server port: 0\"", call("startTest", "['download', '127.0.0.1:0', 'native', 1]"));
        assertEquals("error: \"Test count must be at least 1\"", call("startTest", "['download', '" + peer + "', 'native', 0]"));
        assertEquals("error: \"Unsupported test mode: lte\"", call("startTest", "['download', '" + peer + "', 'lte', 1]"));
        assertEquals("error: \"Unsupported test type: upload\"", call("startTest", "['upload', '" + peer + "', 'native', 1]"));
        assertEquals(0, requests.get());
    }

    @Test
    public void videoTestRunsUntilStopTestEndsIt() throws Exception
    {
        // A video test needs a fifth argument, the segment length, and a length of 0 is refused.
        assertEquals("error: \"Not enough parameters for video test\"", call("startTest", "['video', '" + peer + "', 'native', 1]"));
        assertEquals("error: \"Invalid video segment length: 0\"", call("startTest", "['video', '" + peer + "', 'native', 1, 0]"));

        assertEquals("success: \"OK\"", call("startTest", "['video', '" + peer + "', 'native', 1, 64]"));
        // Waits up to about 2 s (100 × 20 ms) for at least three requests, which shows that the
        // video test keeps fetching beyond its count of 1.
        for (int i = 0; i < 100 && requests.get() < 3; i++)
        {
            Thread.sleep(20);
        }
        assertTrue(stats().getBoolean("running"));
        // Only one video test may run at a time.
        assertEquals("error: \"A video test is already running\"", call("startTest", "['video', '" + peer + "', 'native', 1, 64]"));

        // stopTest is what ends the video test; afterwards the stats name it and report it as no
        // longer running.
        assertEquals("success: \"OK\"", call("stopTest", "[]"));
        JSONObject stats = stats();
        assertEquals("video", stats.getString("test"));
        assertFalse(stats.getBoolean("running"));
        // The wait above looked for three or more 100,000-byte segments, so more than 200,000
        // bytes must have been counted.
        assertTrue(stats.getLong("bytes") > 2 * BODY_SIZE);
    }

    @Test
    public void setRateLimitReportsTheMasClientsErrorCode() throws Exception
    {
        // Argument checks come first: one argument is too few, and "lte" is not an accepted
        // interface.
        assertEquals("error: \"Not enough parameters for setRateLimit\"", call("setRateLimit", "['wifi']"));
        assertEquals("error: \"Unsupported interface: lte\"", call("setRateLimit", "['lte', 1000]"));
        // No MAS client answers on the control socket.
        assertEquals("error: \"setMasRateLimit failed with error code: -1\"", call("setRateLimit", "['wifi', 1000]"));
    }

    @Test
    public void refreshMasStateSendsTheStateOnlyWhileBound() throws Exception
    {
        // Starting the service records the bind connections that connectService answers later;
        // until then, refreshMasState succeeds without sending any state line.
        call("startMasService", "['', '', 'test', false]");
        assertEquals("success: \"OK\"", call("refreshMasState", "[]"));

        connectService();
        // Once the service is bound, the state is pushed to the page as a javascript line before
        // the success reply. Ready and Connected come from the proxy, while both interfaces read
        // Not Connected.
        assertEquals("javascript: NativeInterface.masStateChanged({\"service\":\"Ready\",\"connectivity\":\"Connected\","
                + "\"wifi\":\"Not Connected\",\"mobile\":\"Not Connected\"})\nsuccess: \"OK\"", call("refreshMasState", "[]"));
    }

    @Test
    public void setMasMobileBehaviourIsQueuedUntilTheServiceBinds() throws Exception
    {
        // Behaviour names are checked before anything is queued.
        assertEquals("error: \"Not enough parameters for setMasMobileBehaviour\"", call("setMasMobileBehaviour", "[]"));
        assertEquals("error: \"Unsupported MasMobileBehaviour: Sometimes\"", call("setMasMobileBehaviour", "['Sometimes']"));

        call("startMasService", "['', '', 'test', false]");
        assertEquals("success: \"OK\"", call("setMasMobileBehaviour", "['AlwaysOn']"));
        // Nothing reaches the service before it binds; the accepted behaviour is held and is sent
        // only when onServiceConnected arrives.
        assertTrue(serviceCalls.isEmpty());
        connectService();
        assertTrue(serviceCalls.contains("setMasMobileBehaviour AlwaysOn"));
    }

    /** Passes the action to the plugin; returns what came back, one line each, without callback ids. */
    private String call(String action, String args) throws Exception
    {
        // Single quotes become double quotes, so arguments can be written inline as JSON. The
        // regex removes callback ids such as "NativeInterface7 ", so expected strings need no ids.
        return String.join("\n", page.exec(action, args.replace('\'', '"'))).replaceAll("NativeInterface\\d+ ", "");
    }

    private JSONObject stats() throws Exception
    {
        // Assumes that getStats succeeded; the "success: " prefix is cut off to leave the JSON
        // payload.
        return new JSONObject(call("getStats", "[]").substring("success: ".length()));
    }

    private JSONObject finishedStats() throws Exception
    {
        JSONObject stats = stats();
        // Polls for up to about 5 s (250 × 20 ms); if a test is still running it returns the last
        // stats anyway, and the assertions catch that.
        for (int i = 0; i < 250 && stats.getBoolean("running"); i++)
        {
            Thread.sleep(20);
            stats = stats();
        }
        return stats;
    }

    /**
     * MasService stops at the licence, so this answers the binds in its place: it reports Ready and
     * Connected, and records the calls it gets.
     */
    private void connectService()
    {
        // The proxy stands in for the service. Every call is recorded; only the two state getters
        // return a value, and every other method returns null.
        IMasService service = (IMasService) Proxy.newProxyInstance(IMasService.class.getClassLoader(),
                new Class<?>[]{IMasService.class}, (proxy, method, args) ->
                {
                    // Only the first argument is recorded; a method without parameters receives a
                    // null args array, so only its name is kept.
                    serviceCalls.add(method.getName() + ((args != null) ? " " + args[0] : ""));
                    return method.getName().equals("getMasServiceState") ? MasServiceState.Ready
                            : method.getName().equals("getMasServiceConnectivityState") ? MasServiceConnectivityState.Connected : null;
                });
        Binder binder = new Binder();
        // Attaching the interface makes a local lookup of this descriptor on the binder return the
        // proxy itself, with no transaction.
        binder.attachInterface(service, IMasService.class.getName());
        // Answers every recorded connection, which covers both MasService's own binding and the
        // plugin's.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
        {
            connection.onServiceConnected(new ComponentName(app, MasService.class), binder);
        }
    }
}
