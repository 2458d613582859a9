// A stand-in for JBoss Seam 2's log (no registry reachable here serves Seam): it writes real log
// lines through java.util.logging.
package org.jboss.seam.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Seam's Log is an interface and also interpolates #{...} expressions; only MessageFormat applies
 * here.
 */
public class Log {
    private final Logger logger;

    public Log(String category) {
        logger = Logger.getLogger(category);
    }

    public void info(Object msg, Object... params) {
        logger.log(Level.INFO, format(msg, params));
    }

    public void error(Object msg, Object... params) {
        logger.log(Level.SEVERE, format(msg, params));
    }

    public void error(Object msg, Throwable t) {
        logger.log(Level.SEVERE, String.valueOf(msg), t);
    }

    private static String format(Object msg, Object... params) {
        return params.length == 0 ? String.valueOf(msg) : MessageFormat.format(String.valueOf(msg), params);
    }
}
