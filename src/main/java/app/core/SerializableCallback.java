/*
 * Abstract callback with one event that carries no data and one that carries a Serializable value;
 * subclasses implement both.
 */
package app.core;

import java.io.Serializable;

public abstract class SerializableCallback {
    public abstract void onEvent();

    public abstract void onValue(Serializable serializable);
}
