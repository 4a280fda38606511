/*
 * Tests the permission flow that holds back MasService on Android 6.0 while writing system
 * settings is not allowed. Starting the service opens MasServicePermissionsActivity with the
 * missing permissions; its dialog is either dismissed or opens the system settings. Each outcome
 * reaches the handler registered in setUp, which records the granted flag in results. The
 * WRITE_SETTINGS app-op is set on Robolectric's AppOpsManager shadow, so switching it to allowed
 * simulates the user's grant, which the activity's polling then detects.
 */
package com.galvilio.mas.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.galvilio.mas.sdk.config.MasConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MasServicePermissionsActivityTest
{
    /**
     * Holds one entry per completed request; it is a concurrent list because the entry may be
     * added from a thread other than the test's.
     */
    private final List<Boolean> results = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        // Android "6.0", where the app cannot write system settings yet.
        ShadowBuild.setVersionRelease("6.0");
        app = RuntimeEnvironment.getApplication();
        // Errored mode means that the app cannot write settings, so starting the service must ask
        // for the permission first.
        setWriteSettingsMode(AppOpsManager.MODE_ERRORED);

        // The anonymous handler keeps the default behaviour, which the assertions show ends with
        // the service started, and only adds the recording.
        MasService.setup(app, new MasConfig(), new MasServicePermissionsHandler()
        {
            @Override
            public void permissionsRequestComplete(Context context, boolean permissionsGranted)
            {
                // Recorded after the start, as the grant arrives on the polling thread.
                super.permissionsRequestComplete(context, permissionsGranted);
                results.add(permissionsGranted);
            }
        });
    }

    @Test
    public void dismissingTheDialogCountsAsDeniedAndStartsTheService() throws Exception
    {
        // With the permission missing, start opens the request activity instead of the service,
        // and the intent names the permissions to ask for.
        MasService.start(app);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_SETTINGS},
                request.getStringArrayExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA));

        ActivityController<MasServicePermissionsActivity> activity =
                Robolectric.buildActivity(MasServicePermissionsActivity.class, request).setup();
        // The activity shows its explanation dialog during setup; the test fetches it as the
        // latest dialog Robolectric has seen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Modify system settings", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.write_settings_permissions_message), shadowOf(dialog).getMessage().toString());
        assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Dismissing the dialog without pressing Continue counts as a refusal.
        dialog.dismiss();
        // Runs the dismiss callbacks queued on the main thread before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one result, false, is recorded, yet the service is still started and the
        // activity finishes itself.
        assertEquals(List.of(false), results);
        assertEquals(MasService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void continueOpensTheSettingsAndAGrantStartsTheService() throws Exception
    {
        // Builds the request intent directly instead of going through MasService.start.
        Intent request = new Intent(app, MasServicePermissionsActivity.class)
                .putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA, new String[]{Manifest.permission.WRITE_SETTINGS});
        ActivityController<MasServicePermissionsActivity> activity =
                Robolectric.buildActivity(MasServicePermissionsActivity.class, request).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // Continue should send the user to the system screen where this app's write-settings
        // access is granted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The package URI opens the settings screen for this app in particular.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Coming back from the settings screen shows no second dialog.
        activity.pause().resume();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The request polls every 0.5 s until the app can write settings.
        setWriteSettingsMode(AppOpsManager.MODE_ALLOWED);
        // Waits up to about 5 s (50 × 100 ms) for the polling to notice the allowed mode; at a 0.5
        // s interval that leaves room for about ten polls.
        for (int i = 0; i < 50 && results.isEmpty(); i++)
        {
            Thread.sleep(100);
        }

        // A single true result, and the service started by the handler's default behaviour.
        assertEquals(List.of(true), results);
        assertEquals(MasService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * An empty permissions array must make the activity's create() throw NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void emptyPermissionsExtraIsRejected()
    {
        Intent request = new Intent(app, MasServicePermissionsActivity.class)
                .putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA, new String[0]);
        Robolectric.buildActivity(MasServicePermissionsActivity.class, request).create();
    }

    private void setWriteSettingsMode(int mode)
    {
        // Sets the mode for this process's uid and this package on the AppOpsManager shadow.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }
}
