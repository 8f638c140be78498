/*
 * Holds the shared settings for accessibility reports: output folders, file path templates, JSON
 * report keys, HTML table labels, browser scripts and a configured JSON mapper. The path templates
 * are filled with String.format and joined onto the report folder paths. The scripts are plain
 * JavaScript strings meant to run in the browser page. The static block registers custom
 * converters on MAPPER when the class first loads, so any code that reads MAPPER gets it with them
 * already in place.
 */
package org.brirora.selenium.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.awt.BasicStroke;
import java.text.SimpleDateFormat;

import org.brirora.selenium.model.config.AnalysisConfig;
import org.brirora.selenium.model.report.AnalyzeCount;
import org.brirora.selenium.model.report.Issue;
import org.brirora.selenium.model.report.Violation;

public class Constants {
    public static final Integer VERSION = 1;

    public static final String A11Y_RESULTS_DEFAULT_FOLDER_PATH = "./uw-a11y-reports";
    public static final String SCREENSHOT_FOLDER = "/screenshots";
    public static final String HTML_PAGES_FOLDER = "/pages";
    public static final String JSON_REPORTS_FOLDER = "/reports";
    public static final String SCREENSHOT_FORMAT = "jpg";
    public static final int MIN_ELEMENT_DIMENSION = 10;
    public static final int WIDTH_EXTENSION_VALUE = 100;
    public static final int EXTENSION_VALUE = 60;
    public static final int BORDER_WIDTH = 6;
    public static final int BORDER_INDENT = 2;
    public static final int PIX_COEFFICIENT = 2;
    public static final SimpleDateFormat TIME_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
    /**
     * Takes five arguments: a folder, three parts that make the file name unique, and an extension
     * in the last slot, such as SCREENSHOT_FORMAT.
     */
    public static final String SHOT_PATH_FORMAT = "%s/VIOLATION_Level_%s-%s-%s.%s";
    public static final String PAGE_SCREENSHOT_PATH_FORMAT = "%s/page-screenshot-%s.%s";
    /**
     * Has the same name pattern as SHOT_PATH_FORMAT but without the folder slot, so it takes four
     * arguments and gives a path relative to a folder beside screenshots.
     */
    public static final String SHOT_DISPLAY_PATH_FORMAT = "../screenshots/VIOLATION_Level_%s-%s-%s.%s";
    /**
     * The two middle slots are joined with no separator, so "abc" and "1" give "abc1.html".
     */
    public static final String HTML_PAGE_PATH_FORMAT = "%s/%s%s.html";
    public static final String JSON_REPORT_PATH_FORMAT = "%s/uw-a11y-report-%s.json";

    // report metadata
    public static final String REPORT_METADATA_META = "meta";
    public static final String REPORT_METADATA_ENV = "environment";
    public static final String REPORT_METADATA_MODE = "mode";
    public static final String REPORT_METADATA_VERSION = "version";
    public static final String REPORT_METADATA_HTML_ORIGIN = "htmlOrigin";
    public static final String REPORT_METADATA_DATE = "date";
    public static final String REPORT_METADATA_TEST = "test";
    public static final String REPORT_METADATA_URL = "url";
    public static final String REPORT_METADATA_FRAMEWORK = "framework";
    public static final String REPORT_METADATA_CUSTOM_TAGS = "customTags";
    public static final String FRAMEWORK_NAME = "Selenium Java";
    public static final String REPORT_METADATA_VIOLATIONS_ARRAY = "violations";
    public static final String REPORT_STATIC_ANALYSIS_RESULT = "result";

    // report config data
    public static final String REPORT_CONFIG = "config";
    public static final String REPORT_CONFIG_REPORT_PATH = "reportPath";
    public static final String REPORT_CONFIG_SCREENSHOTS = "elementScreenshots";
    public static final String REPORT_CONFIG_PAGE_SCREENSHOT = "pageScreenshot";
    public static final String REPORT_CONFIG_STRICT = "strict";
    public static final String REPORT_CONFIG_PRINT_VIOLATIONS_TABLE = "printViolationsTable";

