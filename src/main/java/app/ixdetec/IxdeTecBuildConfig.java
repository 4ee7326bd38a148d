package app.ixdetec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class IxdeTecBuildConfig {
  /**
   * DEBUG is a compile-time constant, so code that reads it gets the value inlined when compiled.
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tormevex.ixdetec";
  public static final String BUILD_TYPE = "release";
}
