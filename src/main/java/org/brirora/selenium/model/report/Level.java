/*
 * Binds a report's level strings, such as "best-practice", to constants in both directions.
 * @JsonProperty and @JsonValue give the JSON form, and of maps text back after stripping double
 * quotes. StatisticsService tallies issues per constant.
 */
package org.brirora.selenium.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Level of a rule as the analysis script reports it. Unmatched input from of() gives null.
 */
public enum Level {
    @JsonProperty("A") A("A"),
    @JsonProperty("AA") AA("AA"),
    @JsonProperty("AAA") AAA("AAA"),
    @JsonProperty("best-practice") BEST_PRACTICE("best-practice"),
    @JsonProperty("experimental") EXPERIMENTAL("experimental");

    private final String str;

    Level(String str) {
        this.str = str;
    }

    @JsonValue
    public String str() {
        return str;
    }

    public static Level of(String lookingFor) {
        lookingFor = lookingFor.replaceAll("\"", "");
        for (Level level : Level.values()) {
            if (level.str.equals(lookingFor)) {
                return level;
            }
        }
        return null;
    }
}
