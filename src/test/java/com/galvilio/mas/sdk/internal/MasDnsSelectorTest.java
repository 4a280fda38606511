/*
 * Checks that MasDnsSelector turns a server name into connection methods. A responder thread bound
 * to port 53 answers an SRV query for _mas._udp.mas.test with a target, and the A query for that
 * target with two addresses. The test points net.dns1 at the responder, starts a ServiceWorker and
 * starts selection. It waits on a latch that the selector's callback releases, then expects one
 * address for Wi-Fi and the other for mobile. Closing the socket in finally ends the responder
 * loop.
 */
package com.galvilio.mas.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskSchedulerAndroid;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The DNS selector: SRV, then A records, from a DNS responder on a loopback address's port 53.
 */
@RunWith(RobolectricTestRunner.class)
public class MasDnsSelectorTest
{
    private static final String DNS_ADDRESS = "127.0.53.1";

    @Test
    public void selectsTheSrvTargetsAddressesSplitOverWifiAndMobile() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Loads the native libraries before the selector runs.
        VTunSocketApi.loadLibraries(context);

        // The selector queries port 53; CI runs as root.
        DatagramSocket dns = new DatagramSocket(new InetSocketAddress(DNS_ADDRESS, 53));
        Thread responder = new Thread(() -> respond(dns));
        responder.start();
        // Overrides the net.dns1 system property with the responder's address.
        ShadowSystemProperties.override("net.dns1", DNS_ADDRESS);

        ServiceWorker worker = new ServiceWorker(new TaskSchedulerAndroid(context));
        worker.start();
        MasConfig config = new MasConfig();
        config.masServerName = "mas.test";
        config.certificateUrl = "https://127.0.0.1/cert";
        // Together with describe, which asserts each method is unencrypted, this checks that the
        // preference reaches the chosen methods.
        config.preferUnencrypted = true;
        CountDownLatch done = new CountDownLatch(1);
        // The selector's completion callback releases the latch.
        MasDnsSelector selector = new MasDnsSelector(done::countDown, worker, config);

        try {
            selector.startSelectNextServer();

            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(Arrays.asList("/127.0.0.11:4000"), describe(selector.getWifiConnMethods()));
            assertEquals(Arrays.asList("/127.0.0.12:4000"), describe(selector.getMobileConnMethods()));
        } finally {
            worker.shutdown();
            // Closing the socket makes the blocked receive throw, so the responder thread returns.
            dns.close();
        }
    }

    private static List<String> describe(List<ConnectionMethod> methods)
    {
        List<String> list = new ArrayList<>();

        for (ConnectionMethod m : methods) {
            assertTrue(m.getUnencrypted());
            list.add(m.getAddress() + ":" + m.getPort());
        }

        return list;
    }

    /**
     * Answers SRV for _mas._udp.mas.test with srv.mas.test:4000, A for srv.mas.test with two
     * addresses, and anything else with no records.
     */
    private static void respond(DatagramSocket dns)
    {
        // One 512-byte buffer serves every query, and the reply is built from it before the next
        // receive.
        byte[] buf = new byte[512];

        while (true) {
            DatagramPacket query = new DatagramPacket(buf, buf.length);

            try {
                dns.receive(query);
            } catch (Exception e) {
                return;
            }

            // The question starts right after the 12-byte DNS header.
            int pos = 12;
            StringBuilder name = new StringBuilder();
            // Reads length-prefixed labels until a zero byte. For "_mas._udp.mas.test" the lengths
            // 4, 4, 3 and 4 move pos from 12 to 17, 22, 26 and 31, where the zero byte is.
            while (buf[pos] != 0) {
                name.append(name.length() > 0 ? "." : "").append(new String(buf, pos + 1, buf[pos], StandardCharsets.US_ASCII));
                pos += buf[pos] + 1;
            }
            // The query type is the two bytes after the zero terminator: 33 is SRV and 1 is A.
            int qtype = ((buf[pos + 1] & 0xFF) << 8) | (buf[pos + 2] & 0xFF);
            // Covers the terminator, 2 bytes of type and 2 of class, so the question can be copied
            // whole.
            int questionEnd = pos + 5;

            List<byte[]> answers = new ArrayList<>();
            if (qtype == 33 && name.toString().equals("_mas._udp.mas.test")) {
                ByteArrayOutputStream srv = new ByteArrayOutputStream();
                srv.writeBytes(new byte[] {0, 10, 0, 5, 0x0F, (byte) 0xA0});
                for (String label : "srv.mas.test".split("\\.")) {
                    srv.write(label.length());
                    srv.writeBytes(label.getBytes(StandardCharsets.US_ASCII));
                }
                srv.write(0);
                answers.add(srv.toByteArray());
            } else if (qtype == 1 && name.toString().equals("srv.mas.test")) {
                answers.add(new byte[] {127, 0, 0, 11});
                answers.add(new byte[] {127, 0, 0, 12});
            }

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // The reply repeats the query's 2-byte ID so the resolver can match it to its query.
            reply.write(buf[0]);
            reply.write(buf[1]);
            // Of these header bytes, only the answer count is computed, from answers.size().
            reply.writeBytes(new byte[] {(byte) 0x81, (byte) 0x80, 0, 1, 0, (byte) answers.size(), 0, 0, 0, 0});
            // Copies the question back unchanged, from offset 12 to questionEnd.
            reply.write(buf, 12, questionEnd - 12);
            for (byte[] rdata : answers) {
                // The name is a pointer to the question's name; class IN, TTL 60
                reply.writeBytes(new byte[] {(byte) 0xC0, 12, 0, (byte) qtype, 0, 1, 0, 0, 0, 60, 0, (byte) rdata.length});
                reply.writeBytes(rdata);
            }

            try {
                // Replies to whatever address and port the query came from.
                dns.send(new DatagramPacket(reply.toByteArray(), reply.size(), query.getSocketAddress()));
            } catch (Exception e) {
                // A failed send also ends the responder.
                return;
            }
        }
    }
}
