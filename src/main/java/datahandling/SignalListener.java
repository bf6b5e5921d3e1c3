package datahandling;

/**
 * Gets every new value of a signal.
 */
public interface SignalListener {

	void valueUpdate(double value, long timestamp);
}
