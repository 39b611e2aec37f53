/*
 * Pairs a candidate's UUID with its score for identification results; both fields are public and
 * settable, so the getters return whatever the last setter or direct write stored.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IIdentificationCandidate;

import java.util.UUID;

public class CandidateEntry implements IIdentificationCandidate {
    public UUID uuid;

    public long score;

    public CandidateEntry(UUID uuid, long score) {
        this.uuid = uuid;
        this.score = score;
    }

    @Override
    public long getScore() {
        return score;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public void setScore(long score){
        this.score = score;
    }

    @Override
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
