/*
 * Keeps the latest target point per index in a map and reports whether an update changed anything.
 * A new index is stored at once, with index 0 marked current and primed set; a known index is
 * compared field by field with its stored entry and replaced only on a difference. lastTarget
 * always holds the point most recently stored.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint;

import java.util.HashMap;
import java.util.Map;

public class Cr2dTargetTracker {

    public int lastIndex = -1;
    public int currentIndex = -1;
    /**
     * While true, a known index takes its current flag from whether it is 0, not from the caller's
     * flag; a call for index 0 with current false clears it first.
     */
    public boolean primed = false;
    // Map holding the targets displayed during the capture
    public Map<Integer, Cr2dTargetPoint> targets =  new HashMap<>();

    public Cr2dTargetPoint lastTarget;
    public Cr2dCurrentPoint currentPoint;


    public Cr2dTargetTracker()
    {
    }

    /**
     * Example: (10,20,5,true,0,true) on an empty map stores index 0 as current, sets primed and
     * returns true; the same call again matches the stored entry and returns false.
     */
    public boolean updateTarget(int x, int y, int r, boolean display, int nextIndex, boolean current)
    {


        boolean xyChanged = true;

        if (nextIndex == 0 && !current)
            primed = false;

        if(!targets.isEmpty() && targets.containsKey(nextIndex) ) {
            boolean isCurrent = primed ? (nextIndex == 0) : current;
            if (!targets.containsKey(nextIndex)) {
                lastTarget = new Cr2dTargetPoint(x, y, r, display, nextIndex, isCurrent);
                targets.put(nextIndex, lastTarget);
            } else {
                Cr2dTargetPoint entry = targets.get(nextIndex);
                if (entry.getX() == x && entry.getY() == y && entry.getRadius() == r && entry.shouldDisplay() == display && entry.isCurrent() == isCurrent) {
                    xyChanged = false;
                } else {
                    lastTarget = new Cr2dTargetPoint(x, y, r, display, nextIndex, isCurrent);
                    targets.put(nextIndex, lastTarget);
                }
            }
        }
        else{
            if (nextIndex == 0) {
                lastTarget = new Cr2dTargetPoint(x, y, r, display, nextIndex, true);
                targets.put(nextIndex, lastTarget);
                primed = true;
            } else {
                lastTarget = new Cr2dTargetPoint(x, y, r, display, nextIndex, false);
                targets.put(nextIndex, lastTarget);
            }
        }
        return xyChanged;
    }
}
