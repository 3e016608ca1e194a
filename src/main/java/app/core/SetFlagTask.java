/*
 * Named task whose getLength sends its two stored ints through the connection's writer with a true
 * flag, then reports -1. An IOException is passed to the connection's fail method instead of
 * propagating.
 */
package app.core;

import java.io.IOException;

public final class SetFlagTask extends NamedResource {
    public final Connection connection;
    public final int firstPayload;
    public final int secondPayload;

    public SetFlagTask(String name, Connection connection, int firstPayload, int secondPayload) {
        super(name, true);
        this.connection = connection;
        this.firstPayload = firstPayload;
        this.secondPayload = secondPayload;
    }

    @Override
    public final long getLength() {
        int firstPayload = this.firstPayload;
        int secondPayload = this.secondPayload;
        Connection connection = this.connection;
        try {
            connection.writer.send(firstPayload, secondPayload, true);
        } catch (IOException e) {
            connection.fail(e);
        }
        // -1 is returned whether or not the write succeeded, so callers cannot learn the outcome
        // from the result.
        return -1L;
    }
}
