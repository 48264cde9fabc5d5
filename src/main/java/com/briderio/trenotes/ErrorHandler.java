/*
 * Installs itself as the process-wide uncaught exception handler and passes every exception on to
 * the handler set before it.
 */
package com.briderio.trenotes;

class ErrorHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	static void init() {
		ErrorHandler eh = new ErrorHandler();

		eh.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(eh);
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		// Call the system default handler
		defaultHandler.uncaughtException(t, ex);
	}
}
