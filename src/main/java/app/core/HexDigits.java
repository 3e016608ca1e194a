/*
 * Builds a 128-entry ASCII lookup table. Characters '0' to '9' map to 0 to 9, and letters of
 * either case map to 10 to 35. Every other slot holds -1, so callers test for a negative result to
 * reject a character.
 */
package app.core;

import java.util.Arrays;

public abstract class HexDigits {
    public static final byte[] hexValues;

    static {
        byte[] values = new byte[128];
        Arrays.fill(values, (byte) -1);
        for (int i = 0; i < 10; i++) {
            values[i + 48] = (byte) i;
        }
        for (int i = 0; i < 26; i++) {
            byte value = (byte) (i + 10);
            values[i + 65] = value;
            values[i + 97] = value;
        }
        hexValues = values;
    }
}
