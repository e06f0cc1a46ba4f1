// Stand-in for the maker's console logger: prints through the server's console.
package dev.lone.LoneLibs.config;

import java.util.logging.Logger;

public class LoneLogger {
    private final Logger logger;

    public LoneLogger(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message) {
        logger.severe(message);
    }
}
