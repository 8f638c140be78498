/*
 * Copies environment variables onto an AuditConfig. overrideWithEnvironmentValues walks every
 * EnvironmentVariable constant, looks its name up in env and writes the parsed value either into
 * the config itself or into its analysis configuration. Unset variables are skipped, so whatever
 * the config already held stays. Comma-separated values go through list, and rule ids also go
 * through rules.
 */
package org.brirora.selenium;

import ch.qos.logback.classic.Level;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;
import org.brirora.selenium.model.config.AnalysisConfig;
import org.brirora.selenium.model.config.AuditConfig;
import org.brirora.selenium.model.config.Rule;
import org.brirora.selenium.model.report.AnalysisLevel;

/**
 * Overrides an audit configuration with the values of the set {@link EnvironmentVariable}s.
 */
class EnvironmentService {

    /**
     * Keyed by variable name; only keys equal to an EnvironmentVariable constant's name are read.
     */
    private final Map<String, String> env;

    EnvironmentService(Map<String, String> env) {
        this.env = env;
    }

    void overrideWithEnvironmentValues(AuditConfig config) {
        // An empty analysis configuration is attached first so that analysisConfig below is
        // non-null for the analysis cases; this changes the config even when no variable is set.
        if (config.getAnalysisConfiguration() == null) {
            config.setAnalysisConfiguration(AnalysisConfig.builder().build());
        }
        AnalysisConfig analysisConfig = config.getAnalysisConfiguration();
        for (EnvironmentVariable variable : EnvironmentVariable.values()) {
            String value = env.get(variable.name());
            if (value == null) {
                continue;
            }
            switch (variable) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1"
                // sets false.
                case UW_A11Y_SAVE_JSON_REPORT -> config.setSaveReport(Boolean.parseBoolean(value));
                case UW_A11Y_REPORT_PATH -> config.setReportPath(value);
                case UW_A11Y_SCREENSHOTS -> config.setElementScreenshots(Boolean.parseBoolean(value));
                case UW_A11Y_PRINT_VIOLATIONS_TABLE -> config.setPrintViolationsTable(Boolean.parseBoolean(value));
                case UW_A11Y_STRICT -> config.setStrict(Boolean.parseBoolean(value));
                case UW_A11Y_INCLUDE_RULES -> analysisConfig.setIncludeRules(rules(value));
                case UW_A11Y_EXCLUDE_RULES -> analysisConfig.setExcludeRules(rules(value));
                case UW_A11Y_WITH_BEST_PRACTICES -> analysisConfig.setIncludeBestPractices(Boolean.parseBoolean(value));
                case UW_A11Y_WITH_EXPERIMENTAL -> analysisConfig.setIncludeExperimental(Boolean.parseBoolean(value));
                // valueOf needs an exact constant name after trimming, so " AA " works but "aa"
                // throws IllegalArgumentException out of this method.
                case UW_A11Y_LEVEL -> analysisConfig.setLevel(AnalysisLevel.valueOf(value.trim()));
                case UW_A11Y_IGNORE_SELECTORS -> analysisConfig.setIgnoreSelectors(list(value));
                case BRIRORA_CA_SWITCH_OFF -> analysisConfig.setSwitchOff(Boolean.parseBoolean(value));
                // The cast requires SLF4J to be bound to logback; the level set on the package
                // logger also governs its child loggers that have no level of their own.
                case UW_A11Y_LOG_LEVEL -> ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("org.brirora.selenium"))
                        .setLevel(Level.toLevel(value));
            }
        }
    }

    /**
     * Comma-separated values, trimmed, empty ones left out.
     */
    private static Set<String> list(String value) {
        // Example: " a, ,b,a" gives {"a", "b"}; the set merges duplicates and keeps no order.
        return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    /**
     * Comma-separated rule ids; unknown ids are left out.
     */
    private static Set<Rule> rules(String value) {
        // Example: "label, image-alt,no-such-rule" gives {LABEL, IMAGE_ALT}, since Rule.of returns
        // null for the unknown id.
        return list(value).stream().map(Rule::of).filter(Objects::nonNull).collect(Collectors.toSet());
    }
}
