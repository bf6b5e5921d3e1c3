/*
 * Checks that an exception leaving a thread reaches errorlog.txt with the thread's quoted name and
 * the exception's class and message.
 */
package ErrorLogger;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class defaultExceptionHandlerTest {

	@Test
	public void uncaughtExceptionReachesLogFile() throws Exception {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("uncaught in test");
		}, "failing thread");
		thread.setUncaughtExceptionHandler(new defaultExceptionHandler());
		thread.start();
		// The handler runs on the dying thread before it ends, so after join the log line is
		// already written.
		thread.join();
		String log = new String(Files.readAllBytes(Paths.get("errorlog.txt")));
		assertTrue(log.contains("\"failing thread\""));
		assertTrue(log.contains("java.lang.IllegalStateException: uncaught in test"));
	}
}
