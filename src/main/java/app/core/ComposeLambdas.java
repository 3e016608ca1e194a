/*
 * Holds four composable lambdas, created once during class initialization with fixed keys, tracked
 * set to false, and bodies defined in other classes. Callers read the static fields instead of
 * allocating new lambdas on each composition.
 */
package app.core;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposeLambdas {

    // Static fields
    public static final ComposableLambda lambda0;
    public static final ComposableLambda lambda1;
    public static final ComposableLambda lambda2;
    public static final ComposableLambda lambda3;

    // Static initializer

    static {
        lambda0 = ComposableLambdaKt.composableLambdaInstance(-1096050938, false, ComposeLambdaBodies.composeLambdas0);
        lambda1 = ComposableLambdaKt.composableLambdaInstance(189011591, false, ComposeLambdasBody1.INSTANCE);
        lambda2 = ComposableLambdaKt.composableLambdaInstance(1423432704, false, ComposeLambdasBody2.INSTANCE);
        lambda3 = ComposableLambdaKt.composableLambdaInstance(1741332936, false, ComposeLambdasBody3.INSTANCE);
    }

}
