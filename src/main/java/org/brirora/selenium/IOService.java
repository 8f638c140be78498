package org.brirora.selenium;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.safari.SafariDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brirora.selenium.model.AnalysisResult;
import org.brirora.selenium.model.config.AuditConfig;
import org.brirora.selenium.model.report.Issue;
import org.brirora.selenium.model.report.Outcome;
import org.brirora.selenium.utils.Constants;

import tech.tablesaw.api.StringColumn;
import tech.tablesaw.api.Table;

import static org.brirora.selenium.utils.Constants.MAPPER;
import static org.brirora.selenium.utils.Constants.TIME_DATE_FORMAT;

/**
 * Менеджер для управления файловой системой (создание папок, сохранение html-документа и json-отчета)
 */
class IOService {

    private static final Logger log = LoggerFactory.getLogger(IOService.class);

    enum RunMode {
        @JsonProperty("manual") MANUAL,
        @JsonProperty("background") BACKGROUND;
    }

    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * Загружает js-код для статического анализа и дописывает к нему код запуска анализа,
     * который дожидается результата и возвращает его в виде JSON-строки.
     *
     * @return строка, содержащая код скрипта вместе с кодом запуска
     */
    static synchronized Optional<String> loadScript(AuditConfig params) {

        try {
            // если код уже был загружен - берем его, иначе ищем и загружаем
            if (AnalysisContext.staticAnalysisScript != null) {
                log.debug("Found StaticAnalysis script in saved global context");
            } else {
                InputStream inputStream = IOService.class.getClassLoader().getResourceAsStream("static/StaticAnalysisScript.js");
                if (inputStream == null) {
                    log.error("Could not find StaticAnalysis script");

                    return Optional.empty();
                }

                // построчно вычитываем если не пусто
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    ArrayList<String> lines = reader.lines().collect(Collectors.toCollection(ArrayList::new));
                    // Lines are joined with no separator, so the loaded script's own line breaks are
                    // dropped; only the appended block keeps its newlines.
                    AnalysisContext.staticAnalysisScript = String.join("", lines);
                }
            }

            // If the configuration cannot be converted, analysis still runs with an empty object.
            String analysisCfg = "{}";
            try {
                log.debug("Converting provided AnalysisConfig to JSON-string");
                analysisCfg = MAPPER.valueToTree(params.getAnalysisConfiguration()).toPrettyString();
                log.debug("Successfully converted config to JSON-string");
            } catch (IllegalArgumentException e) {
                log.warn("Could not convert AnalysisConfig to JSON-string");
            }

            // добавляем код, который запускает анализ с текущей конфигурацией и дожидается результата
            log.debug("Adding executor function to script");
            String result = AnalysisContext.staticAnalysisScript + String.format(Constants.SCRIPT_EXEC_SUFFIX, analysisCfg);

            return Optional.of(result);
        } catch (Exception e) {
            // Any failure, not only a missing resource, ends here and yields an empty result.
            log.error("Could not find StaticAnalysis script");
            return Optional.empty();
        }
    }

    /**
     * Создает рабочую архитектуру для Selenium-тестов.
     * Принимает на вход директорию, в которой будут следующие папки:
     * -- screenshots/ для сохранения скриншотов
     * -- pages/ для сохранения HTML-страниц, над которыми производился анализ
     * -- reports/ для сохранения JSON-отчета StaticAnalysis
     *
     * @param destination директория для создания рабочей архитектуры
     * @return false, если не удалось создать основную директорию
     */
    static synchronized boolean prepareFilesystem(String destination) {

        File dest = new File(destination);
        if (!dest.exists() || !dest.isDirectory()) {
            log.debug("Creating directory {}", destination);
            // mkdir creates one level only, so the parent of destination must already exist; an
            // existing plain file of that name also ends here with false.
            if (!dest.mkdir()) {
                log.error("Could not create directory {}", destination);

                return false;
            }
        }

        File shots = new File(destination + Constants.SCREENSHOT_FOLDER);
        if (!shots.exists() || !shots.isDirectory()) {
            log.debug("Creating screenshots directory {}", shots);
            // Subdirectory mkdir results are not checked; the method returns true even if these
            // fail.
            shots.mkdir();
        }

        File pages = new File(destination + Constants.HTML_PAGES_FOLDER);
        if (!pages.exists() || !pages.isDirectory()) {
            log.debug("Creating HTML-pages directory {}", pages);
            pages.mkdir();
        }

        File reports = new File(destination + Constants.JSON_REPORTS_FOLDER);
        if (!reports.exists() || !reports.isDirectory()) {
            log.debug("Creating JSON-reports directory {}", reports);
            reports.mkdir();
        }

        return true;
    }

    /**
     * Сохраняет html-документ, полученный через <code>WebDriver#getPageSource</code> в формате .html.
     * Файл имеет формат: <destination>/<url-без-протокола-и-www, где "/" заменены на "-"><time>.html, где
     * -- time - текущие дата и время со случайным числовым суффиксом
     *
     * @param driver      экземпляр WebDriver для получения page-source
     * @param destination директория для сохранения документа
     * @return путь к html-файлу или null, если его не удалось записать
     */
    static synchronized String saveHtml(WebDriver driver, String destination) {

        log.debug("Getting page source from WebDriver");
        String rawHtml = driver.getPageSource();

        log.debug("Getting current URL from WebDriver");
        String fileName = driver.getCurrentUrl();
        fileName = fileName.replaceAll("https?://(www\\.)?", "");
        fileName = fileName.replaceAll("/", "-");

        // форматируем html-исходники страницы, чтобы длинные строки было удобно читать
        log.debug("Parsing and beautifying page source");
        Document document = Jsoup.parse(rawHtml);

        String formattedHtml = document.toString();
        // Adds a newline and two spaces after every closing tag, <hr> and <br>; the lazy "</.+?>"
        // stops at the first ">".
        formattedHtml = formattedHtml.replaceAll("(</.+?>|<hr>|<br>)", "$1\n  ");

        String htmlDocumentPath = String.format(Constants.HTML_PAGE_PATH_FORMAT, destination, fileName, getTime());
        try (FileWriter writer = new FileWriter(htmlDocumentPath)) {
            log.debug("Saving HTML page source in {}", htmlDocumentPath);
            writer.write(formattedHtml);
            log.debug("Successfully saved page source");
        } catch (IOException e) {
            log.error("Could not save page source in {}", htmlDocumentPath, e);
            return null;
        }

        return htmlDocumentPath;
    }

    /**
     * Дополняет отчет метаданными и конфигурацией и
     * сохраняет его в виде JSON-файла.
     *
     * @param report            JSON-репорт StaticAnalysis-а
     * @param auditConfig      конфигурация аудита
     * @param pageScreenshotPath    путь до скриншота страницы
     * @param reportDestination локация, куда будут сохраняться репорты
     * @return false, если не удалось записать отчет
     */
    static synchronized boolean saveJson(JsonNode report, AuditConfig auditConfig, String pageScreenshotPath, String reportDestination,
                                      String htmlPagePath, String url) {

        log.debug("Restructuring JSON-report and adding metadata");
        report = formatReport(report, auditConfig, pageScreenshotPath, htmlPagePath, url);

        // Name uniqueness relies on the random suffix of getTime().
        String filePath = String.format(Constants.JSON_REPORT_PATH_FORMAT, reportDestination, getTime());
        try (FileWriter writer = new FileWriter(filePath)) {
            log.debug("Saving JSON-report in {}", filePath);
            writer.write(report.toPrettyString());
            log.debug("Successfully saved JSON-report");
            return true;
        } catch (IOException e) {
            log.error("Could not save JSON-report in {}", filePath, e);
            return false;
        }
    }

    @Builder
    private static class MetaEnvironment {
        @JsonProperty
        private String browser;
        @JsonProperty
        private String browserVersion;
        @JsonProperty
        private String framework;
    }

    /**
     * Создает полный JSON-формат отчета, добавляя в него следующую информацию:
     * -- мета-информация, собранная на основе параметров представленной конфигурации
     * -- массив с нарушениями
     * -- конфигурация анализа, на основе которой было произведено сканирование
     *
     * @param report       JSON-репорт StaticAnalysis-а
     * @param auditConfig конфигурация, которая предоставляется пользователем
     * @param pageScreenshotPath    путь к скриншоту страницы
     * @param url          URL страницы
     * @return сформированный JSON-репорт
     */
    private static JsonNode formatReport(JsonNode report, AuditConfig auditConfig, String pageScreenshotPath, String htmlPagePath, String url) {
        log.debug("Creating ArrayNode from violation nodes of existing report");
        Iterator<JsonNode> vIter = report.elements();
        ArrayNode violationsArray = MAPPER.createArrayNode();
        vIter.forEachRemaining(violationsArray::add);

        // Only the file name is kept: "out/pages/x.html" gives "../pages/x.html", a path relative
        // to the reports directory that prepareFilesystem creates next to pages.
        // A page that could not be saved (null) gives no htmlOrigin.
        List<String> parts = htmlPagePath == null ? List.of() : List.of(htmlPagePath.split("/"));
        String htmlOrigin = parts.isEmpty() ? null : String.format("..%s/%s", Constants.HTML_PAGES_FOLDER, parts.get(parts.size() - 1));

        ObjectNode meta = MAPPER.createObjectNode();
        RunMode runMode = auditConfig.isBackgroundRunnerMode() ? RunMode.BACKGROUND : RunMode.MANUAL;
        meta.set("mode", MAPPER.valueToTree(runMode));
        meta.set("customTags", MAPPER.valueToTree(auditConfig.getCustomTags()));
        meta.set("version", MAPPER.valueToTree(Constants.VERSION));
        meta.set("htmlOrigin", MAPPER.valueToTree(htmlOrigin));
        meta.set("date", MAPPER.valueToTree(String.valueOf(ZonedDateTime.now(Clock.systemUTC()))));
        meta.putArray("test").add("Selenium Java Test");
        meta.set("url", MAPPER.valueToTree(url));
        MetaEnvironment env = MetaEnvironment.builder()
                .browser(getBrowserFromDriver(auditConfig.getDriver()))
                .browserVersion(getBrowserVersionFromDriver(auditConfig.getDriver()))
                .framework("Selenium Java")
                .build();
        meta.set("environment", MAPPER.valueToTree(env));

        // The cast requires the analysis configuration to serialize as a JSON object; otherwise it
        // throws ClassCastException.
        ObjectNode config = (ObjectNode) MAPPER.valueToTree(auditConfig.getAnalysisConfiguration());
        config.set("reportPath", MAPPER.valueToTree(auditConfig.getReportPath()));
        config.set("elementScreenshots", MAPPER.valueToTree(auditConfig.isElementScreenshots()));
        config.set("pageScreenshot", MAPPER.valueToTree(pageScreenshotPath));
        config.set("strict", MAPPER.valueToTree(auditConfig.isStrict()));
        config.set("printViolationsTable", MAPPER.valueToTree(auditConfig.isPrintViolationsTable()));

        log.debug("Assembling new JSON-report from metadata and violations array");
        ObjectNode resultObject = MAPPER.createObjectNode();
        resultObject.set("meta", meta);
        resultObject.set("config", config);
        resultObject.set("violations", violationsArray);

        return resultObject;
    }

    private static String getBrowserFromDriver(WebDriver driver) {
        if (driver instanceof ChromeDriver) {
            return "Chrome";
        } else if (driver instanceof FirefoxDriver) {
            return "Firefox";
        } else if (driver instanceof SafariDriver) {
            return "Safari";
        } else {
            // Other driver types give null, which ends up as a null browser field in the meta.
            return null;
        }
    }

    private static String getBrowserVersionFromDriver(WebDriver driver) {
        if (driver instanceof ChromeDriver) {
            return ((ChromeDriver) driver).getCapabilities().getBrowserVersion();
        } else if (driver instanceof FirefoxDriver) {
            return ((FirefoxDriver) driver).getCapabilities().getBrowserVersion();
        } else if (driver instanceof SafariDriver) {
            return ((SafariDriver) driver).getCapabilities().getBrowserVersion();
        } else {
            return null;
        }
    }

    /**
     * Возвращает текущие дату и время для имен файлов
     *
     * @return отформатированное время со случайным числовым суффиксом (чтобы имена файлов не совпадали)
     */
    private static String getTime() {
        // A random non-negative long, unpadded, so suffixes differ in length.
        return TIME_DATE_FORMAT.format(Date.from(Instant.now(Clock.systemDefaultZone()))) + "-" + (secureRandom.nextLong() & Long.MAX_VALUE);
    }

    /**
     * Отображает статистику об анализе страницы в читаемом для пользователя формате
     * с использованием tablesaw Java-библиотеки.
     *
     * @param statistics объект, содержащий все ошибки, найденные в ходе анализа страницы
     * @param printer    выходной поток вывода
     */
    static synchronized void printViolationsTable(AnalysisResult statistics, PrintStream printer) {
        log.debug("Creating table object");
        Table table = Table.create("Found Violations");

        log.debug("Creating columns");
        StringColumn selector = StringColumn.create("Selector");
        StringColumn ruleId = StringColumn.create("Rule ID");
        StringColumn issueType = StringColumn.create("Issue Type");
        StringColumn level = StringColumn.create("Level");
        StringColumn screenshot = StringColumn.create("Screenshot");

        log.debug("Adding columns to the table");
        table.addColumns(
                selector,
                ruleId,
                issueType,
                level,
                screenshot
        );

        log.debug("Adding rows to the table");
        // Each issue appends one value to every column, keeping all columns the same length as the
        // table requires.
        statistics.getViolations().values().forEach(violation -> {
            log.trace("For rule={}", violation.getRuleId());
            List<Issue> issues = violation.getIssues();
            issues.forEach(issue -> {
                log.trace("Adding issue with selector {} in the table", issue.getSelector());
                selector.append(issue.getSelector());
                ruleId.append(violation.getRuleId());
                issueType.append(issue.getType().str());
                level.append(violation.getLevel().toString());
                screenshot.append(issue.getScreenshotPath());
            });
        });

        // All columns are strings, so Level is sorted by its text, not by any enum order.
        String[] order = {"Level", "Rule ID", "Selector"};

        log.debug("Sorting the table in order {}", Arrays.stream(order).collect(Collectors.toList()));
        table = table.sortAscendingOn(order);

        printer.println(table.printAll());
    }

    static boolean hasFailedRules(JsonNode report) {
        log.debug("Searching for failed rules in JSON-report");
        Iterator<JsonNode> rules = report.elements();
        while (rules.hasNext()) {
            JsonNode rule = rules.next();
            // toString() of a text node returns JSON text with quotes, so Outcome.of receives
            // "\"failed\"" style input; a rule without "outcome" throws NullPointerException.
            Outcome outcome = Outcome.of(rule.get("outcome").toString());
            log.trace("Rule {}, outcome - {}", rule.get("ruleId"), outcome);
            // Stops at the first failed rule; an empty report falls through to false.
            if (outcome == Outcome.FAILED) {
                return true;
            }
        }

        log.warn("Report contains no failed rules");
        return false;
    }
}
