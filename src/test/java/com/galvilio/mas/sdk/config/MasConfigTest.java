/*
 * Checks MasConfig's validation rules and its serialization. validate must reject a config with no
 * certificate URL. It must also reject one that names a MAS server while setting connections, and
 * one that has only the Wi-Fi connection. The config is changed one field at a time to walk these
 * cases. Serialized configs must read back equal, both from bytes and from a named file in the app
 * context.
 */
package com.galvilio.mas.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MasConfigTest
{
    @Test
    public void validateNeedsACertificateUrlAndExactlyOneKindOfServer() throws Exception
    {
        MasConfig config = new MasConfig();
        config.masServerName = "mas.example";
        // With a server name but no certificate URL, validation fails on the URL first.
        assertInvalid(config, "Config is missing certificate URL");

        config.certificateUrl = "http://127.0.0.1/cert";
        // A server name plus a certificate URL is valid on its own.
        config.validate();

        config.wifiConnection = new MasConnection(InetAddress.getLoopbackAddress(), 4000);
        assertInvalid(config, "Config cannot have both masServer and wifiConnection/mobileConnection set!");

        config.masServerName = "";
        // After the name is cleared, a Wi-Fi connection alone is still rejected; only with the
        // mobile connection added does validate pass.
        assertInvalid(config, "Config missing valid MAS server configuration");

        config.mobileConnection = new MasConnection(InetAddress.getLoopbackAddress(), 4001, true);
        config.validate();
    }

    @Test
    public void serializedConfigReadsBackEqualFromBytesAndFromTheServiceFile() throws Exception
    {
        MasConfig config = new MasConfig();
        config.certificateUrl = "http://127.0.0.1/cert";
        config.wifiConnection = new MasConnection(InetAddress.getLoopbackAddress(), 4000);
        config.mobileConnection = new MasConnection(InetAddress.getLoopbackAddress(), 4001, true);
        config.masMobileBehaviour = MasMobileBehaviour.AlwaysOn;

        assertEquals(config, MasConfig.deserialize(config.serialize()));
        // Bytes that are not a serialized config yield null rather than an exception.
        assertNull(MasConfig.deserialize(new byte[] {1, 2, 3}));

        Context context = RuntimeEnvironment.getApplication();
        config.serializeTo(context, "MasClientConfig");
        // Round trip through serializeTo and deserializeFrom under the same name.
        assertEquals(config, MasConfig.deserializeFrom(context, "MasClientConfig"));
    }

    private static void assertInvalid(MasConfig config, String message)
    {
        try {
            config.validate();
            // fail() throws AssertionError, which the catch does not match, so a config that
            // validates makes the test fail.
            fail();
        } catch (InvalidParameterException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
