/*
 * Holds eight composable lambdas built once when the class initializes and shared by every caller
 * afterward. Each pairs a fixed integer key with a body object defined in another class. Each
 * passes false as the tracked argument of composableLambdaInstance.
 */
package app.core;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposeLambdaRegistry {

    // Static fields
    public static final ComposableLambda lambda0;
    public static final ComposableLambda lambda1;
    public static final ComposableLambda lambda2;
    public static final ComposableLambda lambda3;
    public static final ComposableLambda lambda4;
    public static final ComposableLambda lambda5;
    public static final ComposableLambda lambda6;
    public static final ComposableLambda lambda7;

    // Static initializer

    static {
        // Keys must stay unique and stable, since Compose uses a lambda's key to identify its
        // group across compositions.
        lambda0 = ComposableLambdaKt.composableLambdaInstance(-902339240, false, ComposeLambdaBodies.registry0);
        lambda1 = ComposableLambdaKt.composableLambdaInstance(-729925159, false, RegistryBody1.INSTANCE);
        lambda2 = ComposableLambdaKt.composableLambdaInstance(-729278897, false, RegistryBody2.INSTANCE);
        lambda3 = ComposableLambdaKt.composableLambdaInstance(1436116654, false, MoreComposeLambdaBodies.registry3);
        lambda4 = ComposableLambdaKt.composableLambdaInstance(1932416452, false, RegistryBody4.INSTANCE);
        lambda5 = ComposableLambdaKt.composableLambdaInstance(-811925614, false, RegistryBody5.INSTANCE);
        lambda6 = ComposableLambdaKt.composableLambdaInstance(225762142, false, RegistryBody6.INSTANCE);
        lambda7 = ComposableLambdaKt.composableLambdaInstance(-1308875055, false, RegistryBody7.INSTANCE);
    }
}
