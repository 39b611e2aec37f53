/*
 * Stores the given list itself, not a copy, and getCandidates returns that same list.
 */
package com.jalravik.rt.MorphoLite;

import java.util.List;

/**
 * The users found by an authentication or identification, best first.
 */
public class Result {
    final List<Candidate> candidates;

    Result(List<Candidate> candidates) {
        this.candidates = candidates;
    }

    public List<Candidate> getCandidates() {
        return candidates;
    }
}
