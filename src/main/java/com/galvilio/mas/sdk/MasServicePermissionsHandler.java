package com.galvilio.mas.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.galvilio.utilities.PermissionsHelper;
import com.galvilio.utilities.logger.Logger;

/**
 * The class that handles requesting the necessary permissions for the MasService.
 * A developer may provide their own class that extends this one to perform
 * their own functionality in this process.
 */
public class MasServicePermissionsHandler
{
  private static final String TAG = MasServicePermissionsHandler.class.getName();

  /**
   * The dangerous permissions that need to be granted for the {@link MasService}.
   */
  private static final String[] requiredPermissions = new String[]{};

  /**
   * Static method to check whether the required permissions for MAS have been granted.
   *
   * @param context A non-null Context object
   *                to be used to check the permissions
   *
   * @return True if all the permissions required for {@link MasService}
   *         have been granted.
   */
  public static boolean hasPermissions(Context context)
  {
    // Both WRITE_SETTINGS and the dangerous permissions must be satisfied.
    return !needToRequestWriteSettingsPermission(context) &&
      (PermissionsHelper.hasPermissions(context, requiredPermissions));
  }

  /**
   * Determines whether WRITE_SETTINGS permission needs to be requested.
   * This is only the case on Android 6.0, when the app targets API 23 or above
   * (or the target is unknown) and cannot write system settings yet.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private static boolean needToRequestWriteSettingsPermission(Context context)
  {
    int targetSDK = -1;

    try
    {
      PackageManager pm = context.getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
      if (ai != null)
      {
        targetSDK = ai.targetSdkVersion;
      }
    }
    catch (Exception ex)
    {
      // Ignore, and set targetSDK to some unknown value
    }

    // The string is compared to exactly "6.0", so other API 23 release strings never ask for
    // WRITE_SETTINGS.
    return "6.0".equals(Build.VERSION.RELEASE) && (targetSDK >= Build.VERSION_CODES.M || targetSDK < 0)
      && !Settings.System.canWrite(context);
  }

  private static String getDangerousPermissionsString()
  {
    StringBuilder sb = new StringBuilder();

    for(String s : requiredPermissions)
    {
      if(sb.length() > 0)
      {
        sb.append(", ");
      }

      sb.append(s);
    }

    // "none" is returned only for logging when the list is empty.
    if(sb.length() == 0)
    {
      return "none";
    }

    return sb.toString();
  }

  /**
   * Starts the request for permissions for the Multi-Access SDK.
   *
   * The WRITE_SETTINGS permission is requested first if needed, then any missing
   * dangerous permissions. If nothing is missing, the request completes immediately.
   *
   * @param context The Context to be used for checking and requesting the
   *                permissions. Cannot be null.
   */
  public final void startPermissionsRequest(Context context)
  {
    Logger.d(TAG, "Starting permissions request");

    // WRITE_SETTINGS comes first; the dangerous permissions are requested afterwards from
    // writeSettingsPermissionsGranted().
    if(needToRequestWriteSettingsPermission(context))
    {
      Logger.d(TAG, "Requesting WRITE_SETTINGS permission");
      requestWriteSettingsPermission(context);
    }
    else if(!PermissionsHelper.hasPermissions(context, requiredPermissions))
    {
      Logger.d(TAG, "Requesting dangerous permissions: " + getDangerousPermissionsString());
      requestDangerousPermissions(context, requiredPermissions);
    }
    else
    {
      Logger.d(TAG, "Permissions already granted");
      permissionsRequestComplete(context, true);
    }
  }

  /**
   * Called by {@link MasServicePermissionsActivity} when the
   * WRITE_SETTINGS permission has been granted.
   *
   * This will then request the dangerous permissions itself
   * if there are permissions to request.
   *
   * @param context The Context to be used to start the next Activity.
   *                The Context must not be null.
   */
  public final void writeSettingsPermissionsGranted(Context context)
  {
    Logger.d(TAG, "WRITE_SETTINGS permission granted");

    if (PermissionsHelper.hasPermissions(context, requiredPermissions))
    {
      Logger.d(TAG, "Dangerous permissions already granted");
      permissionsRequestComplete(context, true);//Start the services!
    }
    else
    {
      Logger.d(TAG, "Requesting dangerous permissions: " + getDangerousPermissionsString());

      requestDangerousPermissions(context, requiredPermissions);
    }
  }

  /**
   * Called when the permissions request has finished.
   * The MasService is started whether or not the permissions were granted.
   *
   * @param context The Context to be used when starting the MasService.
   *                The Context must not be null.
   * @param permissionsGranted True if the permissions have been granted; False if they were denied.
   */
  public void permissionsRequestComplete(Context context, boolean permissionsGranted)
  {
    // The service is started even when permissions were denied; subclasses can override this
    // method to change that.
    Logger.d(TAG, "Permissions " + (permissionsGranted? "" : "not ") + "granted; starting MasService");

    startMasService(context);
  }

  /**
   * Final so that overriding permissionsRequestComplete() can still start the service through this
   * path.
   */
  public final void startMasService(Context context)
  {
    Logger.d(TAG, "Starting MAS service");
    MasService.startAsConfigured(context);
  }

  /**
   * The method that starts the permissions-requesting activity
   * to handle the normal dangerous permissions.
   *
   * A subclass may override this method to provide
   * different dangerous permissions handling.
   *
   * @param context The Context to be used to start the next Activity.
   *                The Context must not be null.
   * @param permissions The String array of permissions requested.
   *                    It must not be null.
   */
  public void requestDangerousPermissions(Context context, String[] permissions)
  {
    Logger.d(TAG, "Starting dangerous permissions request activity");

    Intent dangerousIntent = new Intent(context, MasServicePermissionsActivity.class);
    // NEW_TASK is needed because the context may not be an Activity.
    dangerousIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    dangerousIntent.putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA, permissions);

    context.startActivity(dangerousIntent);
  }

  /**
   * The method that starts the permissions-requesting activity
   * to handle the WRITE_SETTINGS permissions.
   *
   * A subclass may override this method to provide
   * different SystemSettings handling.
   *
   * @param context The Context to be used to start the next Activity.
   *                The Context must not be null.
   */
  public void requestWriteSettingsPermission(Context context)
  {
    Logger.d(TAG, "Starting WRITE_SETTINGS permission request activity");

    Intent writeIntent = new Intent(context, MasServicePermissionsActivity.class);
    writeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    writeIntent.putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA,
                            new String[]{Manifest.permission.WRITE_SETTINGS});

    context.startActivity(writeIntent);
  }
}
