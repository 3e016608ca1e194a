/*
 * Builds the WebView provider wrapper once in the static initializer and exposes it as a constant.
 */
package app.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public abstract class WebViewProviderLoader {
    public static final WebViewProviderWrapper webViewProviderFactory;

    static {
        WebViewProviderWrapper provider;
        loading: {
            InvocationHandler invocationHandler;
            try {
                // Reflection access and invocation failures are rethrown as RuntimeException,
                // which fails class initialisation. Only a missing class takes the fallback path.
                invocationHandler = FlowFirstHelper.createHandler();
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                // Fallback when the handler class cannot be found.
                provider = new Logger2(9, (byte) 0);
                break loading;
            }
            // On success, the handler goes through LockFactory.createProxy with the boundary
            // interface class, and the result is cast to that interface before it is wrapped.
            provider = new TrackListMapper((WebViewProviderFactoryBoundaryInterface) LockFactory.createProxy(WebViewProviderFactoryBoundaryInterface.class, invocationHandler), 8);
        }
        webViewProviderFactory = provider;
    }
}
