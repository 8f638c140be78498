/*
 * Lists the outcomes an AnalysisResult can report.
 */
package org.brirora.selenium.model;

public enum AnalysisStatus {
    SUCCEEDED,
    SWITCHED_OFF,
    FAILED,
    FAILED_ON_STRICT,
    BACKGROUND_RUNNER_STUB
}
