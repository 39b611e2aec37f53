package com.example.plugin_algorithm_f5_4_low75;

public final class R {
    private R() {}
}
