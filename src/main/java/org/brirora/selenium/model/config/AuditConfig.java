/*
 * Bundles what one audit run needs: the WebDriver, a timeout, the nested AnalysisConfig, report
 * and screenshot options, custom tags, strictness, violations-table output and a background-runner
 * flag. Outside the package, instances come only from the Lombok builder. deepCopy rebuilds an
 * AuditConfig from a source, putting a default AnalysisConfig in place when the source has none.
 */
package org.brirora.selenium.model.config;

import java.io.PrintStream;
import java.time.Duration;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.openqa.selenium.WebDriver;

@Getter
@Setter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AuditConfig {

    /**
     * The new AnalysisConfig still holds the source's include, exclude and ignore sets, and the
     * driver, customTags and print stream are the same objects, so changing them through one
     * config changes the other.
     */
    public static AuditConfig deepCopy(AuditConfig src) {
        // TODO make deep copy
        AnalysisConfig analysisCfg = src.analysisConfiguration == null
                ? AnalysisConfig.builder().build()
                : src.analysisConfiguration;

        return AuditConfig.builder()
                .driver(src.driver)
                .auditTimeout(src.auditTimeout)
                .analysisConfiguration(AnalysisConfig.builder()
                        .includeRules(analysisCfg.getIncludeRules())
                        .excludeRules(analysisCfg.getExcludeRules())
                        .includeBestPractices(analysisCfg.getIncludeBestPractices())
                        .includeExperimental(analysisCfg.getIncludeExperimental())
                        .level(analysisCfg.getLevel())
                        .ignoreSelectors(analysisCfg.getIgnoreSelectors())
                        .switchOff(analysisCfg.getSwitchOff())
                        .build())
                .saveReport(src.saveReport)
                .reportPath(src.reportPath)
                .elementScreenshots(src.elementScreenshots)
                .customTags(src.customTags)
                .strict(src.strict)
                .printViolationsTable(src.printViolationsTable)
                .violationsTablePrintStream(src.violationsTablePrintStream)
                .isBackgroundRunnerMode(src.isBackgroundRunnerMode)
                .build();
    }

    private WebDriver driver;

    /**
     * Ten minutes applies only when the builder does not set auditTimeout.
     */
    @Builder.Default
    private Duration auditTimeout = Duration.ofMinutes(10);

    private AnalysisConfig analysisConfiguration;

    @Builder.Default
    private boolean saveReport = false;

    private String reportPath;

    @Builder.Default
    private boolean elementScreenshots = false;

    /**
     * Set.of() is immutable, so tags can only be changed on a default config by setting a new set.
     */
    @Builder.Default
    private Set<String> customTags = Set.of();

    @Builder.Default
    private boolean strict = false;

    @Builder.Default
    private boolean printViolationsTable = false;

    @Builder.Default
    private PrintStream violationsTablePrintStream = System.out;

    // The 'is' prefix makes the builder method isBackgroundRunnerMode(...)
    @Builder.Default
    private boolean isBackgroundRunnerMode = false;
}
