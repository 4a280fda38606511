package com.galvilio.mas.sdk.internal;

/**
 * A callback interface used by MasSelector implementations.
 * <p/>
 * Instances of this interface should be also passed to the {@link MasSelector} constructor.
 */
public interface MasSelectorCallback {
    /**
     * Called when the selection is complete.
     *
     * This method should only be called if isInProgress() is true.
     *
     * This method should be called in the same thread where masSelector.startSelectNextServer() was called.
     * This method should only be called when the selection was complete (when isInProgress() becomes false and
     * either setConnMethods for WiFi and Mobile is set).
     */
    public void masSelectorDone();
}
