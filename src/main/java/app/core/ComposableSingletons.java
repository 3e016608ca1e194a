/*
 * Holds 23 shared ComposableLambda instances, all built once in the static initializer when the
 * class is first used. Each instance wraps a body taken from a field of another class: a named
 * lambda of ComposableLambdaGroup1 or ComposableLambdaGroup2, the single instance of
 * ComposableLambdaGroup3 to 7 or PlayNowButtonContent, or one of two ComposableLambdaSwitch
 * fields. Callers read the fields instead of allocating a new lambda object on each composition.
 */
package app.core;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons {
    /**
     * Every field is static and final, so its value is fixed after class initialisation and shared
     * across all compositions that read it.
     */
    public static final ComposableLambda composableLambda01;
    public static final ComposableLambda composableLambda02;
    public static final ComposableLambda composableLambda03;
    public static final ComposableLambda composableLambda04;
    public static final ComposableLambda composableLambda05;
    public static final ComposableLambda composableLambda06;
    public static final ComposableLambda composableLambda07;
    public static final ComposableLambda composableLambda08;
    public static final ComposableLambda composableLambda09;
    public static final ComposableLambda composableLambda10;
    public static final ComposableLambda composableLambda11;
    public static final ComposableLambda composableLambda12;
    public static final ComposableLambda composableLambda13;
    public static final ComposableLambda composableLambda14;
    public static final ComposableLambda composableLambda15;
    public static final ComposableLambda composableLambda16;
    public static final ComposableLambda composableLambda17;
    public static final ComposableLambda composableLambda18;
    public static final ComposableLambda composableLambda19;
    public static final ComposableLambda composableLambda20;
    public static final ComposableLambda composableLambda21;
    public static final ComposableLambda composableLambda22;
    public static final ComposableLambda composableLambda23;

    static {
        // Reading these body fields here forces their owning classes to initialise first. A cycle
        // back into this class during that step would expose still-null fields.
        ComposableLambdaGroup1 composableLambdaGroup1 = ComposableLambdaGroup1.lambdaB;
        // The first argument is the key the Compose runtime uses to identify this lambda's group.
        // All 23 keys in this block are different. The false argument is the tracked flag, so none
        // of these instances is created as a tracked lambda.
        composableLambda01 = ComposableLambdaKt.composableLambdaInstance(717814243, false, composableLambdaGroup1);
        composableLambda02 = ComposableLambdaKt.composableLambdaInstance(-1329816684, false, ComposableLambdaGroup6.instance);
        composableLambda03 = ComposableLambdaKt.composableLambdaInstance(1041428930, false, ComposableLambdaGroup1.lambdaF);
        composableLambda04 = ComposableLambdaKt.composableLambdaInstance(496556356, false, ComposableLambdaGroup1.lambdaU);
        composableLambda05 = ComposableLambdaKt.composableLambdaInstance(810412169, false, ComposableLambdaGroup2.lambdaU);
        composableLambda06 = ComposableLambdaKt.composableLambdaInstance(537975882, false, ComposableLambdaGroup2.lambdaV);
        composableLambda07 = ComposableLambdaKt.composableLambdaInstance(-268632223, false, ComposableLambdaGroup1.lambdaV);
        composableLambda08 = ComposableLambdaKt.composableLambdaInstance(-1616765793, false, ComposableLambdaGroup1.lambdaW);
        composableLambda09 = ComposableLambdaKt.composableLambdaInstance(2134526266, false, ComposableLambdaGroup2.lambdaW);
        composableLambda10 = ComposableLambdaKt.composableLambdaInstance(1460459481, false, ComposableLambdaGroup2.lambdaC);
        composableLambda11 = ComposableLambdaKt.composableLambdaInstance(966802980, false, ComposableLambdaGroup2.lambdaD);
        composableLambda12 = ComposableLambdaKt.composableLambdaInstance(-122942168, false, ComposableLambdaGroup2.lambdaE);
        composableLambda13 = ComposableLambdaKt.composableLambdaInstance(-395378455, false, ComposableLambdaGroup3.instance);
        composableLambda14 = ComposableLambdaKt.composableLambdaInstance(-416463151, false, ComposableLambdaGroup1.lambdaC);
        composableLambda15 = ComposableLambdaKt.composableLambdaInstance(1203403178, false, ComposableLambdaGroup2.lambdaF);
        composableLambda16 = ComposableLambdaKt.composableLambdaInstance(-808020832, false, ComposableLambdaGroup4.instance);
        composableLambda17 = ComposableLambdaKt.composableLambdaInstance(1509957994, false, ComposableLambdaGroup5.instance);
        composableLambda18 = ComposableLambdaKt.composableLambdaInstance(-1669588742, false, PlayNowButtonContent.instance);
        composableLambda19 = ComposableLambdaKt.composableLambdaInstance(-602628993, false, ComposableLambdaSwitch.homeItemLambda19);
        composableLambda20 = ComposableLambdaKt.composableLambdaInstance(1887057036, false, ComposableLambdaGroup1.lambdaD);
        composableLambda21 = ComposableLambdaKt.composableLambdaInstance(1910839973, false, ComposableLambdaSwitch.homeItemLambda21);
        composableLambda22 = ComposableLambdaKt.composableLambdaInstance(179586488, false, ComposableLambdaGroup1.lambdaE);
        composableLambda23 = ComposableLambdaKt.composableLambdaInstance(-456176648, false, ComposableLambdaGroup7.instance);
    }
}
