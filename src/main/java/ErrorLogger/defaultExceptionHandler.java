package ErrorLogger;

/**
 * Logs every uncaught exception to the log file.
 */
public class defaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Logs the exception and shows it on stderr
	 * 
	 * @param thread - thread that ended with the exception
	 * @param error  - the uncaught exception
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		AppendToLogfile.appendError(thread, error);
		System.err.println("Exception in thread \"" + thread.getName() + "\" " + error);
	}
}
