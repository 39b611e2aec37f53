package com.example.plugin_face;

public final class R {
    private R() {}
}
