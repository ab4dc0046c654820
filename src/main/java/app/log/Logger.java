/*
 * Declares a logging sink with five levels, each in two forms, with and without a Throwable. Every
 * method returns an int result from the implementation.
 */
package app.log;

public interface Logger {

	int verbose(String tag, String msg);

	int verbose(String tag, String msg, Throwable tr);
	
	int debug(String tag, String msg);

	int debug(String tag, String msg, Throwable tr);
	
	int info(String tag, String msg);

	int info(String tag, String msg, Throwable tr);

	int warn(String tag, String msg);

	int warn(String tag, String msg, Throwable tr);
	
	int error(String tag, String msg);

	int error(String tag, String msg, Throwable tr);
}
