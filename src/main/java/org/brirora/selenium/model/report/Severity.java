/*
 * Four severity levels, declared from least to most severe with MINOR first.
 */
package org.brirora.selenium.model.report;

public enum Severity {
    MINOR,
    MODERATE,
    SERIOUS,
    CRITICAL
}
