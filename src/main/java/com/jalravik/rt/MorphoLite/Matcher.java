/*
 * Keeps enrolled users in memory, keyed by pin, and compares them through the native match of the
 * MorphoLite that created it. At least one sub-base must exist first, since checkOpen guards every
 * operation except removeItem and delete. Only the modalities of the sub-bases take part in
 * projection and scoring. authenticate scores one reference, while identify scans the whole base.
 */
package com.jalravik.rt.MorphoLite;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares users: a base of at most setBaseNbMaxUsers users for the modalities of its sub-bases;
 * an item's score against another is the best score of their templates of that modality.
 */
public class Matcher {
    private MorphoLite lite;
    /**
     * Keeps insertion order, so identify visits users in the order they were first inserted;
     * re-inserting a pin keeps its place.
     */
    private final Map<String, Item> base = new LinkedHashMap<>();
    /**
     * Holds modality codes, each at most once because of the check in createSubBase.
     */
    private final List<Integer> subBases = new ArrayList<>();
    private int maxUsers = Integer.MAX_VALUE;

    Matcher(MorphoLite lite) {
        this.lite = lite;
    }

    /**
     * Is not checked against the current size: lowering the limit keeps existing users but blocks
     * new pins.
     */
    public void setBaseNbMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void createSubBase(int biometry) throws MorphoLiteException {
        if (biometry != MorphoLite.FACE && biometry != MorphoLite.FINGER) {
            throw new MorphoLiteException("Unknown modality " + biometry);
        }
        if (!subBases.contains(biometry)) {
            subBases.add(biometry);
        }
    }

    /** The item reduced to the templates of the sub-bases, as it is stored. */
    public Item projectItem(Item item) throws MorphoLiteException {
        checkOpen();
        Item projected = new Item(item.pin);
        for (int biometry : subBases) {
            List<Template> templates = item.templates(biometry);
            if (templates.isEmpty()) {
                continue;
            }
            // Each modality that has templates gets its own registration, and each template gets
            // its own new set holding one biometric at location 0; modalities without a sub-base
            // are dropped.
            Registration registration = projected.addRegistration(0);
            for (Template t : templates) {
                (biometry == MorphoLite.FACE ? registration.addFaceSet(0).add(0) : registration.addFingerSet(0).add(0))
                        .getTemplate().set(t.templateBuffer, t.format);
            }
        }
        return projected;
    }

    public void insertItem(Item item) throws MorphoLiteException {
        checkOpen();
        // A pin that is already present can always be replaced, even when the base is full: with a
        // limit of 2 and users A and B, inserting A again succeeds but inserting C throws.
        if (!base.containsKey(item.pin) && base.size() >= maxUsers) {
            throw new MorphoLiteException("Base full: " + maxUsers + " users");
        }
        base.put(item.pin, item);
    }

    public void removeItem(String pin) throws MorphoLiteException {
        if (base.remove(pin) == null) {
            throw new MorphoLiteException("No user " + pin);
        }
    }

    public Result authenticate(Item candidate, Item reference, long threshold) throws MorphoLiteException {
        checkOpen();
        List<Candidate> found = new ArrayList<>();
        int score = score(candidate, reference, null);
        // score returns 0 when nothing can be compared, so a threshold of 0 always accepts the
        // reference.
        if (score >= threshold) {
            found.add(new Candidate(reference.pin, score));
        }
        record("authenticate " + reference.pin + " " + score);
        return new Result(found);
    }

    /** The users of the base scoring at least the threshold, best first. */
    public Result identify(Item candidate, long threshold, Stats stats) throws MorphoLiteException {
        checkOpen();
        List<Candidate> found = new ArrayList<>();
        for (Item user : base.values()) {
            int score = score(candidate, user, stats);
            if (score >= threshold) {
                found.add(new Candidate(user.pin, score));
            }
        }
        // Sorts best first; List.sort is stable, so equal scores keep base order.
        found.sort((a, b) -> Integer.compare(b.score, a.score));
        record("identify " + found.size() + " of " + base.size());
        return new Result(found);
    }

    private int score(Item a, Item b, Stats stats) throws MorphoLiteException {
        int best = 0;
        for (int biometry : subBases) {
            for (Template ta : a.templates(biometry)) {
                for (Template tb : b.templates(biometry)) {
                    int s = MorphoLite.match(lite.handle(), TemplateConverter.expand(ta.templateBuffer),
                            TemplateConverter.expand(tb.templateBuffer));
                    // A negative result aborts the whole call with an exception instead of
                    // skipping the pair.
                    if (s < 0) {
                        throw new MorphoLiteException("Templates cannot be compared");
                    }
                    // Keeps the maximum, not a sum: face scores of 3000 and 7200 with a finger
                    // score of 5000 give 7200, and two templates against three count 6
                    // comparisons.
                    best = Math.max(best, s);
                    if (stats != null) {
                        stats.comparisons++;
                    }
                }
            }
        }
        return best;
    }

    private void record(String operation) {
        // Nothing is recorded without a scenario listener; when there is one, it receives the
        // operation text as UTF-8 bytes.
        if (lite.scenarioListener != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = operation.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
            lite.scenarioListener.record(out.toByteArray());
        }
    }

    private void checkOpen() throws MorphoLiteException {
        if (lite == null || subBases.isEmpty()) {
            throw new MorphoLiteException(lite == null ? "Matcher deleted" : "No sub-base");
        }
    }

    public void delete() {
        // Only the base and the link are dropped, and the MorphoLite is not closed; later
        // operations that call checkOpen throw Matcher deleted.
        base.clear();
        lite = null;
    }
}
