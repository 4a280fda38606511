/*
 * Binds the shared stats base to the MAS host id with fixed "mas" and "s" arguments.
 */
package com.galvilio.mas.sdk.stats;

import com.galvilio.mas.MasStatsBase;
import com.galvilio.mas.sdk.internal.MasClientController;

public class MasStats extends MasStatsBase
{
    public MasStats()
    {
        super(MasClientController.MAS_HOST_ID, "mas", "s");
    }
}
