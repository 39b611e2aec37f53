/*
 * Two fixed four-finger sequences: index to little, and the same fingers reversed, little to
 * index; both are built once when the class is initialized.
 */
package com.dramevik.capturesdk;

import com.dramevik.smartsdk.capture.msc.data.finger.Finger;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FingerOrders
{

    public static final List<Finger> defaultOrder;
    public static final List<Finger> reverseOrder;

    static
    {
        defaultOrder = CollectionsKt.listOf(new Finger[] {
            Finger.INDEX, Finger.MIDDLE, Finger.RING, Finger.LITTLE
        });
        reverseOrder = CollectionsKt.listOf(new Finger[] {
            Finger.LITTLE, Finger.RING, Finger.MIDDLE, Finger.INDEX
        });
    }
}
