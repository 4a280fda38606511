/*
 * Runs Runnables later in two separate ways: queueNow, queueLater and cancel use a Handler on the
 * constructing thread, while schedule, scheduleRtc and cancelSchedule keep a time-sorted list of
 * entries and arm one system RTC_WAKEUP alarm for its head. That alarm broadcasts an action unique
 * to this instance, and the receiver registered by start runs every due entry and re-arms for the
 * next one. enablePriorityProcessing and disablePriorityProcessing hold a counted partial wake
 * lock.
 */
package com.galvilio.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Iterator;
import java.util.UUID;

public class TaskSchedulerAndroid implements TaskScheduler
{
    private static final String TAG = TaskSchedulerAndroid.class.getName();

    private Handler handler = new Handler();
    /**
     * queueNow runs Runnables inline only on this thread; the Handler above is made without a
     * Looper, so it posts to this same thread's queue.
     */
    private final Thread applicationThread = Thread.currentThread();
    private final Context context;

    private PowerManager.WakeLock wakeLock = null;
    private int awakeCount = 0;
    /**
     * Earliest entry first; every read or change is synchronized on this list.
     */
    private SortedLinkedList<AlarmRunnable> alarms = new SortedLinkedList<AlarmRunnable>();

    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Snapshot taken once: entries due at or before it run now, and later ones wait for
            // the next alarm. At 1000 with entries at 900, 1000 and 1500, two run and an alarm is
            // set for 1500.
            long runTillTime = System.currentTimeMillis();

            while (true)
            {
                AlarmRunnable ar;
                synchronized (alarms)
                {
                    if (alarms.isEmpty())
                    {
                        break;
                    }

                    ar = alarms.getFirst();
                    if (runTillTime < ar.time)
                    {
                        // We need to schedule the next alarm
                        setAlarm(ar);
                        break;
                    }

                    // Running this Runnable now, outside of the synchronized block
                    alarms.removeFirst();
                }

                // Run outside the lock so other threads calling schedule or cancelSchedule are not
                // held up by a long task.
                ar.r.run();
            }
        }
    };

    /**
     * Fixed per instance so setAlarm and cancelAlarm build matching PendingIntents.
     */
    private final String alarmAction;

    public TaskSchedulerAndroid(Context ctx)
    {
        this.context = ctx;

        // We need a unique intent name (to prevent conflicts)
        alarmAction = TAG + ".Alarm." + UUID.randomUUID().toString();
    }

    @Override
    public void start()
    {
        context.registerReceiver(alarmReceiver, new IntentFilter(alarmAction));
    }

    @Override
    public void stop()
    {
        context.unregisterReceiver(alarmReceiver);
    }

    @Override
    public void queueNow(Runnable r)
    {
        if (Thread.currentThread() != applicationThread)
        {
            handler.post(r);
        }
        else
        {
            r.run();
        }
    }

    @Override
    public void queueLater(Runnable r, long delay)
    {
        // Uses the Handler, timed by uptime, which pauses in deep sleep; delay is milliseconds
        // from now.
        handler.postDelayed(r, delay);
    }

    @Override
    public void cancel(Runnable r)
    {
        handler.removeCallbacks(r);
    }

    @Override
    public void schedule(Runnable r, long delay)
    {
        // Turned into absolute wall-clock time so it sorts alongside scheduleRtc entries.
        AlarmRunnable ar = new AlarmRunnable(delay, r);
        synchronized (alarms)
        {
            alarms.add(ar);

            // Only a new head moves the alarm: with one set for 5000, adding 3000 re-arms it,
            // while adding 7000 does not.
            if (alarms.getFirst() == ar)
            {
                // Cancel the previously scheduled alarm (it doesn't matter if there was none)
                cancelAlarm();
                // Set the next alarm
                setAlarm(ar);
            }
        }
    }

    @Override
    public void scheduleRtc(Runnable r, long rtc)
    {
        AlarmRunnable ar = new AlarmRunnable(r, rtc);
        synchronized (alarms)
        {
            alarms.add(ar);

            if (alarms.getFirst() == ar)
            {
                // Cancel the previously scheduled alarm (it doesn't matter if there was none)
                cancelAlarm();
                // Set the next alarm
                setAlarm(ar);
            }
        }
    }

    @Override
    public void cancelSchedule(Runnable r)
    {
        synchronized (alarms)
        {
            if (alarms.isEmpty())
            {
                // No alarms to cancel
                return;
            }
            // Kept so the code can tell afterwards whether the head entry itself was removed.
            AlarmRunnable first = alarms.getFirst();

            Iterator<AlarmRunnable> it = alarms.iterator();
            while (it.hasNext())
            {
                AlarmRunnable ar = it.next();
                // Matching is by identity, and only the earliest entry for the Runnable is removed.
                if (ar.r == r)
                {
                    it.remove();
                    break;
                }
            }

            if (alarms.isEmpty() || first != alarms.getFirst())
            {
                // We need to cancel the currently scheduled alarm

                cancelAlarm();

                if (!alarms.isEmpty())
                {
                    setAlarm(alarms.getFirst());
                }
            }
        }
    }

    private void setAlarm(AlarmRunnable ar)
    {
        AlarmManager am = getAlarmManager();
        if (am != null)
        {
            PendingIntent intent = generatePendingIntent();
            if (intent != null)
            {
                // RTC_WAKEUP wakes a sleeping device at ar.time on the wall clock.
                am.set(AlarmManager.RTC_WAKEUP, ar.time, intent);
            }
        }
    }

    private void cancelAlarm()
    {
        AlarmManager am = getAlarmManager();
        if (am != null)
        {
            PendingIntent intent = generatePendingIntent();
            if (intent != null)
            {
                am.cancel(intent);
            }
        }
    }

    private AlarmManager getAlarmManager()
    {
        return (context != null) ?
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE) : null;
    }

    private PendingIntent generatePendingIntent()
    {
        // Same request code and action on every call, so FLAG_CANCEL_CURRENT replaces an earlier
        // one and at most one alarm of this instance is pending.
        return (context == null) ? null :
                PendingIntent.getBroadcast(context, 0, new Intent(alarmAction),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public synchronized void enablePriorityProcessing()
    {
        // Only the first call acquires the lock; with no Context the count still rises.
        if (wakeLock == null && context != null)
        {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }

        ++awakeCount;
    }

    @Override
    public synchronized void disablePriorityProcessing()
    {
        // Calls at zero are ignored. Two enables then one disable keep the lock; the second
        // disable releases it.
        if (awakeCount > 0)
        {
            --awakeCount;

            if (awakeCount == 0 && wakeLock != null)
            {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    private static class AlarmRunnable implements Comparable
    {
        /* Time of the alarm in milliseconds */
        public final long time;
        public final Runnable r;

        public AlarmRunnable(long delay, Runnable r)
        {
            this.time = System.currentTimeMillis() + delay;
            this.r = r;
        }

        /**
         * @param rtc Expiration time (Real Time Clock). Milliseconds since 01/January/1970.
         */
        public AlarmRunnable(Runnable r, long rtc)
        {
            this.time = rtc;
            this.r = r;
        }

        @Override
        public int compareTo(Object arg0)
        {
            // Gives 1 only when this entry is strictly later; equal times give -1.
            return (time > ((AlarmRunnable) arg0).time) ? 1 : -1;
        }
    }
}
