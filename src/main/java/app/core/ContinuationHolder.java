/*
 * Abstract contract for checking an action context and for supplying an array of continuations for
 * a given context.
 */
package app.core;

import kotlin.coroutines.Continuation;

public abstract class ContinuationHolder {

    public abstract boolean accept(ActionContext actionContext);

    public abstract Continuation[] getContinuations(ActionContext actionContext);
}
