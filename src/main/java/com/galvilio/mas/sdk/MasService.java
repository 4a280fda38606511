package com.galvilio.mas.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvilio.licensing.LicensingBroadcastManager;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasProcessConfig;
import com.galvilio.mas.sdk.internal.MasServiceCore;
import com.galvilio.mas.sdk.internal.VTunSocketApi;
import com.galvilio.protocol.CodecException;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi Access Service controller.
 *
 * The setup() method should be called every time your application starts.
 * The start() method should be called only when MAS-enabled socket functionality is needed.
 * The stop() method should be called if the application no longer requires MAS.
 *
 * The initProcess() method should be called by every process that is going to create virtual sockets.
 * This makes sure that virtual sockets are properly initialized.
 */
public class MasService extends MasServiceCore
{
  private static final String TAG = MasService.class.getName();

  /**
   * Held statically so that start(), the permissions flow and the service connection all read the
   * same config; null until setup() runs.
   */
  private static MasConfig masConfig = null;

  /**
   * Set by setup() and read by MasServicePermissionsActivity; a null here makes start() throw
   * IllegalStateException.
   */
  protected static MasServicePermissionsHandler permissionsHandler = null;

  /**
   * One-shot flag: startAsConfigured() sends it with the next start and then resets it to false.
   */
  private static boolean clearDataOnStart = false;

  /**
   * Initializes the MasService with a provided configuration.
   *
   * MAS service will not start immediately when setup() is called. If you want the service to start immediately,
   * use the {@link #startWithConfig(Context, MasConfig)} method instead.
   *
   * @param context An Activity/Application context. Cannot be null.
   * @param masConfig A MasConfig object with service configuration.
   *
   * @throws NullPointerException If context or context.getFilesDir() is null
   */
  public static void setup(Context context, MasConfig masConfig)
    throws NullPointerException, InvalidParameterException, CodecException, IOException
  {
    setup(context, masConfig, new MasServicePermissionsHandler());
  }

  /**
  * Initializes the MasService with a provided configuration and permissions handler.
  *
  * MAS service will not start immediately when setup() is called. If you want the service to start immediately,
  * use the {@link #startWithConfig(Context, MasConfig, MasServicePermissionsHandler)} method instead.
  *
  * @param context An Activity/Application context. Cannot be null.
  * @param masConfig A MasConfig object with service configuration.
  * @param permissionsHandler The handler used to request permissions. Cannot be null.
  *
  * @throws NullPointerException If context, context.getFilesDir() or permissionsHandler is null
  */
  public static void setup(Context context, MasConfig masConfig,
    MasServicePermissionsHandler permissionsHandler)
    throws NullPointerException, InvalidParameterException, CodecException, IOException
  {
    if(context == null){
      throw new NullPointerException("Context is null");
    }
    // Checked here so that a context without a files directory fails at setup() rather than later.
    if(context.getFilesDir() == null){
      throw new NullPointerException("context.getFilesDir() is null");
    }
    if (permissionsHandler == null){
      throw new NullPointerException("Permissions handler is null");
    }

    Logger.d(TAG, "Setting MAS configuration");
    MasService.permissionsHandler = permissionsHandler;
    // A null masConfig is stored as given and only rejected by start() or startAsConfigured().
    MasService.masConfig = masConfig;
  }

  /**
   * Initializes the MasService with the specified configuration and starts it.
   *
   * This is exactly the same as calling {@link #setup(Context, MasConfig) setup(...)}
   * followed by {@link #start(Context) start(Context)}.
   *
   * @param context An Activity/Application context. Cannot be null.
   * @param masConfig A MasConfig object with service configuration.
   *
   * @throws NullPointerException If context or context.getFilesDir() is null
   */
  public static void startWithConfig(Context context, MasConfig masConfig)
    throws NullPointerException, InvalidParameterException, CodecException, IOException
  {
    startWithConfig(context, masConfig, new MasServicePermissionsHandler());
  }

  /**
  * Initializes the MasService with the specified configuration and permissions handler, and starts it.
  *
  * This is exactly the same as calling {@link #setup(Context, MasConfig,MasServicePermissionsHandler) setup(...)}
  * followed by {@link #start(Context) start(Context)}.
  *
  * @param context An Activity/Application context. Cannot be null.
  * @param masConfig A MasConfig object with service configuration.
  * @param permissionsHandler The handler used to request permissions. Cannot be null.
  *
  * @throws NullPointerException If context, context.getFilesDir() or permissionsHandler is null
  */
  public static void startWithConfig(Context context, MasConfig masConfig,
    MasServicePermissionsHandler permissionsHandler)
    throws NullPointerException, InvalidParameterException, CodecException, IOException
  {
    setup(context, masConfig, permissionsHandler);
    start(context);
  }

