/*
 * Holds a read-only list of ten stream name strings, one of which occurs twice.
 */
package app.core;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class PrimeStreamNames {
    public static final List streamNames = CollectionsKt.listOf((Object[]) new String[]{"Prime A", "Prime 4K", "Prime AR Sub", "Prime 4U", "Prime B (AR Sub)", "Prime S", "Prime FR Dub", "French Dub", "Prime 4K", "Prime C"});
}
