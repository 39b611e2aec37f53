/*
 * Is an immutable search hit built by Matcher, holding the user's pin and the score that met the
 * threshold.
 */
package com.jalravik.rt.MorphoLite;

/**
 * A user that a search found, with its score.
 */
public class Candidate {
    final String pin;
    final int score;

    Candidate(String pin, int score) {
        this.pin = pin;
        this.score = score;
    }

    public String getPin() {
        return pin;
    }

    public int getScore() {
        return score;
    }
}
