/*
 * Unchecked wrapper that carries an IOException cause through code that cannot throw checked
 * exceptions.
 */
package app.core;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class UncheckedIoWrapper extends UncheckedIOException {
    public UncheckedIoWrapper(IOException cause) {
        super(cause);
    }
}
