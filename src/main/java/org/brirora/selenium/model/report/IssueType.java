package org.brirora.selenium.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * An error is a failing element, a warning an element to review. Unmatched input from of() gives
 * null.
 */
public enum IssueType {
    @JsonProperty("error") ERROR("error"),
    @JsonProperty("warning") WARNING("warning");

    private final String str;

    IssueType(String str) {
        this.str = str;
    }

    @JsonValue
    public String str() {
        return str;
    }

    public static IssueType of(String lookingFor) {
        lookingFor = lookingFor.replaceAll("\"", "");
        for (IssueType type : IssueType.values()) {
            if (type.str.equals(lookingFor)) {
                return type;
            }
        }
        return null;
    }
}
