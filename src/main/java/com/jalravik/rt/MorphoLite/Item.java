/*
 * Groups a user's registrations under the pin that Matcher uses as its base key, and gathers their
 * templates by modality.
 */
package com.jalravik.rt.MorphoLite;

import java.util.ArrayList;
import java.util.List;

/**
 * A user known by its pin, with its registrations.
 */
public class Item {
    final String pin;
    final List<Registration> registrations = new ArrayList<>();

    public Item(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    public Registration addRegistration(int index) {
        Registration registration = new Registration();
        registrations.add(registration);
        return registration;
    }

    /**
     * Concatenates each registration's templates in registration order; an item with no
     * registrations gives an empty list.
     */
    List<Template> templates(int biometry) {
        List<Template> templates = new ArrayList<>();
        for (Registration r : registrations) {
            templates.addAll(r.templates(biometry));
        }
        return templates;
    }
}
