package com.galvilio.service.hipri;

/**
 * A simple class that locks the high-priority network access.
 *
 * The HiPriLock object keeps the HiPri network referenced between the time acquire() is called
 * and the time the lock is released (or the object is garbage collected).
 */
public class HiPriLock {
    /**
     * Guards against counting twice: each lock adds at most one reference to the maintainer,
     * however often acquire() is called.
     */
    private boolean acquired = false;

    private final HiPriMaintainer hiPriMaintainer;

    protected HiPriLock(HiPriMaintainer hiPriMaintainer){
        this.hiPriMaintainer = hiPriMaintainer;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // A lock dropped without release() still gives back its reference when collected, so
            // the network is not kept up forever.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Acquires the lock, which makes the maintainer keep the HiPri network up.
     * Calling it on a lock that is already held does nothing.
     *
     * @see HiPriLock#release()
     */
    public synchronized void acquire(){
        if(!acquired){
            hiPriMaintainer.ref();
            acquired = true;
        }
    }

    /**
     * Releases a previously acquired lock
     *
     *  @see HiPriLock#acquire()
     */
    public synchronized void release(){
        if(acquired){
            // Cleared before deref() so that a second release(), or finalize() after release(),
            // does not take a second reference away.
            acquired = false;
            hiPriMaintainer.deref();
        }
    }

    /**
     * Releases a previously acquired lock in "timeout" milliseconds.
     *
     * @param timeout Timeout in milliseconds until the lock will get released
     */
    public synchronized void releaseAfter(long timeout){
        if(acquired){
            // The lock counts as released at once, even though the maintainer keeps its reference
            // until the timeout runs out.
            acquired = false;
            hiPriMaintainer.derefAfter(timeout);
        }
    }

    /**
     * A method that returns 'true' only if this object locks HiPri service.
     * In other words, it returns 'true' only if the lock has been acquired.
     * It does not determine if the network itself has been acquired.
     *
     * @return true  if the object locks the HiPri service
     *
     */
    public synchronized boolean isHeld(){
        return acquired;
    }
}
