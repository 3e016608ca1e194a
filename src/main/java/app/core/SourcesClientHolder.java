/*
 * Creates one SourcesModule_ProvideSourcesOkHttpClientFactory when the class initializes and
 * shares it through a static field.
 */
package app.core;

import norrarix.ott.di.SourcesModule_ProvideSourcesOkHttpClientFactory;

public abstract class SourcesClientHolder {

    // Static fields
    public static final SourcesModule_ProvideSourcesOkHttpClientFactory sourcesClientFactory;

    // Static initializer

    static {
        sourcesClientFactory = new SourcesModule_ProvideSourcesOkHttpClientFactory();
    }

}
