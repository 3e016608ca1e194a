/*
 * Maps UserPlaylist.Type ordinals to switch case numbers: XTREAM is 1, MAC is 2, M3U is 3, and any
 * other constant is 0. Each write has its own try, so if a constant is missing at runtime, its
 * NoSuchFieldError is skipped and its slot stays 0.
 */
package app.core;

import norrarix.ott.data.catalog.user.UserPlaylist;

public abstract class PlaylistTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[UserPlaylist.Type.values().length];
        try {
            mapping[UserPlaylist.Type.XTREAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[UserPlaylist.Type.MAC.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            mapping[UserPlaylist.Type.M3U.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
