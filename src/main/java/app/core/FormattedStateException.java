/*
 * An IllegalStateException whose varargs constructor builds its message with String.format; the
 * other two constructors pass the message, and a cause, through unchanged.
 */
package app.core;

public final class FormattedStateException extends IllegalStateException {
    public static final int NO_CODE = 0;

    public FormattedStateException(String message, Object ... args) {
        super(String.format(message, args));
    }

    public FormattedStateException(String string) {
        super(string);
    }

    public FormattedStateException(String string, Throwable throwable) {
        super(string, throwable);
    }
}
