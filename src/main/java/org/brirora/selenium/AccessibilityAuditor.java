/*
 * Runs one accessibility audit of the page open in a WebDriver and returns an AnalysisResult that
 * is either collected statistics or a status constant. briroraAnalysis takes a page screenshot,
 * lets environment values override the config, then loads the analysis script, prepares report
 * folders, runs the script in the browser and parses its JSON. The parsed report then feeds the
 * optional strict check, element screenshots, saved HTML, statistics, the JSON report and the
 * violations table, in that order. Each early exit logs the elapsed time and returns FAILED,
 * FAILED_ON_STRICT or SWITCHED_OFF.
 */
package org.brirora.selenium;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Optional;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brirora.selenium.model.AnalysisResult;
import org.brirora.selenium.model.config.AnalysisConfig;
import org.brirora.selenium.model.config.AuditConfig;
import org.brirora.selenium.runner.BriroRaBackgroundRunner;
import org.brirora.selenium.utils.Constants;

/**
 * Generate report json about accessibility on a web page.
 */
public class AccessibilityAuditor {

  private static final Logger log = LoggerFactory.getLogger(AccessibilityAuditor.class);
  /**
   * One shared generator, used only to make page screenshot file names distinct.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Performs analysis and creates JSON reports, screenshots, etc.
   * Additionally, the HTML of the analysed page is saved.
   *
   * @param config configuration of analysis. See {@link AuditConfig})
   * @return statistics of the analysis, or a status result if it was switched off or failed.
   */
  public static AnalysisResult briroraAnalysis(
          final AuditConfig config) {
    WebDriver driver = config.getDriver();
    final String url = driver.getCurrentUrl();
    // The destination folder is fixed here, before the environment override below, so this call
    // keeps using it even if the override later changes the report path in config.
    final String destDirPath;
    if (config.getReportPath() == null) {
      destDirPath = Constants.A11Y_RESULTS_DEFAULT_FOLDER_PATH;
    }
    else {
      destDirPath = config.getReportPath();
    }

    log.info("Starting analysis for {}", url);
    // The page screenshot is taken before the switch-off check, so a switched-off run still writes
    // one, and a null path here means it failed.
    final String pageScreenshotPath = createPageScreenshot(driver, destDirPath);

    // Timing starts after the page screenshot, so its cost is left out of every logged duration.
    final long beginMillis = System.currentTimeMillis();

    log.debug("Overriding configuration with values from environment");
    EnvironmentService environmentService = new EnvironmentService(System.getenv());
    environmentService.overrideWithEnvironmentValues(config);
    log.debug("Configuration was supplemented with environment variables");

    final AnalysisConfig analysisConfig = config.getAnalysisConfiguration();
    // A missing analysis configuration counts as switched on.
    final boolean switchedOff = analysisConfig != null && analysisConfig.getSwitchOff();
    if (switchedOff) {
      log.warn("Environment property BRIRORA_CA_SWITCH_OFF (or config switchOff) "
              + "has value 'true'. Analysis script will not be executed");
      final long endMillis = System.currentTimeMillis();
      log.info("Analysis for {} finished in {} seconds", url, (endMillis - beginMillis) / 1000.0);
      return AnalysisResult.SWITCHED_OFF;
    }

    log.debug("Preparing StaticAnalysis script");
    Optional<String> scriptToInjectOpt = IOService.loadScript(config);
    if (scriptToInjectOpt.isEmpty()) {
      final long endMillis = System.currentTimeMillis();
      log.info("Analysis for {} finished in {} seconds", url, (endMillis - beginMillis) / 1000.0);
      return AnalysisResult.FAILED;
    }
    log.debug("StaticAnalysisScript was successfully fetched");

    log.debug("Creating crucial directories in filesystem");
    boolean prepared = IOService.prepareFilesystem(destDirPath);
    if (!prepared) {
      log.error("Could not create directories for reports. Shutting down analysis");
      long endMillis = System.currentTimeMillis();
      log.info("Analysis for {} finished in {} seconds", url, (endMillis - beginMillis) / 1000.0);
      return AnalysisResult.FAILED;
    }
    log.debug("Directories were successfully created");

    // Bounds how long executeScript may run, using the configured audit timeout.
    driver.manage().timeouts().scriptTimeout(config.getAuditTimeout());
    JavascriptExecutor jsExec = (JavascriptExecutor) driver;
    // Returns to the top-level document so the script audits the whole page rather than a frame
    // the caller had switched into.
    driver.switchTo().defaultContent();

    log.info("Executing StaticAnalysis on {}", url);
    // The script's return value is cast to String, so a non-string result throws instead of
    // returning FAILED.
    final String rawReport = (String) jsExec.executeScript(scriptToInjectOpt.get());
    log.info("Execution of StaticAnalysis on {} completed", url);

    final JsonNode report;
    try {
      log.debug("Converting analysis string to JSON-object");
      // Only malformed JSON is caught here; if the text parses but lacks a result field, Jackson's
      // get returns null and the report passed on is null.
      report = Constants.MAPPER.readTree(rawReport).get("result");
    }
    catch (JsonProcessingException e) {
      log.error("Analysis response has unknown format. Shutting down analysis");
      final long endMillis = System.currentTimeMillis();
      log.info("Analysis for {} finished in {} seconds", url, (endMillis - beginMillis) / 1000.0);
      return AnalysisResult.FAILED;
    }

    if (config.isStrict()) {
      log.debug("Strict check. Will fail if there is at least one failed rule");
      // Returning here skips element screenshots, the HTML copy and the JSON report, so a strict
      // failure leaves no report for this page.
      if (IOService.hasFailedRules(report)) {
        log.error("Analysis failed on strict");
        long endMillis = System.currentTimeMillis();
        log.info("Analysis for {} finished in {} seconds", url, (endMillis - beginMillis) / 1000.0);
        return AnalysisResult.FAILED_ON_STRICT;
      }
    }

    // takeScreenshots to file according to json context
    if (config.isElementScreenshots()) {
      log.info("Screenshot process began");
      ScreenshotService.takeScreenshots(driver, report, destDirPath + Constants.SCREENSHOT_FOLDER);
      log.info("Screenshot process ended");
    }

    log.debug("Saving HTML of analysed page");
    String htmlDocumentPath = IOService.saveHtml(driver, destDirPath + Constants.HTML_PAGES_FOLDER);
    log.debug("HTML saved in {}", htmlDocumentPath);

    AnalysisResult statistics;
    // When the background runner is active, statistics are replaced by a stub and the violations
    // table is not printed.
    final boolean isBackgroundRunnerActive = BriroRaBackgroundRunner.getInstance().isBackgroundRunnerActive();
    if (!isBackgroundRunnerActive) {
      log.debug("Statistics collection process began");
      statistics = StatisticsService.collectStatistics(report);
      log.debug("Statistics collection process ended");
    }
    else {
      statistics = AnalysisResult.BACKGROUND_RUNNER_STUB;
    }

    // save to JSON file
    if (config.isSaveReport()) {
      log.info("Saving JSON-report");
      File reportDir = new File(destDirPath + Constants.JSON_REPORTS_FOLDER);
      String absoluteReportPath = reportDir.getAbsolutePath();
      // The screenshot path may be null if the page screenshot failed, and a false return from
      // saveJson ends the run as FAILED.
      if (!IOService.saveJson(report, config, pageScreenshotPath, absoluteReportPath, htmlDocumentPath, driver.getCurrentUrl())) {
        long endMillis = System.currentTimeMillis();
        log.info("Analysis for {} finished in {} seconds", url, (endMillis - beginMillis) / 1000.0);
        return AnalysisResult.FAILED;
      }
    }

    if (!isBackgroundRunnerActive && config.isPrintViolationsTable()) {
      log.debug("Printing violations table in terminal");
      IOService.printViolationsTable(statistics, config.getViolationsTablePrintStream());
    }

    final long endMillis = System.currentTimeMillis();
    // Milliseconds become seconds with a fraction, e.g. 2500 ms logs 2.5.
    log.info("Analysis for {} finished in {} seconds", url, (endMillis - beginMillis) / 1000.0);
    return statistics;
  }

