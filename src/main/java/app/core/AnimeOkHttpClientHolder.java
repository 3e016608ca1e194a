/*
 * Holds one shared anime OkHttp client provider factory, created when the class loads.
 */
package app.core;

import norrarix.ott.di.AnimeModule_ProvideAnimeOkHttpClientFactory;

public final class AnimeOkHttpClientHolder {
    public static final AnimeModule_ProvideAnimeOkHttpClientFactory INSTANCE = new AnimeModule_ProvideAnimeOkHttpClientFactory();
}
