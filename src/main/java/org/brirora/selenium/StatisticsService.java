/*
 * Summarizes a report's rule array as an AnalysisResult. Each failed rule is bound to a Violation
 * with the shared MAPPER, and its issue count is added to the total and to its level's tally. The
 * violation is then stored under its Rule. A rule that cannot be bound is logged and left out of
 * every count.
 */
package org.brirora.selenium;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brirora.selenium.model.AnalysisResult;
import org.brirora.selenium.model.AnalysisStatus;
import org.brirora.selenium.model.config.Rule;
import org.brirora.selenium.model.report.Level;
import org.brirora.selenium.model.report.Outcome;
import org.brirora.selenium.model.report.Violation;

import static org.brirora.selenium.utils.Constants.MAPPER;

/**
 * Counts the failed rules of a report and their issues by level.
 */
class StatisticsService {

    private static final Logger log = LoggerFactory.getLogger(StatisticsService.class);

    private StatisticsService() {
        // prohibit class instantiation
    }

    /**
     * @param report the array of rules of the analysis result
     * @return statistics with status SUCCEEDED and the failed rules as violations
     */
    static AnalysisResult collectStatistics(JsonNode report) {
        Map<Rule, Violation> violations = new HashMap<>();
        Map<Level, Integer> issuesByLevel = new HashMap<>();
        int issuesFound = 0;
        for (JsonNode rule : report) {
            // toString, unlike asText, passes the field to Outcome.of as JSON text with its double
            // quotes.
            if (Outcome.of(rule.get("outcome").toString()) != Outcome.FAILED) {
                continue;
            }
            try {
                Violation violation = MAPPER.treeToValue(rule, Violation.class);
                int issues = violation.getIssues().size();
                issuesFound += issues;
                // merge adds per level: two A rules with 2 and 3 issues give A = 5.
                issuesByLevel.merge(violation.getLevel(), issues, Integer::sum);
                // Rules whose ids give the same key keep only the last Violation, and unknown ids
                // all give null. Their issues have already been added to the totals.
                violations.put(Rule.of(violation.getRuleId()), violation);
            } catch (JsonProcessingException e) {
                log.warn("Could not read rule {} of the report", rule.get("ruleId"), e);
            }
        }

        // The status is SUCCEEDED whatever was found; a level with no failed rule reports 0.
        return new AnalysisResult(AnalysisStatus.SUCCEEDED,
                issuesFound,
                violations.size(),
                issuesByLevel.getOrDefault(Level.A, 0),
                issuesByLevel.getOrDefault(Level.AA, 0),
                issuesByLevel.getOrDefault(Level.AAA, 0),
                issuesByLevel.getOrDefault(Level.BEST_PRACTICE, 0),
                issuesByLevel.getOrDefault(Level.EXPERIMENTAL, 0),
                violations);
    }
}
