package com.example.plugin_finger;

public final class R {
    private R() {}
}
