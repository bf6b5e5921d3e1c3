package can;

/**
 * The CAN data session: while it runs, received frames that are not XCP are decoded with the
 * loaded DBCs.
 */
public class CanDataSession {
	private volatile boolean running = false;

	/**
	 * Starts decoding received frames
	 */
	public void startSession() {
		running = true;
	}

	/**
	 * Stops decoding received frames
	 */
	public void stopSession() {
		running = false;
	}

	/**
	 * @return true while the session runs
	 */
	public boolean isRunning() {
		return running;
	}
}
