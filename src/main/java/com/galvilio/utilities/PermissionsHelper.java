/*
 * Checks and requests Android runtime permissions and turns request results into a Status. request
 * asks only for missing permissions and reports Requesting. The activity's result callback then
 * hands its arrays to convertResult, which uses neverAskAgain to tell a plain denial from a
 * permanent one. requestWriteSettingsPermission opens the system write-settings screen, and a
 * background thread polls canWrite. At most one poller runs at a time, and the pollers share the
 * lock, thread and callback fields.
 */
package com.galvilio.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper
{
    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array returns true.
     */
    public static boolean hasPermissions(Context context, String[] permissions)
    {
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(context, permissions[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when at least one permission is missing and none of the missing ones can
     * show a rationale. For example, CAMERA granted and LOCATION denied with a rationale available
     * gives false.
     */
    public static boolean neverAskAgain(Activity activity, String[] permissions)
    {
        List<String> pendingPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Nothing to define if it has permission
            if (!hasPermission(activity, permissions[i])) {
                pendingPermissions.add(permissions[i]);
            }
        }

        if (pendingPermissions.isEmpty()) {
            // In case permission were all granted before, this should be returned as false
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < pendingPermissions.size(); i++) {
                // A rationale being available means the system will still show this permission's
                // dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, pendingPermissions.get(i))) {
                    // At least one permission can still be requested
                    return false;
                }
            }

            // If it has been requested and denied all of them
            return true;
        }

        // If it has at least one denied permission and it's running in a version < Android 6.0, the user checked
        // "Never ask again" at some point
        return true;
    }

    /**
     * The bound makes the activity also receive onRequestPermissionsResult, where the answer
     * arrives with this requestCode.
     */
    public static <Parent extends Activity & ActivityCompat.OnRequestPermissionsResultCallback> Status request(
        Parent activity, String[] permissions, int requestCode)
    {
        List<String> pendingPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(activity, permissions[i])) {
                pendingPermissions.add(permissions[i]);
            }
        }

        if (pendingPermissions.isEmpty()) {
            // No need to request anything
            return Status.Granted;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the missing permissions are requested, so the later result arrays cover just
            // those.
            ActivityCompat.requestPermissions(activity, pendingPermissions.toArray(
                new String[pendingPermissions.size()]), requestCode);
            return Status.Requesting;
        }

        // Below Android 6.0 a missing permission cannot be requested at runtime.
        return Status.DeniedNeverAskAgain;
    }

    public static Status convertResult(Activity activity, String[] permissions, int[] grantResults)
    {
        // The arrays are read pairwise by index, so mismatched lengths are rejected.
        if (permissions.length != grantResults.length) {
            throw new IllegalArgumentException("permissions and grantResults have different lengths");
        }

        boolean granted = true;
        // One non-granted entry makes the whole result a denial. Empty arrays count as granted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        // Reads the current permission state, not grantResults.
        boolean neverAskAgain = neverAskAgain(activity, permissions);

        // Granted wins; otherwise neverAskAgain decides between Denied and DeniedNeverAskAgain.
        return (granted) ? Status.Granted : ((!granted && !neverAskAgain) ? Status.Denied : Status.DeniedNeverAskAgain);
    }

    public static void requestWriteSettingsPermission(Context context, WriteSettingsCallback callback, int timeout)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0 WRITE_SETTINGS is granted at install time
            if (callback != null) {
                // Reported at once on the caller's thread.
                callback.writeSettingsStatus(Status.Granted);
            }
            return;
        }

        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Returns immediately; the result arrives later on the poller thread.
        pollWriteSettingsPermission(context, callback, timeout);
    }

    /**
     * Guards writeSettingsPoller and writeSettingsCallback, which are always replaced together.
     */
    private static final Object permissionsLock = new Object();
    private static Thread writeSettingsPoller = null;
    private static WriteSettingsCallback writeSettingsCallback = null;

    @TargetApi(Build.VERSION_CODES.M)
    private static void pollWriteSettingsPermission(final Context context,
        WriteSettingsCallback callback, final int timeout)
    {
        Thread oldPoller = null;

        synchronized (permissionsLock) {
            // Cleared first so a running poller that reaches its report step skips the callback.
            writeSettingsCallback = null;

            if (writeSettingsPoller != null) {
                oldPoller = writeSettingsPoller;
                writeSettingsPoller = null;

                // Wakes the old poller out of its sleep so it ends promptly.
                oldPoller.interrupt();
            }
        }

        // Stopping the previous poller thread before creating another one
        if (oldPoller != null) {
            try {
                // Joined outside the lock because the old thread takes the lock before finishing,
                // and holding it here would block that thread.
                oldPoller.join();
            }
            catch (InterruptedException ie) {
                // Not much to do here, nothing can be expected to happen
            }
        }

        // Now, inside the critical section, we will create a new thread
        // And set up the new callback
        synchronized (permissionsLock) {
            writeSettingsCallback = callback;

            writeSettingsPoller = new Thread()
            {
                @Override
                public void run()
                {
                    // Now we need to poll every 0.5 seconds, until it times out
                    long startTime = System.currentTimeMillis();

                    // Replacing writeSettingsPoller ends this loop at its next pass.
                    while (writeSettingsPoller == this) {
                        try {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException ie) {
                            break;
                        }

                        if (isInterrupted()) {
                            break;
                        }

                        long elapsedMs = System.currentTimeMillis() - startTime;

                        // The timeout is in seconds and is checked every 500 ms. For example, a
                        // timeout of 30 stops at the first check past 30000 ms, about 60 checks.
                        if (elapsedMs > timeout * 1000 || Settings.System.canWrite(context)) {
                            break;
                        }
                    }

                    // Read again so that timeout and interrupt exits still report the real state.
                    boolean granted = Settings.System.canWrite(context);

                    synchronized (permissionsLock) {
                        // A superseded poller exits without reporting. The callback runs under the
                        // lock, on this thread.
                        if (writeSettingsPoller != this) {
                            return;
                        }

                        if (writeSettingsCallback != null) {
                            writeSettingsCallback.writeSettingsStatus(granted ? Status.Granted : Status.Denied);
                        }
                    }
                }
            };

            writeSettingsPoller.start();
        }
    }

    public interface WriteSettingsCallback
    {
        void writeSettingsStatus(PermissionsHelper.Status status);
    }


    /**
     * Requesting comes only from request, and Denied only from convertResult or the write-settings
     * poller.
     */
    public enum Status
    {
        Granted,
        Requesting,
        Denied,
        DeniedNeverAskAgain,
        ;
    }
}
