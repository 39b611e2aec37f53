/*
 * Keeps the candidate list of an identification result, starting as an empty ArrayList. The getter
 * returns the held list itself, so changes made by callers show in the holder, and the setter
 * replaces the reference without any check, null included.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IIdentificationCandidate;
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IIdentificationResult;

import java.util.ArrayList;
import java.util.List;

public class IdentificationResultHolder implements IIdentificationResult {

    public List<IIdentificationCandidate> candidates = null;

    public IdentificationResultHolder() {
        candidates = new ArrayList<>();
    }

    @Override
    public List<IIdentificationCandidate> getIdentificationCandidateList() {
        return candidates;
    }

    @Override
    public void setIdentificationCandidateList(List<IIdentificationCandidate> candidates) {
    	this.candidates = candidates;
    }
}
