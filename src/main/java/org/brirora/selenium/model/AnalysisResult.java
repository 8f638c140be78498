/*
 * Carries the outcome of one analysis: a status, integer counters and a map from each failed Rule
 * to its Violation. Lombok's @Data generates getters, setters, equals, hashCode and toString, and
 * @NoArgsConstructor allows building an empty result to fill later. Four shared constants stand
 * for outcomes with no counts, so callers can return them without building a new result.
 */
package org.brirora.selenium.model;

import java.util.Collections;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.brirora.selenium.model.config.Rule;
import org.brirora.selenium.model.report.Violation;

@Data
@NoArgsConstructor
public class AnalysisResult {

    /**
     * Every counter is zero and the map is Collections.emptyMap(), which throws
     * UnsupportedOperationException on put, so code that adds violations must first set a new map.
     */
    public static AnalysisResult FAILED = new AnalysisResult(AnalysisStatus.FAILED, 0, 0, 0, 0, 0, 0, 0,
            Collections.emptyMap());

    public static AnalysisResult FAILED_ON_STRICT = new AnalysisResult(AnalysisStatus.FAILED_ON_STRICT, 0, 0, 0, 0, 0,
            0, 0, Collections.emptyMap());

    public static AnalysisResult SWITCHED_OFF = new AnalysisResult(AnalysisStatus.SWITCHED_OFF, 0, 0, 0, 0, 0, 0, 0,
            Collections.emptyMap());

    public static AnalysisResult BACKGROUND_RUNNER_STUB = new AnalysisResult(AnalysisStatus.BACKGROUND_RUNNER_STUB, 0,
            0, 0, 0, 0, 0, 0, Collections.emptyMap());

    private AnalysisStatus status;
    private int issuesFound;
    private int rulesFailed;
    private int countA;
    private int countAA;
    private int countAAA;
    private int bestPractices;
    private int experimental;
    private Map<Rule, Violation> violations;

    /**
     * Assigns each field as given and keeps the caller's map by reference, so later changes to
     * that map show in this result.
     */
    public AnalysisResult(AnalysisStatus status,
                          int issuesFound,
                          int rulesFailed,
                          int countA,
                          int countAA,
                          int countAAA,
                          int bestPractices,
                          int experimental,
                          Map<Rule, Violation> violations) {
        this.status = status;
        this.issuesFound = issuesFound;
        this.rulesFailed = rulesFailed;
        this.countA = countA;
        this.countAA = countAA;
        this.countAAA = countAAA;
        this.bestPractices = bestPractices;
        this.experimental = experimental;
        this.violations = violations;
    }
}
