/*
 * Saves a cropped, red-framed screenshot of each failing element and records its path in the
 * report JSON. takeScreenshots walks the failed rules and their error issues, finds each element
 * by its CSS selector and calls frame. frame scrolls the element into view, captures the screen,
 * scales CSS coordinates to image pixels and crops around the element, with clamp keeping the crop
 * inside the image. Issue nodes are edited in place, so the caller must serialize the report after
 * this call for the paths to appear.
 */
package org.brirora.selenium;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brirora.selenium.model.report.IssueType;
import org.brirora.selenium.model.report.Outcome;

import static org.brirora.selenium.utils.Constants.EXTENSION_VALUE;
import static org.brirora.selenium.utils.Constants.GET_INNER_WIDTH_SCRIPT;
import static org.brirora.selenium.utils.Constants.SCREENSHOT_FORMAT;
import static org.brirora.selenium.utils.Constants.SCROLL_TO_ELEMENT_SCRIPT;
import static org.brirora.selenium.utils.Constants.SHOT_DISPLAY_PATH_FORMAT;
import static org.brirora.selenium.utils.Constants.SHOT_PATH_FORMAT;
import static org.brirora.selenium.utils.Constants.STROKE;
import static org.brirora.selenium.utils.Constants.WIDTH_EXTENSION_VALUE;

/**
 * Takes a screenshot of each failing element of a report, framed, and names it in the report.
 */
class ScreenshotService {

    private static final Logger log = LoggerFactory.getLogger(ScreenshotService.class);

    private ScreenshotService() {
        // prohibit class instantiation
    }

    /**
     * For each error of each failed rule, writes a JPEG into destination and puts its path,
     * relative to the reports directory, into the issue's "screenshotPath".
     */
    static void takeScreenshots(WebDriver driver, JsonNode report, String destination) {
        // The outcome, level, ruleId and issues fields are read outside the try, so each rule must
        // carry them.
        for (JsonNode rule : report) {
            if (Outcome.of(rule.get("outcome").asText()) != Outcome.FAILED) {
                continue;
            }
            String level = rule.get("level").asText();
            String ruleId = rule.get("ruleId").asText();
            for (JsonNode issue : rule.get("issues")) {
                // IssueType.of returns null for unmatched text, which is not ERROR, so such issues
                // are skipped just as warnings are.
                if (IssueType.of(issue.get("type").asText()) != IssueType.ERROR) {
                    continue;
                }
                String selector = issue.get("selector").asText();
                String fingerprint = issue.get("fingerprint").asText();
                try {
                    // Only the first match is captured. When nothing matches, findElement throws
                    // and the catch below logs it, so the remaining issues are still processed.
                    WebElement element = driver.findElement(By.cssSelector(selector));
                    if (!element.isDisplayed()) {
                        log.warn("Element {} of rule {} is not displayed, no screenshot taken", selector, ruleId);
                        continue;
                    }
                    // Issues with the same level, rule id and fingerprint map to the same file, so
                    // a later one overwrites an earlier one.
                    String path = String.format(SHOT_PATH_FORMAT, destination, level, ruleId, fingerprint, SCREENSHOT_FORMAT);
                    // The file is written before screenshotPath is set, so a failed write leaves
                    // the issue without a path.
                    ImageIO.write(frame(driver, element.getRect()), SCREENSHOT_FORMAT, new File(path));
                    ((ObjectNode) issue).put("screenshotPath",
                            String.format(SHOT_DISPLAY_PATH_FORMAT, level, ruleId, fingerprint, SCREENSHOT_FORMAT));
                    log.debug("Screenshot of {} saved in {}", selector, path);
                } catch (Exception e) {
                    log.warn("Could not take screenshot of {} for rule {}", selector, ruleId, e);
                }
            }
        }
    }

    /**
     * Scrolls the element into view and crops a viewport screenshot around it, within the image,
     * with the element framed.
     */
    private static BufferedImage frame(WebDriver driver, Rectangle rect) throws Exception {
        // The driver must also implement JavascriptExecutor and TakesScreenshot; otherwise the
        // cast throws and takeScreenshots logs a warning.
        JavascriptExecutor js = (JavascriptExecutor) driver;
        // The browser keeps the scroll inside the page, so the offset reached is read back.
        js.executeScript(SCROLL_TO_ELEMENT_SCRIPT, rect.getY() - EXTENSION_VALUE);
        Number scrolled = (Number) js.executeScript("return window.scrollY");

        BufferedImage shot = ImageIO.read(new ByteArrayInputStream(((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES)));
        // Ratio of image pixels to the width the script returns; for example, a 2560-pixel-wide
        // screenshot of a 1280-wide window gives 2.0.
        double ratio = shot.getWidth() / ((Number) js.executeScript(GET_INNER_WIDTH_SCRIPT)).doubleValue();

        int x = (int) (rect.getX() * ratio);
        // Page y minus the scroll offset gives the position within the captured view: an element
        // at 1500 with 1400 scrolled and ratio 2.0 lands at y 200.
        int y = (int) ((rect.getY() - scrolled.doubleValue()) * ratio);
        int width = (int) (rect.getWidth() * ratio);
        int height = (int) (rect.getHeight() * ratio);
        // The margins are WIDTH_EXTENSION_VALUE sideways and EXTENSION_VALUE vertically, scaled by
        // ratio. clamp keeps each edge within the image, so an element near the left edge gets
        // left 0.
        int left = clamp(x - (int) (WIDTH_EXTENSION_VALUE * ratio), shot.getWidth());
        int top = clamp(y - (int) (EXTENSION_VALUE * ratio), shot.getHeight());
        int right = clamp(x + width + (int) (WIDTH_EXTENSION_VALUE * ratio), shot.getWidth());
        int bottom = clamp(y + height + (int) (EXTENSION_VALUE * ratio), shot.getHeight());

        // Math.max(1, ...) keeps the crop at least 1x1 when the element lies wholly outside the
        // screenshot and both edges clamp to the same value.
        BufferedImage image = new BufferedImage(Math.max(1, right - left), Math.max(1, bottom - top), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // Drawing at minus left and minus top puts the crop corner at the image origin; everything
        // outside is clipped.
        graphics.drawImage(shot, -left, -top, null);
        graphics.setColor(Color.RED);
        graphics.setStroke(STROKE);
        graphics.drawRect(x - left, y - top, width, height);
        graphics.dispose();
        return image;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