  /**
   * Starts the MAS service using the previously set up MasConfig object.
   *
   * The setup(...) method must be called prior to calling this method.
   * The previously set up MasConfig object will be sent to the MAS service.
   *
   * On API 23 and above (unless the app targets a lower API level), the permissions
   * handler is asked to request any missing permissions before the service is started.
   *
   * @param context A non-null Context object, to be used when binding the
   *                service, and for some other references
   *
   * @throws IllegalStateException If the MasConfig object or the permissions handler
   *         has not been set with a call to setup(...) yet.
   * @throws NullPointerException If context is null
   */
  public static void start(Context context)
    throws IllegalStateException, NullPointerException, CodecException, IOException
  {
    if(masConfig == null){
      throw new IllegalStateException("Config is not set");
    }
    if(permissionsHandler == null){
      throw new IllegalStateException("Permissions handler is not set");
    }
    if (context == null){
      throw new NullPointerException("Context is null");
    }

    // -1 stands for "unknown target"; the check below treats unknown as targeting API 23 or above.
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

    // Runtime permissions apply only when both the device and the app's target are API 23 or
    // above. In that case the handler starts the service itself once the request completes, so
    // startAsConfigured() is not called here.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
      (targetSDK >= Build.VERSION_CODES.M || targetSDK < 0))
    {
      Logger.d(TAG, "Starting permissions request");
      permissionsHandler.startPermissionsRequest(context);
    }
    else
    {
      startAsConfigured(context);
    }
  }

  /**
   * Starts the Multi-Access Service using the previously set up MasConfig object.
   *
   * The setup(...) method must be called prior to calling this method, and
   * the required permissions must be granted already.
   *
   * This method doesn't ask for any permissions itself.
   */
  protected static void startAsConfigured(Context context)
  {
    if(masConfig == null){
      throw new IllegalStateException("Config is not set");
    }
    if (context == null){
      throw new NullPointerException("Null context provided");
    }

    Logger.d(TAG, "Starting the service");

    // The config travels with the start intent, and onServiceConnected sends it again over the
    // binder.
    Bundle extras = new Bundle();
    extras.putSerializable(MAS_CONFIG_EXTRA_KEY, masConfig);
    extras.putBoolean(SHOULD_CLEAR_KEY, clearDataOnStart);

    // Reset before starting, so a later start does not clear the data again unless
    // setClearDataOnStart(true) is called once more.
    clearDataOnStart = false;

    Intent startIntent = new Intent(context, MasService.class);
    startIntent.putExtras(extras);

    context.startService(startIntent);

    // Binding goes through the application context so that the binding is not tied to an Activity
    // that may be destroyed.
    Context appContext = context.getApplicationContext();

    if (appContext == null)
    {
      throw new NullPointerException("Null application context provided");
    }

    // Bind Intent is different from the start Intent (above), as it doesn't have the Extras.
    // Otherwise the serviceConnection may not get reconnected, as intents are compared using
    // "filterEquals" on Intents, and that does not look at the Extras!
    Intent bindIntent = new Intent(appContext, MasService.class);

    appContext.bindService(bindIntent, serviceConnection,
        Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
  }

  /**
   * Stops Multi-Access service.
   * @param context A non-null Context object.
   *                It is needed to properly unbind from the service,
   *                and to stop the service.
   */
  public static void stop(Context context)
  {
    Logger.d(TAG, "Stopping the service");

    if(context != null) {
      Context appContext = context.getApplicationContext();

      if (appContext != null)
      {
        // Only the application context is unbound, matching the context that startAsConfigured()
        // bound with.
        try
        {
          appContext.unbindService(serviceConnection);
        }
        catch (IllegalArgumentException e)
        {
          // No binding is registered yet (or any more), so there is nothing to unbind.
          Logger.d(TAG, "Service was not bound: " + e.getMessage());
        }
      }

      // A null context makes stop() a no-op with no unbind or stop.
      context.stopService(new Intent(context, MasService.class));
    }
  }

  /**
   * Shared by every bind and unbind, so unbindService() in stop() matches the binding made in
   * startAsConfigured().
   */
  private static ServiceConnection serviceConnection = new ServiceConnection()
  {
    // No reconnect handling; the next onServiceConnected sends the config again.
    public void onServiceDisconnected(ComponentName name) {}

    /** Called when service gets connected; sends the current configuration to the service */
    public void onServiceConnected(ComponentName className, IBinder service)
    {
      IMasService myService = IMasService.Stub.asInterface(service);

      if(myService != null && masConfig != null)
      {
        byte[] config;

        config = masConfig.serialize();

        // An empty or null serialization is never sent, so the service keeps whatever config it
        // already had.
        if(config != null && config.length >= 1)
        {
          Logger.d(TAG, "Service connected; Setting MAS configuration");

          try
          {
            myService.setMasServiceConfig(config);
          }
          catch(RemoteException e)
          {
            Logger.d(TAG, "Error setting MasServiceConfig: " + e.toString());

            // TODO: Handle this somehow..
          }
        }
        else
        {
          Logger.d(TAG, "Could not serialize MasConfig; Not sending it to the service");
        }
      }
    }
  };

  /**
   * Initializes the current process to be used with MAS service. It loads the virtual socket libraries
   * and must be called BEFORE a MasSocket is created.
   *
   * @param context An Activity/Application context
   * @throws IllegalArgumentException If context is null
   * @throws IllegalStateException If context.getFilesDir() is null
   */
  public static void initProcess(Context context)
    throws IllegalArgumentException, IllegalStateException
  {
    initProcess(context, null);
  }

  /**
   * Initializes the current process to be used with MAS service. It loads the virtual socket libraries
   * and must be called BEFORE a MasSocket is created.
   *
   * @param context An Activity/Application context
   * @param processFlags Flags to specify special process requirements
   * @throws IllegalArgumentException If context is null
   * @throws IllegalStateException If context.getFilesDir() is null
   */
  public static void initProcess(Context context, int processFlags)
    throws IllegalArgumentException, IllegalStateException
  {
    MasProcessConfig processCfg = new MasProcessConfig();
    processCfg.processFlags = processFlags;
    initProcess(context, processCfg);
  }

  /**
   * Initializes the current process to be used with MAS service. It loads the virtual socket libraries
   * and must be called BEFORE a MasSocket is created.
   *
   * @param context An Activity/Application context
   * @param processCfg MasProcessConfig with flags/parameters specifying special process requirements. May be null.
   * @throws IllegalArgumentException If context is null
   * @throws IllegalStateException If context.getFilesDir() is null
   */
  public static void initProcess(Context context, MasProcessConfig processCfg)
    throws IllegalArgumentException, IllegalStateException
  {
    if (context == null)
    {
      throw new IllegalArgumentException("context is null; cannot initialize virtual sockets");
    }

    if (context.getFilesDir() == null)
    {
      throw new IllegalStateException("context.getFilesDir() is null; cannot initialize virtual sockets");
    }

    Logger.d(TAG, "Initializing VTUN API");

    // to load the libvtun* libraries
    VTunSocketApi.loadLibraries(context);

    // With no process config, flags default to 0, which means neither DISABLED nor
    // DISABLE_NATIVE_FALLBACK.
    VTunSocketApi.initTunSock(context.getFilesDir().toString(),
      (processCfg != null) ? processCfg.processFlags : 0);

    if (processCfg != null && processCfg.dnsSocketTag != null)
    {
      VTunSocketApi.setDnsSocketTag(processCfg.dnsSocketTag.value());
    }
  }

  /**
   * Gets the set of virtual DNS server addresses
   *
   * @return A list of non-null InetSocketAddress. It may be empty if no DNS servers are available
   */
  public static List<InetSocketAddress> getVirtualDnsServers(int timeout)
  {
    List<InetSocketAddress> dnsServers = new ArrayList<>();
    VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

    List<VTunSocketApi.SockAddrData> sockAddrDatas = new ArrayList<>();
    int result = VTunSocketApi.vDnsGetAddrs(sockAddrDatas, timeout, errno);

    // A failed call and an empty result both return an empty list; errno 0 tells "none available"
    // apart from an error.
    if (result < 0 || sockAddrDatas.isEmpty())
    {
      if (errno.errno == 0)
      {
        Logger.d(TAG, "No virtual DNS servers available");
      }
      else
      {
        Logger.d(TAG, "Failed to get virtual DNS servers: " + errno.getFormattedString());
      }

      return dnsServers;
    }

    for (VTunSocketApi.SockAddrData sockAddrData : sockAddrDatas)
    {
      try
      {
        // addr must be 4 or 16 bytes long; any other length throws UnknownHostException, and that
        // entry is skipped instead of failing the whole list.
        dnsServers.add(new InetSocketAddress(InetAddress.getByAddress(sockAddrData.addr),
          sockAddrData.port));
      }
      catch (UnknownHostException e)
      {
        Logger.d(TAG, "Skipping virtual DNS server: " + e.getMessage());
      }
    }

    return dnsServers;
  }

  /**
   * Sets SubscriberId to be used with the SDK.
   *
   * @param subscriberId New subscriberId to be used by the SDK
   */
  public static void setSubscriberId(Context context, String subscriberId)
  {
    LicensingBroadcastManager.setSubscriberId(context, subscriberId);
  }

  /**
   * Sets environment to be used with the SDK.
   *
   * @param environment New environment to be used by the SDK
   */
  public static void setEnvironment(Context context, String environment)
  {
    LicensingBroadcastManager.setEnvironment(context, environment);
  }

  /**
   * Sets flag whether Licensing Service data will be cleared on the next start.
   *
   * @param should Whether data should be cleared
   */
  public static void setClearDataOnStart(boolean should)
  {
    clearDataOnStart = should;
  }
}
