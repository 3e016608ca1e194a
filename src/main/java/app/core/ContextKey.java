/*
 * Pairs a Context with a name in two final fields, while the static cache map starts empty and is
 * shared by every instance.
 */
package app.core;

import android.content.Context;

import java.util.HashMap;

public final class ContextKey {
    public static final HashMap cache = new HashMap();
    public final Context context;
    public final String name;

    public ContextKey(Context context, String name) {
        this.context = context;
        this.name = name;
    }
}
