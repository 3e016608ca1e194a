/*
 * Keeps one Xtream OkHttpClient provide-factory instance in a static constant, created at class
 * load.
 */
package app.core;

import norrarix.ott.di.CatalogModule_ProvideXtreamOkHttpClientFactory;

public final class XtreamOkHttpClientHolder {
    public static final CatalogModule_ProvideXtreamOkHttpClientFactory INSTANCE = new CatalogModule_ProvideXtreamOkHttpClientFactory();
}
