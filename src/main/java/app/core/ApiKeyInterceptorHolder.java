/*
 * Holds one shared API-key interceptor provider factory, created when the class loads.
 */
package app.core;

import norrarix.ott.di.NetworkModule_ProvideApiKeyInterceptorFactory;

public final class ApiKeyInterceptorHolder {
    public static final NetworkModule_ProvideApiKeyInterceptorFactory INSTANCE = new NetworkModule_ProvideApiKeyInterceptorFactory();
}
