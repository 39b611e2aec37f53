/*
 * Exposes one shared EngineHolder instance and a static reference to the CoroutinesAsyncEngine
 * singleton for shared use.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.CoroutinesAsyncEngine;

public final class EngineHolder {

    public static final EngineHolder instance = new EngineHolder();

    public static final CoroutinesAsyncEngine asyncEngine = CoroutinesAsyncEngine.INSTANCE;
}
