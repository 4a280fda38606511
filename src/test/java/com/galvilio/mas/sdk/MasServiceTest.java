/*
 * Tests MasService's public entry points under Robolectric: setup and start, stop, the
 * precondition on start, and service creation. Setup and start hand the config to the service
 * twice. It travels as a serializable extra on the start intent, and as serialized bytes over the
 * binder, which the ConfigReceiver captures. Stop must unbind the connection made by start, and it
 * must still stop the service when there is nothing to unbind. Creating the service itself fails
 * at the licence check, so nothing past onCreate runs here.
 */
package com.galvilio.mas.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.mas.sdk.internal.MasServiceCore;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MasServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startSendsTheConfigWithTheStartIntentAndOverTheBinder() throws Exception {
        // Android "6.0" with WRITE_SETTINGS already allowed: the permissions flow completes at once.
        ShadowBuild.setVersionRelease("6.0");
        // Grants WRITE_SETTINGS to this app's uid and package through the shadowed AppOpsManager.
        // The assertNull on the next started activity then checks that no permission screen was
        // launched.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        MasConfig config = new MasConfig();
        config.certificateUrl = "http://127.0.0.1/cert";
        config.wifiConnection = new MasConnection(InetAddress.getByName("127.0.0.1"), 20007);
        config.mobileConnection = new MasConnection(InetAddress.getByName("127.0.0.1"), 20008);

        ConfigReceiver binder = new ConfigReceiver();
        // Makes a bindService call for an Intent aimed at MasService connect to ConfigReceiver, so
        // the config pushed over the binder lands in binder.config.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MasService.class),
                new ComponentName(app, MasService.class), binder);

        MasService.setup(app, config);
        MasService.start(app);
        // Runs the tasks posted to the main looper, such as delivering the service connection,
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MasService.class.getName(), started.getComponent().getClassName());
        // Reads the extra's key from MasServiceCore's static field by reflection, so the test uses
        // the same key as the core. The comparison relies on MasConfig.equals.
        assertEquals(config, started.getSerializableExtra(
                ReflectionHelpers.<String>getStaticField(MasServiceCore.class, "MAS_CONFIG_EXTRA_KEY")));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The binder must receive exactly the bytes that config.serialize() produces.
        assertArrayEquals(config.serialize(), binder.config);

        MasService.stop(app);
        // After stop, the one connection made by start must be gone.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void stopBeforeStartStillStopsTheService() {
        // Android refuses to unbind a connection that was never bound.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // With unbindService throwing IllegalArgumentException, the next assertion requires stop
        // to still reach stopService for MasService.
        MasService.stop(app);
        assertEquals(MasService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startBeforeSetupThrows() {
        // Clears both static fields, so start runs as if setup had never been called.
        ReflectionHelpers.setStaticField(MasService.class, "masConfig", null);
        ReflectionHelpers.setStaticField(MasService.class, "permissionsHandler", null);

        assertThrows(IllegalStateException.class, () -> MasService.start(app));
    }

    /** The licence check stays in force: without the vendor's CheckinParams the service does not start. */
    @Test
    public void serviceStopsAtTheLicenceCheck() {
        // Building the service and calling create runs onCreate, which must throw with this exact
        // message.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> Robolectric.buildService(MasService.class).create());
        assertEquals("Resources could not be verified", e.getMessage());
    }

    /**
     * Binder implementation that only records the last byte array given to setMasServiceConfig.
     * Every other call does nothing or returns null.
     */
    private static class ConfigReceiver extends IMasService.Stub {
        /**
         * Null until setMasServiceConfig is called.
         */
        byte[] config;

        @Override
        public void setMasServiceConfig(byte[] data) {
            config = data;
        }

        @Override
        public void registerCallback(IMasServiceCallback callback) {
        }

        @Override
        public void unregisterCallback(IMasServiceCallback callback) {
        }

        @Override
        public MasServiceState getMasServiceState() {
            return null;
        }

        @Override
        public MasServiceConnectivityState getMasServiceConnectivityState() {
            return null;
        }

        @Override
        public String getWifiMasServer() {
            return null;
        }

        @Override
        public String getMobileMasServer() {
            return null;
        }

        @Override
        public void setMasMobileBehaviour(MasMobileBehaviour newBehaviour) {
        }

        @Override
        public void wakeUpMasService() {
        }

        @Override
        public IMasServiceQuality getQualityInterface() {
            return null;
        }
    }
}
