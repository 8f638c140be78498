/*
 * Converts rule result strings such as "failed" to constants and back, with NONE holding the empty
 * string.
 */
package org.brirora.selenium.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Outcome {
    @JsonProperty NONE(""),
    @JsonProperty("passed") PASSED("passed"),
    @JsonProperty("failed") FAILED("failed"),
    @JsonProperty("incomplete") INCOMPLETE("incomplete"),
    @JsonProperty("inapplicable") INAPPLICABLE("inapplicable"),
    @JsonProperty("cantTell") CANT_TELL("cantTell");

    private final String str;

    Outcome(String str) {
        this.str = str;
    }

    /**
     * Jackson serialises each constant as its str, so NONE is written as an empty string.
     */
    @JsonValue
    public String str() {
        return str;
    }

    /**
     * Double quotes are stripped and the match is case-sensitive, so a quoted "failed" gives
     * FAILED but "Failed" gives NONE. A null argument throws.
     */
    public static Outcome of(String lookingFor) {
        lookingFor = lookingFor.replaceAll("\"", "");
        for (Outcome type : Outcome.values()) {
            if (type.str.equals(lookingFor)) {
                return type;
            }
        }
        return NONE;
    }
}