  /**
   * Writes the current viewport screenshot and returns a relative path to it, or null if any step
   * throws.
   */
  private static String createPageScreenshot(WebDriver driver, String destDirPath) {
    final String url = driver.getCurrentUrl();
    log.info("Creating page screenshot for {}", url);
    try {
      Path pageShotsDirPath = Paths.get(destDirPath, Constants.SCREENSHOT_FOLDER);
      // The mkdirs result is not checked, and a missing folder surfaces as an exception when the
      // file is opened.
      pageShotsDirPath.toFile().mkdirs();

      // The token is a random non-negative long and only distinguishes file names.
      long token = RANDOM.nextLong() & Long.MAX_VALUE;
      final String format = Constants.SCREENSHOT_FORMAT;
      final var fileName = String.format(Constants.PAGE_SCREENSHOT_PATH_FORMAT, pageShotsDirPath, token, format);
      final File pageScreenshotFile = new File(fileName);
      // try-with-resources closes the stream, which also flushes the 4096-byte buffer, before the
      // path is returned.
      try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(pageScreenshotFile), 4096)) {
        os.write(((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES));
      }

      log.info("Page screenshot for {} was made. Destination - {}", url, fileName);
      // The returned path reuses the token and format but is rooted at "../" plus the screenshot
      // folder instead of destDirPath, giving a reference relative to a sibling folder of the
      // screenshots.
      return String.format(Constants.PAGE_SCREENSHOT_PATH_FORMAT, Paths.get("../", Constants.SCREENSHOT_FOLDER), token, format);
    } catch (Exception e) {
      log.warn("Page screenshot for {} was not made", url, e);
      return null;
    }
  }
}
