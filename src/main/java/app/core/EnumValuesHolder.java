/*
 * Keeps the path segment type constants in one array built at class load, so callers can reuse it
 * instead of copying on each values() call.
 */
package app.core;

import androidx.graphics.path.PathSegment;

public abstract class EnumValuesHolder {

    public static final PathSegment.Type[] enumValues;

    static {
        PathSegment.Type[] values = PathSegment.Type.values();
        enumValues = values;
    }
}
