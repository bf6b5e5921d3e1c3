package datahandling;

import can.CanDataSession;

/**
 * The running program's configuration: the XCP settings, the CAN data session and the time offset
 * of received frames.
 */
public class CurrentConfig {
	private static final CurrentConfig instance = new CurrentConfig();
	private final XcpSettings xcpsettings = new XcpSettings();
	private final CanDataSession can = new CanDataSession();
	private volatile long timeOffset = 0;

	private CurrentConfig() {
	}

	/**
	 * @return the configuration
	 */
	public static CurrentConfig getInstance() {
		return instance;
	}

	/**
	 * @return offset in microseconds added to the driver's time of received frames; 0 until the
	 *         first frame of a session sets it
	 */
	public long getTimeOffset() {
		return timeOffset;
	}

	/**
	 * @param timeOffset - offset in microseconds
	 */
	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}

	/**
	 * @return the XCP settings
	 */
	public XcpSettings getXcpsettings() {
		return xcpsettings;
	}

	/**
	 * @return the CAN data session
	 */
	public CanDataSession getCan() {
		return can;
	}
}
