/*
 * The threshold is a long, the same type as the authentication score it is judged against.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data;

/** The options of an authentication: the score a match must reach. */
public interface IAuthenticationOptions {
    long getThreshold();

    void setThreshold(long threshold);
}
