package ErrorLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * Appends errors and messages, each with a time stamp, to one log file in the working directory.
 */
public class AppendToLogfile {
	private static final String LOG_FILE = "errorlog.txt";

	/**
	 * Appends an error with its stack trace to the log file
	 * 
	 * @param thread - thread in which the error occurred
	 * @param error  - the error
	 */
	public static synchronized void appendError(Thread thread, Throwable error) {
		try (PrintWriter out = new PrintWriter(new FileWriter(LOG_FILE, true))) {
			out.println(LocalDateTime.now() + " error in thread \"" + thread.getName() + "\":");
			error.printStackTrace(out);
		} catch (IOException e) {
			System.err.println("Could not write to " + LOG_FILE + ": " + e.getMessage());
		}
	}

	/**
	 * Appends a message to the log file
	 * 
	 * @param message - the message
	 */
	public static synchronized void appendMessage(String message) {
		try (PrintWriter out = new PrintWriter(new FileWriter(LOG_FILE, true))) {
			out.println(LocalDateTime.now() + " " + message);
		} catch (IOException e) {
			System.err.println("Could not write to " + LOG_FILE + ": " + e.getMessage());
		}
	}
}
