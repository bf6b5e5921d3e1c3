package can;

/**
 * Is told of changes in the DBCs of DbcManager and of new signal values.
 */
public interface DbcManagerListener {

	/**
	 * Called when a DBC is added or removed
	 */
	void dbcUpdate();

	/**
	 * Called when received frames have given signals new values
	 */
	void signalUpdate();
}