    // report issues data
    public static final String REPORT_ISSUES = "issues";
    public static final String ISSUE_SELECTOR = "selector";
    public static final String ISSUE_PATH_SELECTOR = "pathSelector";
    public static final String ISSUE_SCREENSHOT_PATH = "screenshotPath";
    public static final String REPORT_LEVEL = "level";
    public static final String REPORT_OUTCOME = "outcome";
    public static final String REPORT_RULE_ID = "ruleId";

    // html report
    public static final String VIOLATIONS_TABLE_TITLE = "Found Violations";
    public static final String TABLE_COLUMN_SELECTOR = "Selector";
    public static final String TABLE_COLUMN_RULE_ID = "Rule ID";
    public static final String TABLE_COLUMN_ISSUE_TYPE = "Issue Type";
    public static final String TABLE_COLUMN_LEVEL = "Level";
    public static final String TABLE_COLUMN_SCREENSHOT = "Screenshot";

    // scripts
    public static final String FULL_SCROLL_SCRIPT = "window.scrollTo(0, document.body.scrollHeight)";
    public static final String GET_INNER_HEIGHT_SCRIPT = "return window.innerHeight";
    public static final String GET_INNER_WIDTH_SCRIPT = "return window.innerWidth";
    /**
     * arguments[0] is the first argument passed with the script, used here as the vertical offset
     * in pixels.
     */
    public static final String SCROLL_TO_ELEMENT_SCRIPT = "window.scrollTo(0, arguments[0])";
    /**
     * The %s is replaced by String.format with the argument text for the analyze call, and await
     * needs the script to run where top-level await is allowed. The handler returns undefined for
     * any key in the list at any depth, so JSON.stringify drops those properties and no longer
     * throws on the circular references they would bring. A property named src or i anywhere in
     * the result is dropped as well.
     */
    public static final String SCRIPT_EXEC_SUFFIX = "let circulars = [\"ownerDocument\", \"Ya\", \"element\", \"lZ\", \"Yc\", \"nqa\", \"Np\", \"document\", \"Aa\", \"pGc\", \"documentElement\", \"Aue\", \"Ba\", \"Id\", \"i\", \"mb\", \"jg\", \"src\"];\n" +
            "let handler = (key, value) => {\n" +
            "    if (circulars.includes(key)) {\n" +
            "        return;\n" +
            "    }\n" +
            "    return value;\n" +
            "}\n" +
            "let result = await StaticAnalysis.analyze(%s);\n" +
            "console.log(result);\n" +
            "return JSON.stringify(result, handler);\n";
    /**
     * Takes the largest of the five height values, so a page shorter than the window still reports
     * at least documentElement.clientHeight.
     */
    public static final String PAGE_HEIGHT_SCRIPT = "return Math.max(document.body.scrollHeight,\n" +
            "    document.body.offsetHeight,\n" +
            "    document.documentElement.clientHeight,\n" +
            "    document.documentElement.scrollHeight,\n" +
            "    document.documentElement.offsetHeight);\n";

    // others
    public static final BasicStroke STROKE = new BasicStroke(Constants.BORDER_WIDTH);
    /**
     * This is a relative path, so it resolves against the process working directory.
     */
    public static final String ARROW_PATH = "./src/main/resources/static/left_arrow.png";
    public static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        SimpleModule module = new SimpleModule();
        module.addSerializer(AnalysisConfig.class, new AnalysisConfigSerializer());
        module.addDeserializer(Violation.class, new ViolationDeserializer());
        module.addDeserializer(Issue.class, new IssueDeserializer());
        module.addDeserializer(AnalyzeCount.class, new AnalysisCountDeserializer());
        MAPPER.registerModule(module);
    }
}
