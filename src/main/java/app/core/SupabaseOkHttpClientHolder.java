/*
 * Holds one factory instance, built when the class loads, that all INSTANCE readers share.
 */
package app.core;

import norrarix.ott.di.CatalogModule_ProvideSupabaseOkHttpClientFactory;

public final class SupabaseOkHttpClientHolder {
    public static final CatalogModule_ProvideSupabaseOkHttpClientFactory INSTANCE = new CatalogModule_ProvideSupabaseOkHttpClientFactory();
}
