/*
 * Binds the names in a rule's areas list to constants. @JsonProperty makes Jackson read and write
 * each constant by its lowercase dashed name, so "name-role-value" maps to NAME_ROLE_VALUE.
 */
package org.brirora.selenium.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Category of a rule, read from its name in the report.
 */
public enum Area {
    @JsonProperty("aria") ARIA,
    @JsonProperty("color") COLOR,
    @JsonProperty("forms") FORMS,
    @JsonProperty("keyboard") KEYBOARD,
    @JsonProperty("language") LANGUAGE,
    @JsonProperty("name-role-value") NAME_ROLE_VALUE,
    @JsonProperty("parsing") PARSING,
    @JsonProperty("semantics") SEMANTICS,
    @JsonProperty("sensory-and-visual-cues") SENSORY_AND_VISUAL_CUES,
    @JsonProperty("structure") STRUCTURE,
    @JsonProperty("tables") TABLES,
    @JsonProperty("text-alternatives") TEXT_ALTERNATIVES,
    @JsonProperty("time-and-media") TIME_AND_MEDIA
}
