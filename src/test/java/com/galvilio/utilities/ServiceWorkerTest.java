package com.galvilio.utilities;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // "late" is scheduled first with 300; the three at 100 must run in scheduling order.
        for (String[] item : new String[][] {{"late", "300"}, {"first", "100"}, {"second", "100"}, {"third", "100"}}) {
            worker.schedule(() -> {
                // Tasks add from the worker thread while the test reads the list, hence the lock.
                synchronized (ran) {
                    ran.add(item[0]);
                }
                done.countDown();
            }, Long.parseLong(item[1]), false);
        }

        Thread.sleep(350);
        // 350 is past the latest delay, 300; the main looper is idled as well, since Robolectric's
        // main looper clock does not move with the real sleep alone.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        // The await result is ignored; a missing task shows up in the list assert.
        done.await(5, TimeUnit.SECONDS);
        worker.shutdown();
        assertEquals(Arrays.asList("first", "second", "third", "late"), ran);
    }
}
