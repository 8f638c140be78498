package org.brirora.selenium;

/**
 * Constants are spelled as environment variable names, including BRIRORA_CA_SWITCH_OFF, which the
 * switch-off warning quotes.
 */
public enum EnvironmentVariable {
  UW_A11Y_SAVE_JSON_REPORT,
  UW_A11Y_REPORT_PATH,
  UW_A11Y_SCREENSHOTS,
  UW_A11Y_PRINT_VIOLATIONS_TABLE,
  UW_A11Y_STRICT,
  UW_A11Y_INCLUDE_RULES,
  UW_A11Y_EXCLUDE_RULES,
  UW_A11Y_WITH_BEST_PRACTICES,
  UW_A11Y_WITH_EXPERIMENTAL,
  UW_A11Y_LEVEL,
  UW_A11Y_IGNORE_SELECTORS,
  BRIRORA_CA_SWITCH_OFF,
  UW_A11Y_LOG_LEVEL,
  ;

}
