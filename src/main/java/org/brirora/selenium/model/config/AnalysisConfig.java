/*
 * Holds the settings for one analysis, marked with @JsonProperty so Jackson maps each field, and
 * created through the Lombok builder because the all-args constructor is package-private. Each
 * @Builder.Default value applies only when the builder leaves that field unset.
 */
package org.brirora.selenium.model.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.brirora.selenium.model.report.AnalysisLevel;

@Getter
@Setter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AnalysisConfig {
    /**
     * Lombok evaluates this initializer on every build that omits the field, so separate configs
     * never share one default set.
     */
    @Builder.Default
    @JsonProperty
    private Set<Rule> includeRules = new HashSet<>();

    @Builder.Default
    @JsonProperty
    private Set<Rule> excludeRules = new HashSet<>();

    @Builder.Default
    @JsonProperty
    private Boolean includeBestPractices = true;

    @Builder.Default
    @JsonProperty
    private Boolean includeExperimental = true;

    @Builder.Default
    @JsonProperty
    private AnalysisLevel level = AnalysisLevel.AAA;

    @Builder.Default
    @JsonProperty
    private Set<String> ignoreSelectors = new HashSet<>();

    @Builder.Default
    @JsonProperty
    private Boolean switchOff = false;
}
