/*
 * Same threshold type as authentication: a long score limit.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data;

/** The options of an identification: the score a candidate must reach to be listed. */
public interface IIdentificationOptions {
    long getThreshold();

    void setThreshold(long threshold);
}
