/*
 * Holds one rule's result as a Jackson-mapped bean: the rule id, counts and issues, plus text,
 * outcome, level, severity and grouped issue data. Lombok supplies the accessors and the
 * no-argument and all-field constructors.
 */
package org.brirora.selenium.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Violation {

    /**
     * count, issues and ruleId start null unless a constructor sets them, while the other fields
     * have non-null defaults.
     */
    @JsonProperty private AnalyzeCount count;
    @JsonProperty private String description = "";
    @JsonProperty private String display = "";
    @JsonProperty private String errorMessage = "";
    @JsonProperty private List<Issue> issues;
    @JsonProperty private Level level = Level.A;
    @JsonProperty private Outcome outcome = Outcome.CANT_TELL;
    @JsonProperty private String recommendation = "";
    @JsonProperty private String ruleId;

    @JsonProperty private List<Area> areas = new ArrayList<>();
    @JsonProperty private List<Disability> disabilitiesAffected = new ArrayList<>();
    @JsonProperty private Severity severity = Severity.MINOR;
    @JsonProperty private Map<String, Object> issuesGroup = new HashMap<>();
    @JsonProperty private String outputType = "";

    /**
     * public constructor
     *
     * @param count the count
     * @param issues the issues
     * @param ruleId the ruleId
     */
    public Violation(AnalyzeCount count, List<Issue> issues, String ruleId) {
        // Fields not passed here keep their initialiser defaults, so outcome stays CANT_TELL and
        // severity stays MINOR.
        this.count = count;
        this.issues = issues;
        this.ruleId = ruleId;
    }
}
