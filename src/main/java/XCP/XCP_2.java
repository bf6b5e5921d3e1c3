package XCP;

import ErrorLogger.AppendToLogfile;

import datahandling.CurrentConfig;

/**
 * XCP master over a transport that a subclass drives: the XCP start (CONNECT) and stop
 * (DISCONNECT), the wait for the slave's response, and the last error.
 */
public abstract class XCP_2 {
	private static final char CONNECT = 0xFF;
	private static final char DISCONNECT = 0xFE;
	private static final char NEGATIVE_RESPONSE = 0xFE;
	private static final long TIMEOUT_MS = 1000;

	protected volatile boolean connected = false;
	protected volatile boolean XCP_waiting = false;
	protected volatile boolean XCP_isProcessing = false;
	protected boolean useSlaveTimestamp = true;
	protected final TimeOutTimer xcpTimeOutTimer = new TimeOutTimer();
	protected final CommandLog cl = new CommandLog();
	private volatile String error = "";
	private volatile char[] response;
	private boolean xcpConnected = false;

	/**
	 * Measures the time since it was started or set.
	 */
	protected static class TimeOutTimer {
		private volatile long start = System.currentTimeMillis();

		void startTimer() {
			start = System.currentTimeMillis();
		}

		void setTimeInMiliseconds(long millis) {
			start = System.currentTimeMillis() - millis;
		}

		long getTimeInMiliseconds() {
			return System.currentTimeMillis() - start;
		}
	}

	/**
	 * Counts the XCP commands sent and knows whether one is in progress.
	 */
	protected static class CommandLog {
		private int currentID = 0;
		private volatile boolean inProgress = false;

		void incrementCurrentID() {
			currentID++;
			inProgress = true;
		}

		/**
		 * Ends the command in progress
		 */
		void exit() {
			inProgress = false;
		}
	}

	protected abstract boolean connect();

	protected abstract boolean disconnect();

	protected abstract boolean sendData(char[] data);

	/**
	 * Connects the transport and the XCP slave, then starts the CAN data session
	 * 
	 * @return true when the slave answered CONNECT positively
	 */
	public synchronized boolean startXCP() {
		if (!connect())
			return false;
		char[] answer = command(CONNECT, (char) 0x00);
		if (answer == null || answer[0] == NEGATIVE_RESPONSE) {
			disconnect();
			return false;
		}
		xcpConnected = true;
		CurrentConfig.getInstance().getCan().startSession();
		return true;
	}

	/**
	 * Ends the XCP session and releases the transport
	 * 
	 * @return disconnect successful
	 */
	public synchronized boolean closeConnection() {
		return disconnect();
	}

	/**
	 * @return the last error, or "" when there was none
	 */
	public String getError() {
		return error;
	}

	/**
	 * Sends XCP DISCONNECT when a session is up
	 */
	protected synchronized void stopXCP() {
		if (xcpConnected) {
			xcpConnected = false;
			command(DISCONNECT);
		}
	}

	/**
	 * @return true while received CAN frames are to be decoded
	 */
	protected boolean shouldProcessCanData() {
		return CurrentConfig.getInstance().getCan().isRunning();
	}

	/**
	 * Keeps the last error, logs it and shows it on stderr when asked
	 * 
	 * @param message - the error
	 * @param show    - true to show it
	 */
	protected void setError(String message, boolean show) {
		error = message;
		AppendToLogfile.appendMessage(message);
		if (show)
			System.err.println(message);
	}

	/**
	 * Takes the slave's response to the command in progress
	 * 
	 * @param data      - response
	 * @param timestamp - microseconds since the session's first frame
	 */
	protected void receiveData(char[] data, long timestamp) {
		XCP_isProcessing = true;
		if (data.length > 1 && data[0] == NEGATIVE_RESPONSE)
			setError(String.format("XCP error response 0x%02X", (int) data[1]), true);
		response = data;
		XCP_isProcessing = false;
		XCP_waiting = false;
		cl.exit();
	}

	/**
	 * Sends an XCP command and waits for the response
	 * 
	 * @return the response, or null when none came in time
	 */
	private char[] command(char... data) {
		response = null;
		if (!sendData(data))
			return null;
		while (XCP_waiting && xcpTimeOutTimer.getTimeInMiliseconds() < TIMEOUT_MS) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (XCP_waiting) {
			XCP_waiting = false;
			cl.exit();
			setError("XCP: no response to command 0x" + Integer.toHexString(data[0]).toUpperCase(), true);
		}
		return response;
	}
}
