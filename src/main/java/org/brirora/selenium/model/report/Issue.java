/*
 * Holds one element found by a rule, bound by Jackson with one JSON key per field. screenshotPath
 * stays null unless the JSON carries it, as it does once ScreenshotService adds it to error
 * issues.
 */
package org.brirora.selenium.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Issue {

    @JsonProperty private String selector;
    @JsonProperty private String unstableSelector;
    @JsonProperty private IssueType type;
    @JsonProperty private String xpath;
    @JsonProperty private String fingerprint;
    @JsonProperty private String snippet;
    @JsonProperty private String screenshotPath;
}
