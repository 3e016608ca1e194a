/*
 * Stores an executor service but exposes it only through the plain Executor type, so holders see
 * execute() and none of the service's lifecycle methods.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorHolder {
    public final Executor executor;

    public ExecutorHolder(ExecutorService executorService) {
        this.executor = executorService;
    }
}
