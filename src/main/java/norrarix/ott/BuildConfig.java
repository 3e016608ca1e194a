/**
 * Automatically generated file. DO NOT MODIFY
 */
package norrarix.ott;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "norrarix.ott";
}
