package com.galvilio.service.hipri;

/**
 * Custom implementation of HiPriServiceBase that starts its HiPri requests immediately.
 */
public class HiPriService1 extends HiPriServiceBase {
    @Override
    protected void onServiceStart() {
        // Runs the first request at once on the handler's thread; the runnable reschedules itself.
        handler.post(hiPriRunnable);
    }
}
