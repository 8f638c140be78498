/*
 * Checks that the background runner, started on a headless Chromium driver, writes a report after
 * a page load and after a click, makes direct audits return the shared stub while running, and
 * writes nothing after it is stopped.
 */
package org.brirora.selenium.runner;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.brirora.selenium.AccessibilityAuditor;
import org.brirora.selenium.example.AuditExample;
import org.brirora.selenium.model.AnalysisResult;
import org.brirora.selenium.model.config.AuditConfig;

import static org.brirora.selenium.utils.Constants.MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class BriroRaBackgroundRunnerTest {

    /**
     * A fresh directory per test, so the reports subfolder starts empty and the counts below start
     * from zero.
     */
    @TempDir
    Path dir;

    @Test
    void runnerAnalysesAfterEachPageChangeUntilStopped() throws Exception {
        ChromeDriver chrome = AuditExample.chrome();
        BriroRaBackgroundRunner runner = BriroRaBackgroundRunner.getInstance();
        try {
            AuditConfig config = AuditConfig.builder().driver(chrome).saveReport(true).reportPath(dir.toString()).build();
            // Page actions go through the returned driver, and those made on it are what produce
            // the reports counted below.
            WebDriver driver = runner.start(config);

            driver.get(getClass().getResource("/test-page.html").toString());
            driver.findElement(By.id("empty-button")).click();

            File[] reports = dir.resolve("reports").toFile().listFiles();
            // Two reports: one for the page load and one for the click.
            assertEquals(2, reports.length);
            for (File report : reports) {
                assertEquals("background", MAPPER.readTree(report).at("/meta/mode").asText());
            }
            // While the runner is active, a direct audit returns the one shared stub instance,
            // hence assertSame rather than equality.
            assertSame(AnalysisResult.BACKGROUND_RUNNER_STUB,
                    AccessibilityAuditor.briroraAnalysis(AuditConfig.builder().driver(chrome).reportPath(dir.toString()).build()));

            runner.stop();
            // After stop, this refresh must add no report, so the count stays at two.
            driver.navigate().refresh();
            assertEquals(2, dir.resolve("reports").toFile().listFiles().length);
        } finally {
            // Stopping again here covers a failure before the earlier stop, since the runner is a
            // shared singleton.
            runner.stop();
            chrome.quit();
        }
    }
}
