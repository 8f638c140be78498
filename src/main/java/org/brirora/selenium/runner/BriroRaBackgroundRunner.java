package org.brirora.selenium.runner;

import java.lang.reflect.Method;
import java.util.Set;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.events.EventFiringDecorator;
import org.openqa.selenium.support.events.WebDriverListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brirora.selenium.AccessibilityAuditor;
import org.brirora.selenium.model.config.AuditConfig;

import static org.brirora.selenium.runner.MethodName.*;

/**
 * Runs the analysis after each WebDriver call that can change the page, while it is active.
 */
public class BriroRaBackgroundRunner {

    private static final Logger log = LoggerFactory.getLogger(BriroRaBackgroundRunner.class);
    private static final BriroRaBackgroundRunner INSTANCE = new BriroRaBackgroundRunner();

    /**
     * Calls after which the page may have changed.
     */
    private static final Set<String> WATCHED_METHODS = Set.of(GET_METHOD_NAME, TO_METHOD_NAME, BACK_METHOD_NAME,
            FORWARD_METHOD_NAME, REFRESH_METHOD_NAME, CLICK_METHOD_NAME, SEND_KEYS_METHOD_NAME, CLEAR_METHOD_NAME,
            SUBMIT_METHOD_NAME, MAXIMIZE_METHOD_NAME, MINIMIZE_METHOD_NAME, FULLSCREEN_METHOD_NAME,
            SET_SIZE_METHOD_NAME, EXECUTE_SCRIPT_METHOD_NAME, EXECUTE_ASYNC_SCRIPT_METHOD_NAME);

    private volatile boolean active;
    private AuditConfig config;

    private BriroRaBackgroundRunner() {
    }

    public static BriroRaBackgroundRunner getInstance() {
        return INSTANCE;
    }

    /**
     * @param config configuration of the analyses; its driver is the one to watch
     * @return the driver to use in the test, which triggers an analysis after each page change
     */
    public synchronized WebDriver start(AuditConfig config) {
        this.config = AuditConfig.deepCopy(config);
        this.config.setBackgroundRunnerMode(true);
        active = true;
        log.info("Background runner started");
        return new EventFiringDecorator<>(new WebDriverListener() {
            @Override
            public void afterAnyCall(Object target, Method method, Object[] args, Object result) {
                if (active && WATCHED_METHODS.contains(method.getName())) {
                    log.debug("Running analysis after {}", method.getName());
                    AccessibilityAuditor.briroraAnalysis(BriroRaBackgroundRunner.this.config);
                }
            }
        }).decorate(config.getDriver());
    }

    public synchronized void stop() {
        active = false;
        log.info("Background runner stopped");
    }

    public boolean isBackgroundRunnerActive() {
        return active;
    }
}
