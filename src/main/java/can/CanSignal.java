package can;

/**
 * A signal of a CAN message: an unsigned value in Intel byte order, found at its start bit and
 * length in the message's data, scaled by its factor and offset.
 */
public class CanSignal {
	private final String name;
	private final int startBit;
	private final int length;
	private final double factor;
	private final double offset;
	private volatile double value;
	private volatile long timestamp;

	public CanSignal(String name, int startBit, int length, double factor, double offset) {
		this.name = name;
		this.startBit = startBit;
		this.length = length;
		this.factor = factor;
		this.offset = offset;
	}

	public String getName() {
		return name;
	}

	public int getStartBit() {
		return startBit;
	}

	public int getLength() {
		return length;
	}

	public double getFactor() {
		return factor;
	}

	public double getOffset() {
		return offset;
	}

	public double getValue() {
		return value;
	}

	/**
	 * @return time of the last value in microseconds since the session's first frame
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the value and the time of the frame that held it
	 * 
	 * @param value     - scaled value
	 * @param timestamp - microseconds since the session's first frame
	 */
	public void setValueAndTime(double value, long timestamp) {
		this.value = value;
		this.timestamp = timestamp;
	}
}
