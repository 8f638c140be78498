package org.brirora.selenium.model.report;

/**
 * Highest WCAG conformance level that the analysis checks. Written with toString().
 */
public enum AnalysisLevel {
    A,
    AA,
    AAA
}
