/*
 * Robolectric tests pin down ordering and cancellation rules for ServiceWorker and
 * TaskSchedulerAndroid. The first test queues delayed work through a started worker and checks the
 * run order. The second schedules one runnable twice on the scheduler and fires the remaining
 * alarm by hand. The third injects a cancel from another thread between the worker's schedule call
 * and its queueing.
 */
package com.galvilio.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServiceWorkerTest
{
    @Test
    public void scheduledWorkRunsInTimeOrderAndFifoAmongEqualTimes() throws Exception
    {
        ServiceWorker worker = new ServiceWorker(new TaskSchedulerAndroid(RuntimeEnvironment.getApplication()));
        worker.start();
        List<String> ran = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(4);
        // Each pair is a name and a delay in ms; "late" is queued first, so a matching order
        // cannot come from insertion order alone, and the three 100 ms items check FIFO among
        // equal times.
        for (String[] item : new String[][] {{"late", "300"}, {"first", "100"}, {"second", "100"}, {"third", "100"}}) {
            worker.schedule(() -> {
                synchronized (ran) {
                    ran.add(item[0]);
                }
                done.countDown();
            }, Long.parseLong(item[1]), false);
        }

        // Both wall-clock time and the paused main looper's clock are moved past the 300 ms delay
        // so all four items come due.
        Thread.sleep(350);
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        // The await result is ignored; if fewer than four items ran within 5 s, the assertion
        // fails on a shorter list.
        done.await(5, TimeUnit.SECONDS);
        worker.shutdown();
        assertEquals(Arrays.asList("first", "second", "third", "late"), ran);
    }

    @Test
    public void cancelScheduleRemovesOnlyOneOfTwoEntriesOfTheSameRunnable()
    {
        TaskSchedulerAndroid scheduler = new TaskSchedulerAndroid(RuntimeEnvironment.getApplication());
        scheduler.start();
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        scheduler.schedule(task, 0);
        scheduler.schedule(task, 0);
        // The same Runnable is queued twice, so this single cancel must take out just one entry.
        scheduler.cancelSchedule(task);

        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // A null here would mean the cancel dropped both entries' alarms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("the other entry keeps its alarm", alarm);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        scheduler.stop();
        // Exactly 1 means the surviving entry ran once; 2 would mean the cancel removed nothing.
        assertEquals(1, runs.get());
    }

    @Test
    public void cancelWhileScheduleIsQueueingStopsTheRun() throws Exception
    {
        AtomicInteger runs = new AtomicInteger();
        // One-element arrays let the lambdas assign values that the test reads later.
        ScheduledRunnable[] task = new ScheduledRunnable[1];
        boolean[] cancelled = new boolean[1];
        Thread canceller = new Thread(() -> cancelled[0] = task[0].cancel());
        ServiceWorker worker = new ServiceWorker(new TaskSchedulerAndroid(RuntimeEnvironment.getApplication())) {
            @Override
            public void schedule(Runnable r, long delay, boolean accurate)
            {
                // Another thread cancels after schedule() has set its flag, before the queueing.
                canceller.start();
                try {
                    canceller.join(300);
                }
                catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                super.schedule(r, delay, accurate);
            }
        };
        worker.start();
        task[0] = new ScheduledRunnable(worker) {
            public void run()
            {
                runs.incrementAndGet();
            }
        };

        // task[0] is set before this call, so the canceller thread started in the override sees a
        // non-null task.
        task[0].schedule(0, false);
        canceller.join();
        ShadowLooper.idleMainLooper();
        // This sleep gives a wrongly queued run time to happen before shutdown, so the zero count
        // below means something.
        Thread.sleep(200);
        worker.shutdown();
        assertTrue(cancelled[0]);
        assertEquals(0, runs.get());
    }
}
