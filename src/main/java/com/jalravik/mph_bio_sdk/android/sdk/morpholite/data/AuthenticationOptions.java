/*
 * Holds the threshold behind IAuthenticationOptions; setThreshold stores any long, zero or
 * negative included, without a check.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data;

/** Authentication options; the threshold is 3500 unless set. */
public class AuthenticationOptions implements IAuthenticationOptions {
    private long threshold = 3500;

    @Override
    public long getThreshold() {
        return threshold;
    }

    @Override
    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }
}
