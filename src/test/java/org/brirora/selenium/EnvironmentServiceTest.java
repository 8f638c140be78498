/*
 * Feeds a fixed map of variables to EnvironmentService and checks that each value reached its
 * config field, including the global log level, which the test resets afterwards.
 */
package org.brirora.selenium;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.brirora.selenium.model.config.AnalysisConfig;
import org.brirora.selenium.model.config.AuditConfig;
import org.brirora.selenium.model.config.Rule;
import org.brirora.selenium.model.report.AnalysisLevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EnvironmentServiceTest {

    @Test
    void setVariablesOverrideTheConfiguration() {
        // strict is set by the builder and UW_A11Y_STRICT is absent from the map, so it must stay
        // true.
        AuditConfig config = AuditConfig.builder().strict(true).build();
        // The include list tests trimming and dropping: " image-alt" is trimmed and "no-such-rule"
        // is left out, giving {LABEL, IMAGE_ALT}.
        Map<String, String> env = Map.ofEntries(
                Map.entry("UW_A11Y_SAVE_JSON_REPORT", "true"),
                Map.entry("UW_A11Y_REPORT_PATH", "out"),
                Map.entry("UW_A11Y_SCREENSHOTS", "true"),
                Map.entry("UW_A11Y_PRINT_VIOLATIONS_TABLE", "true"),
                Map.entry("UW_A11Y_INCLUDE_RULES", "label, image-alt,no-such-rule"),
                Map.entry("UW_A11Y_EXCLUDE_RULES", "region"),
                Map.entry("UW_A11Y_WITH_BEST_PRACTICES", "false"),
                Map.entry("UW_A11Y_WITH_EXPERIMENTAL", "false"),
                Map.entry("UW_A11Y_LEVEL", "AA"),
                Map.entry("UW_A11Y_IGNORE_SELECTORS", "#a,.b"),
                Map.entry("BRIRORA_CA_SWITCH_OFF", "true"),
                Map.entry("UW_A11Y_LOG_LEVEL", "WARN"));

        new EnvironmentService(env).overrideWithEnvironmentValues(config);

        AnalysisConfig analysis = config.getAnalysisConfiguration();
        assertTrue(config.isSaveReport() && config.isElementScreenshots() && config.isPrintViolationsTable());
        assertTrue(config.isStrict(), "unset variables leave values as they are");
        assertEquals("out", config.getReportPath());
        assertEquals(Set.of(Rule.LABEL, Rule.IMAGE_ALT), analysis.getIncludeRules());
        assertEquals(Set.of(Rule.REGION), analysis.getExcludeRules());
        // Both variables are set to "false", so both getters must return false.
        assertFalse(analysis.getIncludeBestPractices() || analysis.getIncludeExperimental());
        assertEquals(AnalysisLevel.AA, analysis.getLevel());
        assertEquals(Set.of("#a", ".b"), analysis.getIgnoreSelectors());
        assertTrue(analysis.getSwitchOff());
        // The logger level is global state shared with every other test in the same JVM.
        Logger logger = (Logger) LoggerFactory.getLogger("org.brirora.selenium");
        assertEquals(Level.WARN, logger.getLevel());
        // null makes the logger inherit its parent's level again.
        logger.setLevel(null);
    }
}
