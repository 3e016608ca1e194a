/*
 * Empty coroutine context key; an instance identifies one element within a CoroutineContext.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public final class ContextKey2 implements CoroutineContext.Key {}
