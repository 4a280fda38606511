/*
 * Holds a received seamless event with the interface type of its selected interface index, which
 * can be filled in later once that index's type becomes known.
 */
package com.galvilio.mas;

import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.service.types.InterfaceType;

public class MasStatsSeamlessEvent {
    final private SeamlessEventUpdate update;
    /**
     * Null until set, and set to null when the selected index has no known type.
     */
    private InterfaceType ifaceType = null;

    public MasStatsSeamlessEvent(SeamlessEventUpdate update) {
        this.update = update;
    }

    public SeamlessEventUpdate getUpdate() {
        return update;
    }

    public InterfaceType getIfaceType() {
        return ifaceType;
    }

    public void setIfaceType(InterfaceType ifaceType) {
        this.ifaceType = ifaceType;
    }
}
