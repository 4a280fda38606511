package com.galvilio.service.hipri;

/**
 * Custom implementation of HiPriServiceBase that starts its HiPri requests after half the request delay.
 */
public class HiPriService2 extends HiPriServiceBase {
    @Override
    protected void onServiceStart() {
        // delay to space out executions
        handler.postDelayed(hiPriRunnable, HiPriServiceBase.hiPriRequestDelay/2);
    }
}
