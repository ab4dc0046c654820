/*
 * Implements Logger by sending each call to android.util.Log at the matching level: v, d, i, w or
 * e. Each method returns the int that Log returns. LoggerProvider installs this class as the
 * default logger.
 */
package app.log;

public class LogcatLogger implements Logger {

	@Override
	public int verbose(String tag, String msg) {
		// The tag and message are passed through unchanged. Each overload with a Throwable passes
		// it on too, so Logcat prints its stack trace.
		return android.util.Log.v(tag, msg);
	}

	@Override
	public int verbose(String tag, String msg, Throwable tr) {
		return android.util.Log.v(tag, msg, tr);
	}

	@Override
	public int debug(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	@Override
	public int debug(String tag, String msg, Throwable tr) {
		return android.util.Log.d(tag, msg, tr);
	}

	@Override
	public int info(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	@Override
	public int info(String tag, String msg, Throwable tr) {
		return android.util.Log.i(tag, msg, tr);
	}

	@Override
	public int warn(String tag, String msg) {
		return android.util.Log.w(tag, msg);
	}

	@Override
	public int warn(String tag, String msg, Throwable tr) {
		return android.util.Log.w(tag, msg, tr);
	}

	@Override
	public int error(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}

	@Override
	public int error(String tag, String msg, Throwable tr) {
		return android.util.Log.e(tag, msg, tr);
	}
}
