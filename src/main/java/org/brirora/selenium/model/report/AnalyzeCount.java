/*
 * Holds one rule's element tallies from a report's count object. Lombok generates accessors,
 * equals, hashCode and both constructors, and the Integer fields stay null when a key is missing.
 */
package org.brirora.selenium.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Element counts of one rule.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AnalyzeCount {

    @JsonProperty private Integer reviewed;
    @JsonProperty private Integer passed;
    @JsonProperty private Integer violation;
    @JsonProperty private Integer inapplicable;
    @JsonProperty private Integer incomplete;
}
