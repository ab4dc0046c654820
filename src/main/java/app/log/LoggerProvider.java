/*
 * Holds one process-wide Logger in a static field. It starts as a LogcatLogger, and setLogger can
 * replace it at any time. getLogger returns whatever was set last, including null if null was set.
 */
package app.log;

public final class LoggerProvider {

	private static Logger logger;
	static {
		logger = new LogcatLogger();
	}

	public static void setLogger(Logger logger) {
		LoggerProvider.logger = logger;
	}

	public static Logger getLogger() {
		return LoggerProvider.logger;
	}
}
