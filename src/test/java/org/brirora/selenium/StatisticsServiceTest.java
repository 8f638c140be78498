/*
 * Builds report JSON by hand and checks the totals and per-level counts that StatisticsService
 * derives from it.
 */
package org.brirora.selenium;

import org.junit.jupiter.api.Test;
import org.brirora.selenium.model.AnalysisResult;
import org.brirora.selenium.model.config.Rule;

import static org.brirora.selenium.utils.Constants.MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;

class StatisticsServiceTest {

    /**
     * One rule object whose issues array holds the given number of identical error issues; every
     * other field is fixed.
     */
    static String rule(String ruleId, String level, String outcome, int issues) {
        String issue = "{\"selector\":\"#x\",\"unstableSelector\":\"html\",\"type\":\"error\",\"xpath\":\"/x\","
                + "\"fingerprint\":\"f\",\"snippet\":\"<x>\"}";
        return String.format("{\"ruleId\":\"%s\",\"level\":\"%s\",\"outcome\":\"%s\",\"description\":\"\",\"display\":\"\","
                + "\"errorMessage\":\"\",\"recommendation\":\"\",\"areas\":[\"forms\"],\"count\":{\"reviewed\":1,"
                + "\"passed\":0,\"violation\":1,\"inapplicable\":0,\"incomplete\":0},\"issues\":[%s]}",
                ruleId, level, outcome, String.join(",", java.util.Collections.nCopies(issues, issue)));
    }

    @Test
    void failedRulesAreCountedByLevel() throws Exception {
        // Three failed rules plus a color-contrast rule marked incomplete, which must not count.
        String report = "[" + String.join(",",
                rule("label", "A", "failed", 2),
                rule("region", "best-practice", "failed", 1),
                rule("p-as-heading", "experimental", "failed", 3),
                rule("color-contrast", "AA", "incomplete", 4)) + "]";

        AnalysisResult result = StatisticsService.collectStatistics(MAPPER.readTree(report));

        // Failed rules are 3 and issues 2 + 1 + 3 = 6. A = 2, and AA = 0 because the only AA rule
        // is incomplete. Best practices are 1 and experimental 3.
        assertEquals(3, result.getRulesFailed());
        assertEquals(6, result.getIssuesFound());
        assertEquals(2, result.getCountA());
        assertEquals(0, result.getCountAA());
        assertEquals(1, result.getBestPractices());
        assertEquals(3, result.getExperimental());
        // The violation is keyed by Rule.of of its ruleId, and its issues are bound into Issue
        // objects.
        assertEquals("label", result.getViolations().get(Rule.LABEL).getRuleId());
        assertEquals("#x", result.getViolations().get(Rule.LABEL).getIssues().get(0).getSelector());
    }
}
