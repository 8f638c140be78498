package org.brirora.selenium.model.report;

/**
 * Disabilities affected by a violation. The analysis script reports none, so there are no values.
 */
public enum Disability {
}
