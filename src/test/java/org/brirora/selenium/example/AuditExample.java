package org.brirora.selenium.example;

import java.io.File;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.brirora.selenium.AccessibilityAuditor;
import org.brirora.selenium.model.AnalysisResult;
import org.brirora.selenium.model.config.AuditConfig;

/**
 * Audits a page (a file or URL given as argument, the test page by default) in headless Chromium
 * and prints the result.
 */
public class AuditExample {

    /**
     * Headless Chromium from Debian's chromium and chromium-driver packages, so that Selenium
     * downloads nothing. The tests start it the same way.
     */
    public static ChromeDriver chrome() {
        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                "--disable-component-update", "--disable-sync", "--no-first-run");
        return new ChromeDriver(options);
    }

    public static void main(String[] args) {
        String url = args.length == 0 ? AuditExample.class.getResource("/test-page.html").toString()
                : args[0].contains("://") ? args[0] : new File(args[0]).toURI().toString();
        ChromeDriver driver = chrome();
        try {
            driver.get(url);
            AnalysisResult result = AccessibilityAuditor.briroraAnalysis(AuditConfig.builder()
                    .driver(driver)
                    .saveReport(true)
                    .elementScreenshots(true)
                    .printViolationsTable(true)
                    .build());
            System.out.printf("status=%s rulesFailed=%d issuesFound=%d A=%d AA=%d AAA=%d bestPractices=%d experimental=%d%n",
                    result.getStatus(), result.getRulesFailed(), result.getIssuesFound(), result.getCountA(),
                    result.getCountAA(), result.getCountAAA(), result.getBestPractices(), result.getExperimental());
        } finally {
            driver.quit();
        }
    }
}
