/*
 * Mutable box for one Liveness value, null until setLiveness stores one.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.Liveness;

public final class LivenessHolder
{

    public Liveness liveness;

    public final void setLiveness(Liveness liveness)
    {
        this.liveness = liveness;
    }
}
