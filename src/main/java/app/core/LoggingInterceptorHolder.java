/*
 * Keeps one shared logging-interceptor provider factory, built once when the class loads.
 */
package app.core;

import norrarix.ott.di.NetworkModule_ProvideLoggingInterceptorFactory;

public final class LoggingInterceptorHolder {
    public static final NetworkModule_ProvideLoggingInterceptorFactory INSTANCE = new NetworkModule_ProvideLoggingInterceptorFactory();
}
