package cc.fentefen.youbiquan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.fentefen.youbiquan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v360";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "2.5.5";
}
