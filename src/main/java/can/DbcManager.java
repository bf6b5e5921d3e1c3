package can;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All state is static; DBCs added earlier win every lookup that returns a first match.
 */
public class DbcManager {

	private static final DbcManager dbcFileManager = new DbcManager();
	private static final List<DbcObject> dbcFileList = new ArrayList<DbcObject>();
	private static final List<DbcManagerListener> listeners = new ArrayList<DbcManagerListener>();

	private DbcManager() {
	}

	/**
	 * Returns the instance of the dbc manager
	 * 
	 * @return dbc manager
	 */
	private static DbcManager getInstance() {
		return dbcFileManager;
	}

	/**
	 * Adds a new dbc to the manager
	 * 
	 * @param dbc dbc object to add
	 */
	public static void addDbc(DbcObject dbc) {
		// Names are not checked for duplicates; getDbcByName returns the earliest one, and
		// removeDbc removes all of them.
		dbcFileList.add(dbc);
		broadcastDbcUpdate();
	}

	/**
	 * Removes a dbc by name from the manager
	 * 
	 * @param dbcName
	 */
	public static void removeDbc(String dbcName) {
		// Removing through the iterator avoids a ConcurrentModificationException while looping.
		Iterator<DbcObject> iter = dbcFileList.iterator();
		while (iter.hasNext()) {
			DbcObject dbc = iter.next();
			if (dbc.getName().equals(dbcName))
				iter.remove();
		}
		// Listeners are notified even when no name matched.
		broadcastDbcUpdate();
	}

	/**
	 * Removes all added dbcs
	 */
	public static void removeAllDbcs() {
		dbcFileList.clear();
		broadcastDbcUpdate();
	}

	/**
	 * Returns a dbc by its name
	 * 
	 * @param dbcName
	 * @return assembled dbc
	 */
	public static DbcObject getDbcByName(String dbcName) {
		for (DbcObject dbc : dbcFileList) {
			// dbcName must not be null.
			if (dbcName.equals(dbc.getName()))
				return dbc;
		}
		return null;
	}

	/**
	 * Sends out a dbc update message to all listeners
	 */
	private static void broadcastDbcUpdate() {
		// Listeners run synchronously on the caller's thread, in the order they were registered.
		for (DbcManagerListener listener : listeners) {
			listener.dbcUpdate();
		}
	}

	/**
	 * This function sends a signal update message to all listeners.
	 */
	public static void broadcastSignalUpdate() {
		for (DbcManagerListener listener : listeners) {
			listener.signalUpdate();
		}
	}

	/**
	 * Adds a listener to the container
	 * 
	 * @param listener
	 */
	public static void addDbcContainerListener(DbcManagerListener listener) {
		// The same listener added twice is notified twice.
		listeners.add(listener);
	}

	/**
	 * Gets all added dbcs
	 * 
	 * @return list of added dbcs
	 */
	public static List<DbcObject> getDbcList() {
		// This returns the live list, not a copy.
		return dbcFileList;
	}

	/**
	 * Checks if a message exists by name
	 * 
	 * @param name
	 * @return true if message exists
	 */
	public static boolean containsMessageByName(String name) {
		for (DbcObject dbc : dbcFileList) {
			if (dbc.getMessageByName(name) != null)
				return true;
		}
		return false;
	}

	/**
	 * Gets a message object by name
	 * 
	 * @param name
	 * @return assembled message object
	 */
	public static CanMessage getMessageByName(String name) {
		for (DbcObject dbc : dbcFileList) {
			CanMessage message = dbc.getMessageByName(name);
			if (message != null)
				return message;
		}
		return null;
	}

	/**
	 * Gets a message object by id
	 * 
	 * @param id
	 * @return assembled message object
	 */
	public static CanMessage getMessageById(int id) {
		for (DbcObject dbc : dbcFileList) {
			CanMessage message = dbc.getMessageById(id);
			if (message != null)
				return message;
		}
		return null;
	}

	/**
	 * Checks if a signal exists by name
	 * 
	 * @param name
	 * @return true if signal exists
	 */
	public static boolean containsSignalByName(String name) {
		for (DbcObject dbc : dbcFileList) {
			for (CanMessage message : dbc.getMessages()) {
				if (message.getSignalByName(name) != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gets a signal object by name
	 * 
	 * @param name
	 * @return assembled signal object
	 */
	public static CanSignal getSignalByName(String name) {
		for (DbcObject dbc : dbcFileList) {
			for (CanMessage message : dbc.getMessages()) {
				if (message.getSignalByName(name) != null) {
					// The search is repeated here; the first message holding the name wins across
					// all DBCs.
					return message.getSignalByName(name);
				}
			}
		}
		return null;
	}

	/**
	 * Gives the dbc that contains a certain message object
	 * 
	 * @param message
	 * @return DBC of the message, null if no DBC includes the given message
	 */
	public static DbcObject getDbcOfMessage(CanMessage message) {
		for (DbcObject dbc : dbcFileList) {
			// CanMessage does not override equals, so this matches only the same object.
			if (dbc.getMessages().contains(message))
				return dbc;
		}
		return null;
	}

	/**
	 * Gets a list of all added signals
	 * 
	 * @return signal name list
	 */
	public static String[] getAllSignalNames() {
		List<String> signalNames = new ArrayList<String>();
		for (DbcObject dbc : dbcFileList) {
			for (CanMessage message : dbc.getMessages()) {
				for (CanSignal signal : message.getSignals()) {
					// A name appears once for each message that defines it.
					signalNames.add(signal.getName());
				}
			}
		}
		return signalNames.toArray(new String[signalNames.size()]);
	}
}
