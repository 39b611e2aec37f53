/*
 * Marker interface that extends Android Parcelable and declares no members of its own.
 */
package com.dramevik.capturesdk;

import android.os.Parcelable;

public interface CaptureParcelable extends Parcelable {
}
