/*
 * Checks that a subscriber id and an environment set through MasService reach the preferences that
 * LicensingCheckin reads, once main-looper work has run.
 */
package com.galvilio.licensing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galvilio.mas.sdk.MasService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensingBroadcastManagerTest {
    @Test
    public void valuesReachThePreferencesThroughTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        // Seventy characters, six more than the 64 that are kept, so the stored value shows the
        // cut.
        String longId = "s".repeat(70);

        MasService.setSubscriberId(app, longId);
        MasService.setEnvironment(app, "staging");
        // The values arrive through a receiver, so pending main-looper work must run before they
        // are read back.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(longId.substring(0, 64), LicensingCheckin.getSubscriberId(app));
        assertEquals("staging", LicensingCheckin.getEnvironment(app));
    }
}
