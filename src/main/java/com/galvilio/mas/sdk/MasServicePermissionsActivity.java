/*
 * Shows a dialog-style activity that asks for the permissions named in its launching intent and
 * reports the outcome to the static MasService.permissionsHandler set by MasService.setup, then
 * finishes. When the first permission is not WRITE_SETTINGS, PermissionsHelper either answers at
 * once or shows the system prompt, whose answer arrives in onRequestPermissionsResult. When it is
 * WRITE_SETTINGS, an explanatory dialog is shown once, and only its continue button starts the
 * settings request.
 */
package com.galvilio.mas.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Window;

import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.PermissionsHelper;

/**
 * A Dialog activity that will be used to request runtime permissions.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MasServicePermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
  /**
   * Filled in onCreate and never empty afterwards; only its first entry decides which path
   * onResume takes.
   */
  private String[] permissions = null;

  /**
   * Set once the WRITE_SETTINGS dialog has been shown, so later resumes do not show it again.
   */
  private boolean writeSettingsDialogShown = false;

  /**
   * Checked in onRequestPermissionsResult so that only this activity's own request is handled.
   */
  protected static final int PERMISSIONS_REQUEST_CODE = 1;

  public static final String PERMISSIONS_EXTRA = "MasServicePermissions";

  /**
   * Passed as the timeout to the WRITE_SETTINGS request; when it runs out, the callback receives a
   * status other than Granted.
   */
  private static final int writeSettingsTimeout = 60;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // requestFeature must run before setContentView, or Android throws.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.permissions);

    permissions = getIntent().getStringArrayExtra(PERMISSIONS_EXTRA);

    // A missing or empty array stops here, so onResume can read permissions[0] without checking
    // it.
    if(permissions == null || permissions.length == 0)
    {
      //Has to have "permissions".
      throw new NullPointerException("No permissions passed in the intent");
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    if(!ObjectUtils.equals(permissions[0], Manifest.permission.WRITE_SETTINGS))
    {
      // Granted and denied statuses are handled at once; any other status means a system prompt is
      // open.
      PermissionsHelper.Status status= PermissionsHelper.request(this, permissions, PERMISSIONS_REQUEST_CODE);

      if(status == PermissionsHelper.Status.Granted)
      {
        //This means that the permissions has already been granted.
        MasService.permissionsHandler.permissionsRequestComplete(this, true);
        this.finish();
        return;
      }
      else if(status == PermissionsHelper.Status.Denied || status == PermissionsHelper.Status.DeniedNeverAskAgain)
      {
        //This means that the permissions have already been denied.
        MasService.permissionsHandler.permissionsRequestComplete(this, false);
        this.finish();
        return;
      }

      //A user is to be prompted with permission request.

    }
    else if(!writeSettingsDialogShown)
    {
      // A one-element array lets both anonymous listeners share and change the flag, and both lock
      // on it.
      final boolean[] continueClicked = new boolean[]{false};

      /*
       * Only clicking continue starts the WRITE_SETTINGS request; any other way of
       * leaving this dialog is treated as a denial.
       */
      DialogInterface.OnClickListener writePermissionsContinue = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          synchronized (continueClicked)
          {
            // Set before dismiss() below, because dismissing fires onDismiss, which would
            // otherwise report a denial.
            continueClicked[0] = true;

            PermissionsHelper.WriteSettingsCallback callback = new PermissionsHelper.WriteSettingsCallback(){
              @Override
              public void writeSettingsStatus(PermissionsHelper.Status status)
              {
                if(status == PermissionsHelper.Status.Granted)
                {
                  // The handler either completes or opens a new activity for the dangerous
                  // permissions.
                  MasService.permissionsHandler.writeSettingsPermissionsGranted(getApplicationContext());
                }
                else//Denied OR Timeout
                {
                  MasService.permissionsHandler.permissionsRequestComplete(getApplicationContext(), false);
                }

                MasServicePermissionsActivity.this.finish();
              }
            };

            // The callback, not this click, finishes the activity once the helper reports a
            // status.
            PermissionsHelper.requestWriteSettingsPermission(getApplicationContext(), callback, writeSettingsTimeout);

            dialog.dismiss();
          }
        }
      };

      DialogInterface.OnDismissListener writePermissionsDismiss = new DialogInterface.OnDismissListener(){
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          synchronized (continueClicked)
          {
            // Dismissed without clicking continue: treat as denied.
            if(!continueClicked[0])
            {
              // Back, an outside tap or any other exit without continue reports a denial, so the
              // handler still gets a result.
              MasService.permissionsHandler.permissionsRequestComplete(getApplicationContext(), false);
              finish();
            }
          }
        }
      };

      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setTitle(R.string.write_settings_permissions_title);
      dialog.setMessage(R.string.write_settings_permissions_message);
      dialog.setPositiveButton(R.string.write_settings_permissions_button_continue ,writePermissionsContinue);
      dialog.setOnDismissListener(writePermissionsDismiss);
      // Set before show so that resuming after the settings screen does not show the dialog a
      // second time.
      writeSettingsDialogShown = true;
      dialog.create().show();
    }
  }

  @Override

  public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Results with any other request code are ignored and leave the activity open.
    if(requestCode == PERMISSIONS_REQUEST_CODE)
    {
      // Merges the per-permission results into one status; only Granted counts as success.
      PermissionsHelper.Status ret = PermissionsHelper.convertResult(this, permissions, grantResults);
      MasService.permissionsHandler.permissionsRequestComplete(this, ret == PermissionsHelper.Status.Granted);

      finish();
    }
  }
}
