package org.brirora.selenium;

/**
 * Stores cached values between analysis calls.
 */
class AnalysisContext {

  /**
   * This is static, so one cached script is shared by every analysis call in the JVM.
   */
  static String staticAnalysisScript;

  private AnalysisContext() {
    // prohibit class instantiation
  }

}
