/*
 * Holds one authentication outcome, a score and a status, and returns them through the result
 * interface; the field defaults of 0 and FAILURE are always overwritten by the sole constructor.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.AuthenticationStatus;
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IAuthenticationResult;

public class AuthenticationResult implements IAuthenticationResult {

    public long score = 0;

    public AuthenticationStatus status = AuthenticationStatus.FAILURE;

    public AuthenticationResult(long score,
                                AuthenticationStatus status) {
        this.score = score;
        this.status = status;
    }

    @Override
    public long getScore() {
        return score;
    }

    @Override
    public AuthenticationStatus getStatus() {
        return status;
    }
}
