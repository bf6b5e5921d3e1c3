/*
 * Declares what every signal offers: a value and raw value with their timestamp, whether it is
 * active, its range, unit, factor and decimals, bit and hex text of a value, and listeners for
 * values and for state changes.
 */
package datahandling;

/**
 * A signal: a value with its timestamp, its range and its listeners.
 */
public interface Signal extends Reference {

	double getValue();

	double getRawValue();

	long getTimestamp();

	void setValueAndTime(double value, long timestamp);

	boolean isActive();

	void setActive(boolean active);

	String getBitString(double value);

	String getHexString(double value);

	String getProtocolName();

	double getMinimum();

	double getMaximum();

	String getUnit();

	double getFactor();

	int getDecimalCount();

	boolean hasDecimals();

	void addListener(SignalListener listener);

	void removeListener(SignalListener listener);

	void addStateListener(ReferenceStateListener listener);

	void removeStateListener(ReferenceStateListener listener);
}
