package com.galvilio.licensing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Carries licensing settings into the MAS service process. SharedPreferences are cached per
 * process, so the setters send an explicit broadcast to this receiver, which the manifest declares
 * in the service's process; onReceive stores the value there through LicensingCheckin.
 */
public class LicensingBroadcastManager extends BroadcastReceiver {
    private static final String ACTION_SET_SUBSCRIBER_ID =
            LicensingBroadcastManager.class.getName() + ".SET_SUBSCRIBER_ID";
    private static final String ACTION_SET_ENVIRONMENT =
            LicensingBroadcastManager.class.getName() + ".SET_ENVIRONMENT";
    private static final String VALUE_EXTRA = "value";

    public static void setSubscriberId(Context context, String subscriberId) {
        send(context, ACTION_SET_SUBSCRIBER_ID, subscriberId);
    }

    public static void setEnvironment(Context context, String environment) {
        send(context, ACTION_SET_ENVIRONMENT, environment);
    }

    private static void send(Context context, String action, String value) {
        // The intent names this class, so only this receiver gets it, in whatever process the
        // manifest gives it.
        final Intent intent = new Intent(context, LicensingBroadcastManager.class);
        intent.setAction(action);
        intent.putExtra(VALUE_EXTRA, value);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the extra is absent; it is passed on to LicensingCheckin as is.
        final String value = intent.getStringExtra(VALUE_EXTRA);

        // Any other action is ignored.
        if (ACTION_SET_SUBSCRIBER_ID.equals(intent.getAction())) {
            LicensingCheckin.setSubscriberId(context, value);
        } else if (ACTION_SET_ENVIRONMENT.equals(intent.getAction())) {
            LicensingCheckin.setEnvironment(context, value);
        }
    }
}
