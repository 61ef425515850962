package si.meldefen.feelif.feeliflib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "si.meldefen.feelif.feeliflib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String VERSION_NAME = "3.3.0";
  public static final int VERSION_CODE = 86;
}
