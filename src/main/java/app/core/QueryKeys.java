package app.core;

public abstract class QueryKeys {

    // Static fields
    public static final KeyOptions keys;

    // Static initializer

    static {
        // The four key names are fixed when the class loads and are passed in this order.
        keys = KeyOptions.of("nm", "ind", "ks", "hd");
    }
}
