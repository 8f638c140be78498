/*
 * Runs whole audits against a bundled test page in one Chrome browser shared by all tests. The
 * browser starts once, the page reloads before each test, and each test builds its config through
 * config(), which points reports into that test's own temporary directory. The tests cover the
 * violations found and their counts, settings that apply per call, the saved report with its
 * screenshots, the printed table, strict mode, switching off and unwritable report paths.
 */
package org.brirora.selenium;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.chrome.ChromeDriver;
import org.brirora.selenium.example.AuditExample;
import org.brirora.selenium.model.AnalysisResult;
import org.brirora.selenium.model.AnalysisStatus;
import org.brirora.selenium.model.config.AnalysisConfig;
import org.brirora.selenium.model.config.AuditConfig;
import org.brirora.selenium.model.config.Rule;
import org.brirora.selenium.model.report.AnalysisLevel;
import org.brirora.selenium.model.report.Level;

import static org.brirora.selenium.utils.Constants.MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessibilityAuditorTest {

    /**
     * getResource gives a URL whose string form the browser can open; a missing resource makes
     * class initialization fail.
     */
    static final String TEST_PAGE = AccessibilityAuditorTest.class.getResource("/test-page.html").toString();

    static ChromeDriver driver;

    /**
     * A new directory for each test, so files saved by one test never count in another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startChrome() {
        driver = AuditExample.chrome();
    }

    @AfterAll
    static void quitChrome() {
        driver.quit();
    }

    @BeforeEach
    void openTestPage() {
        driver.get(TEST_PAGE);
    }

    AuditConfig.AuditConfigBuilder config() {
        return AuditConfig.builder().driver(driver).reportPath(dir.toString());
    }

    @Test
    void auditFindsTheFaultsOfThePage() {
        AnalysisResult result = AccessibilityAuditor.briroraAnalysis(config().build());

        assertEquals(AnalysisStatus.SUCCEEDED, result.getStatus());
        // The five rules the test page breaks. Issues found equal rules failed at 5, split as four
        // at level A and one at AA.
        assertEquals(Set.of(Rule.IMAGE_ALT, Rule.LABEL, Rule.BUTTON_NAME, Rule.COLOR_CONTRAST, Rule.HTML_HAS_LANG),
                result.getViolations().keySet());
        assertEquals(5, result.getRulesFailed());
        assertEquals(5, result.getIssuesFound());
        assertEquals(4, result.getCountA());
        assertEquals(1, result.getCountAA());
    }

    @Test
    void eachCallRunsWithItsOwnConfiguration() {
        // A default run goes first, and the second result reflects only its own settings.
        // image-alt is excluded, color-contrast as the AA rule falls outside level A, and ignoring
        // #no-label removes the label violation.
        AccessibilityAuditor.briroraAnalysis(config().build());
        AnalysisResult result = AccessibilityAuditor.briroraAnalysis(config()
                .analysisConfiguration(AnalysisConfig.builder()
                        .excludeRules(Set.of(Rule.IMAGE_ALT))
                        .level(AnalysisLevel.A)
                        .ignoreSelectors(Set.of("#no-label"))
                        .build())
                .build());

        assertEquals(Set.of(Rule.BUTTON_NAME, Rule.HTML_HAS_LANG), result.getViolations().keySet());
        assertTrue(result.getViolations().values().stream().allMatch(v -> v.getLevel() == Level.A));
    }

    @Test
    void reportHoldsMetaConfigViolationsPageAndElementScreenshots() throws Exception {
        AccessibilityAuditor.briroraAnalysis(config().saveReport(true).elementScreenshots(true).build());

        // Exactly one entry is expected in reports; listFiles gives null if the directory is
        // missing, which fails the test.
        File[] reports = dir.resolve("reports").toFile().listFiles();
        assertEquals(1, reports.length);
        JsonNode report = MAPPER.readTree(reports[0]);
        assertEquals("manual", report.at("/meta/mode").asText());
        assertEquals(driver.getCurrentUrl(), report.at("/meta/url").asText());
        assertEquals("Chrome", report.at("/meta/environment/browser").asText());
        // With no analysis configuration given, the report records level AAA.
        assertEquals("AAA", report.at("/config/level").asText());
        assertTrue(Files.exists(dir.resolve("reports").resolve(report.at("/meta/htmlOrigin").asText())));
        assertTrue(Files.exists(dir.resolve("reports").resolve(report.at("/config/pageScreenshot").asText())));

        JsonNode imageAlt = null;
        for (JsonNode rule : report.get("violations")) {
            if (rule.get("ruleId").asText().equals("image-alt")) {
                imageAlt = rule;
            }
        }
        assertEquals("failed", imageAlt.get("outcome").asText());
        String screenshot = imageAlt.at("/issues/0/screenshotPath").asText();
        // The path is relative to the reports directory and leads into a sibling screenshots
        // directory; the name starts with the level and rule id.
        assertTrue(screenshot.startsWith("../screenshots/VIOLATION_Level_A-image-alt-"), screenshot);
        assertTrue(Files.size(dir.resolve("reports").resolve(screenshot)) > 0);
    }

    @Test
    void violationsTableListsEachIssue() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An auto-flushing stream over an in-memory buffer, so the table is readable right after
        // the call.
        AccessibilityAuditor.briroraAnalysis(config().printViolationsTable(true)
                .violationsTablePrintStream(new PrintStream(out, true)).build());

        String table = out.toString();
        assertTrue(table.contains("Found Violations"), table);
        assertTrue(table.contains("#no-alt") && table.contains("image-alt"), table);
        assertTrue(table.contains("#low-contrast") && table.contains("color-contrast"), table);
    }

    @Test
    void strictFailsBeforeAnythingIsSaved() {
        AnalysisResult result = AccessibilityAuditor.briroraAnalysis(config().strict(true).saveReport(true).build());

        assertEquals(AnalysisStatus.FAILED_ON_STRICT, result.getStatus());
        // The reports directory exists but is empty, so the strict check comes after the directory
        // is created and before the report is written.
        assertEquals(0, dir.resolve("reports").toFile().listFiles().length);
    }

    @Test
    void switchedOffAnalysisDoesNotRun() {
        AnalysisResult result = AccessibilityAuditor.briroraAnalysis(config().saveReport(true)
                .analysisConfiguration(AnalysisConfig.builder().switchOff(true).build()).build());

        assertEquals(AnalysisStatus.SWITCHED_OFF, result.getStatus());
        // When switched off, the analysis does not even create the reports directory.
        assertFalse(Files.exists(dir.resolve("reports")));
    }

    @Test
    void unwritableReportPathsFail() throws Exception {
        // A regular file where a directory would be needed, so the report path below it cannot be
        // created.
        Path file = Files.createFile(dir.resolve("file"));

        AnalysisResult result = AccessibilityAuditor.briroraAnalysis(config().reportPath(file + "/reports").build());

        assertEquals(AnalysisStatus.FAILED, result.getStatus());

        // A file named reports blocks the default reports directory under dir, so saving fails
        // too.
        Files.createFile(dir.resolve("reports"));
        result = AccessibilityAuditor.briroraAnalysis(config().saveReport(true).build());

        assertEquals(AnalysisStatus.FAILED, result.getStatus());
    }
}
