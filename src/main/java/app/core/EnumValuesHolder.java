package app.core;

public abstract class EnumValuesHolder {

    public static final ObservedEvent[] enumValues;

    static {
        // values() is cached once, since each values() call returns a new array copy.
        ObservedEvent[] values = ObservedEvent.values();
        enumValues = values;
    }
}
