/*
 * Static logging front that forwards to a replaceable ILog. The default sends i and w to the app
 * logger, sends e at debug level, and drops v and d. setLog swaps the target, and because every
 * method checks for null, setting null silences all logging.
 */
package cn.zenrevik.p2p;

public class Logger {
	private static ILog mLogger = new ILog() {

		@Override
		public void v(String tag, String message) {
		}

		@Override
		public void i(String tag, String message) {
			logging.Logger.i(tag, message);
		}

		@Override
		public void e(String tag, String message) {
			logging.Logger.d(tag, message);
		}

		@Override
		public void d(String tag, String message) {
		}

		@Override
		public void w(String tag, String message) {
			logging.Logger.w(tag, message);
		}
	};

	/**
	 * Replaces the target for all later calls; null turns logging off.
	 */
	public static void setLog(ILog logger) {
		mLogger = logger;
	}

	public static void v(String tag, String message) {
		if (mLogger != null) {
			mLogger.v(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (mLogger != null) {
			mLogger.i(tag, message);
		}
	}

	public static void e(String tag, String message) {
		if (mLogger != null) {
			mLogger.e(tag, message);
		}
	}

	public static void d(String tag, String message) {
		if (mLogger != null) {
			mLogger.d(tag, message);
		}
	}

	public static void w(String tag, String message) {
		if (mLogger != null) {
			mLogger.w(tag, message);
		}
	}
}
