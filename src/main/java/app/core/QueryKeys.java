/*
 * Prebuilt Lottie JSON key options; selectName on a reader yields the matched key's index, 0 to 3,
 * in the order listed.
 */
package app.core;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class QueryKeys {

    // Static fields
    public static final JsonReader.Options keys;

    // Static initializer

    static {
        keys = JsonReader.Options.of("nm", "ind", "ks", "hd");
    }
}
