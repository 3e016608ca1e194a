package app.core;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventMapping2 {
    /**
     * Indexed by Lifecycle.Event ordinal: 1 for ON_PAUSE, 2 for ON_RESUME, 0 for any other event.
     */
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized from the runtime enum so every runtime ordinal is in range.
        int[] mapping = new int[Lifecycle.Event.values().length];
        try {
            mapping[Lifecycle.Event.ON_PAUSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Constant missing at runtime; leave unmapped.
        }
        try {
            mapping[Lifecycle.Event.ON_RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Constant missing at runtime; leave unmapped.
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
