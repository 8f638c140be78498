/*
 * Maps each rule id string of the analysis engine to an enum constant. Jackson writes a constant
 * as its id through str, and of turns an id back into a constant. EnvironmentService uses of to
 * parse configured ids, and StatisticsService uses it to key violations.
 */
package org.brirora.selenium.model.config;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Rule ids that the analysis script reports, one per rule of the engine.
 */
public enum Rule {
    /**
     * Constant names are the ids upper-cased with dashes as underscores, but of matches only the
     * id string, so of("ACCESSKEYS") gives null.
     */
    ACCESSKEYS("accesskeys"),
    AREA_ALT("area-alt"),
    ARIA_ALLOWED_ATTR("aria-allowed-attr"),
    ARIA_ALLOWED_ROLE("aria-allowed-role"),
    ARIA_BRAILLE_EQUIVALENT("aria-braille-equivalent"),
    ARIA_COMMAND_NAME("aria-command-name"),
    ARIA_CONDITIONAL_ATTR("aria-conditional-attr"),
    ARIA_DEPRECATED_ROLE("aria-deprecated-role"),
    ARIA_DIALOG_NAME("aria-dialog-name"),
    ARIA_HIDDEN_BODY("aria-hidden-body"),
    ARIA_HIDDEN_FOCUS("aria-hidden-focus"),
    ARIA_INPUT_FIELD_NAME("aria-input-field-name"),
    ARIA_METER_NAME("aria-meter-name"),
    ARIA_PROGRESSBAR_NAME("aria-progressbar-name"),
    ARIA_PROHIBITED_ATTR("aria-prohibited-attr"),
    ARIA_REQUIRED_ATTR("aria-required-attr"),
    ARIA_REQUIRED_CHILDREN("aria-required-children"),
    ARIA_REQUIRED_PARENT("aria-required-parent"),
    ARIA_ROLEDESCRIPTION("aria-roledescription"),
    ARIA_ROLES("aria-roles"),
    ARIA_TEXT("aria-text"),
    ARIA_TOGGLE_FIELD_NAME("aria-toggle-field-name"),
    ARIA_TOOLTIP_NAME("aria-tooltip-name"),
    ARIA_TREEITEM_NAME("aria-treeitem-name"),
    /**
     * of compares whole strings, so "aria-valid-attr" matches only ARIA_VALID_ATTR, never this
     * longer id that starts with it.
     */
    ARIA_VALID_ATTR_VALUE("aria-valid-attr-value"),
    ARIA_VALID_ATTR("aria-valid-attr"),
    AUDIO_CAPTION("audio-caption"),
    AUTOCOMPLETE_VALID("autocomplete-valid"),
    AVOID_INLINE_SPACING("avoid-inline-spacing"),
    BLINK("blink"),
    BUTTON_NAME("button-name"),
    BYPASS("bypass"),
    /**
     * Declaration order does not affect lookup: "color-contrast" still resolves to COLOR_CONTRAST
     * although this longer id comes first.
     */
    COLOR_CONTRAST_ENHANCED("color-contrast-enhanced"),
    COLOR_CONTRAST("color-contrast"),
    CSS_ORIENTATION_LOCK("css-orientation-lock"),
    DEFINITION_LIST("definition-list"),
    DLITEM("dlitem"),
    DOCUMENT_TITLE("document-title"),
    DUPLICATE_ID_ACTIVE("duplicate-id-active"),
    DUPLICATE_ID_ARIA("duplicate-id-aria"),
    DUPLICATE_ID("duplicate-id"),
    EMPTY_HEADING("empty-heading"),
    EMPTY_TABLE_HEADER("empty-table-header"),
    FOCUS_ORDER_SEMANTICS("focus-order-semantics"),
    FORM_FIELD_MULTIPLE_LABELS("form-field-multiple-labels"),
    FRAME_FOCUSABLE_CONTENT("frame-focusable-content"),
    FRAME_TESTED("frame-tested"),
    FRAME_TITLE_UNIQUE("frame-title-unique"),
    FRAME_TITLE("frame-title"),
    HEADING_ORDER("heading-order"),
    HIDDEN_CONTENT("hidden-content"),
    HTML_HAS_LANG("html-has-lang"),
    HTML_LANG_VALID("html-lang-valid"),
    HTML_XML_LANG_MISMATCH("html-xml-lang-mismatch"),
    IDENTICAL_LINKS_SAME_PURPOSE("identical-links-same-purpose"),
    IMAGE_ALT("image-alt"),
    IMAGE_REDUNDANT_ALT("image-redundant-alt"),
    INPUT_BUTTON_NAME("input-button-name"),
    INPUT_IMAGE_ALT("input-image-alt"),
    LABEL_CONTENT_NAME_MISMATCH("label-content-name-mismatch"),
    LABEL_TITLE_ONLY("label-title-only"),
    /**
     * "label" resolves here and not to LABEL_TITLE_ONLY or LABEL_CONTENT_NAME_MISMATCH, since
     * matching is exact.
     */
    LABEL("label"),
    LANDMARK_BANNER_IS_TOP_LEVEL("landmark-banner-is-top-level"),
    LANDMARK_COMPLEMENTARY_IS_TOP_LEVEL("landmark-complementary-is-top-level"),
    LANDMARK_CONTENTINFO_IS_TOP_LEVEL("landmark-contentinfo-is-top-level"),
    LANDMARK_MAIN_IS_TOP_LEVEL("landmark-main-is-top-level"),
    LANDMARK_NO_DUPLICATE_BANNER("landmark-no-duplicate-banner"),
    LANDMARK_NO_DUPLICATE_CONTENTINFO("landmark-no-duplicate-contentinfo"),
    LANDMARK_NO_DUPLICATE_MAIN("landmark-no-duplicate-main"),
    LANDMARK_ONE_MAIN("landmark-one-main"),
    LANDMARK_UNIQUE("landmark-unique"),
    LINK_IN_TEXT_BLOCK("link-in-text-block"),
    LINK_NAME("link-name"),
    /**
     * LIST and LISTITEM are distinct ids; "list" matches only LIST.
     */
    LIST("list"),
    LISTITEM("listitem"),
    MARQUEE("marquee"),
    META_REFRESH_NO_EXCEPTIONS("meta-refresh-no-exceptions"),
    META_REFRESH("meta-refresh"),
    META_VIEWPORT_LARGE("meta-viewport-large"),
    META_VIEWPORT("meta-viewport"),
    NESTED_INTERACTIVE("nested-interactive"),
    NO_AUTOPLAY_AUDIO("no-autoplay-audio"),
    OBJECT_ALT("object-alt"),
    P_AS_HEADING("p-as-heading"),
    PAGE_HAS_HEADING_ONE("page-has-heading-one"),
    PRESENTATION_ROLE_CONFLICT("presentation-role-conflict"),
    REGION("region"),
    ROLE_IMG_ALT("role-img-alt"),
    SCOPE_ATTR_VALID("scope-attr-valid"),
    SCROLLABLE_REGION_FOCUSABLE("scrollable-region-focusable"),
    SELECT_NAME("select-name"),
    SERVER_SIDE_IMAGE_MAP("server-side-image-map"),
    SKIP_LINK("skip-link"),
    SUMMARY_NAME("summary-name"),
    SVG_IMG_ALT("svg-img-alt"),
    TABINDEX("tabindex"),
    TABLE_DUPLICATE_NAME("table-duplicate-name"),
    TABLE_FAKE_CAPTION("table-fake-caption"),
    TARGET_SIZE("target-size"),
    TD_HAS_HEADER("td-has-header"),
    TD_HEADERS_ATTR("td-headers-attr"),
    TH_HAS_DATA_CELLS("th-has-data-cells"),
    VALID_LANG("valid-lang"),
    VIDEO_CAPTION("video-caption");

    /**
     * The id exactly as reports and configuration spell it, dashes included.
     */
    private final String str;

    Rule(String str) {
        this.str = str;
    }

    /**
     * Serializes a constant as its id, for example IMAGE_ALT as "image-alt".
     */
    @JsonValue
    public String str() {
        return str;
    }

    /**
     * Double quotes are stripped and the id must match exactly; unknown ids give null.
     */
    public static Rule of(String lookingFor) {
        // Every double quote is removed, so a value still wrapped in its JSON quotes matches.
        // Spaces are not trimmed, so " label" gives null, and a null argument throws
        // NullPointerException.
        lookingFor = lookingFor.replaceAll("\"", "");
        // Linear scan over all constants on each call.
        for (Rule rule : Rule.values()) {
            if (rule.str.equals(lookingFor)) {
                return rule;
            }
        }
        // Unknown ids give null rather than an exception; EnvironmentService.rules filters these
        // out.
        return null;
    }
}
