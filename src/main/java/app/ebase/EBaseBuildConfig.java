package app.ebase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class EBaseBuildConfig {
  /**
   * DEBUG is a compile-time constant, so code that reads it gets the value inlined when compiled.
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tormevex.ebase";
  public static final String BUILD_TYPE = "release";
}
