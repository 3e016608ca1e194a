/*
 * Fills a lookup array indexed by UserPlaylist.Type ordinal, once, when the class loads.
 */
package norrarix.ott.data.catalog.user;

/**
 * Таблица соответствия {@link UserPlaylist.Type} номеру ветки {@code when}.
 */
public abstract class UserPlaylistTypeMapping {
  public static final int[] $EnumSwitchMapping$0;

  static {
    int[] mapping = new int[UserPlaylist.Type.values().length];
    // A NoSuchFieldError means that constant is absent at run time; it is skipped and its slot
    // stays 0 instead of failing class loading.
    try {
      mapping[UserPlaylist.Type.XTREAM.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[UserPlaylist.Type.M3U.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[UserPlaylist.Type.MAC.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $EnumSwitchMapping$0 = mapping;
  }
}
