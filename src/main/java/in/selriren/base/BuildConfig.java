package in.selriren.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.selriren.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 638;
  public static final String VERSION_NAME = "8.1";
  // Fields from default config.
  public static final String BASE_SERVICE_URL = "https://exam.testprep.example/Portal/rest/";
  public static final String BASE_SERVER_IP_ADDRESS = "exam.testprep.example";
  public static final int DATABASE_VERSION = 71;
}
