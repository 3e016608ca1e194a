/*
 * Holds one shared engine OkHttp client factory instance.
 */
package app.core;

import norrarix.ott.di.EngineModule_ProvideEngineOkHttpClientFactory;

public final class EngineOkHttpClientHolder {
    public static final EngineModule_ProvideEngineOkHttpClientFactory INSTANCE = new EngineModule_ProvideEngineOkHttpClientFactory();
}
