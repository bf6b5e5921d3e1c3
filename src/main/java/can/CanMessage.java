/*
 * Holds one CAN message definition: its id, name and DLC are fixed at construction, while the
 * sending node, comment, parent DBC and signal list can be set later. Signals are found by name
 * through a linear search, and sibling messages are reached through the parent.
 */
package can;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents a message sent via CAN network
 *
 */
public class CanMessage {
	private final String name;
	private boolean extendedID = false;
	private final long id;
	private String idType;
	private final int dlc;
	private String sendingNode;
	private String comment;
	private List<CanSignal> signals = new ArrayList<>();
	private DbcObject parent;

	public CanMessage(long id, String name, int dlc) {
		this.id = id;
		this.name = name;
		this.dlc = dlc;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}

	public String getIdType() {
		// The type comes from the id, not from the extendedID flag: 0x7FF gives "normal" and 0x800
		// gives "extended".
		return id < 0x800 ? "normal" : "extended";
	}

	public int getDLC() {
		return dlc;
	}

	public String getSendingNode() {
		// sendingNode must be set first. The placeholder "Vector__XXX" is returned as an empty
		// string.
		return sendingNode.equals("Vector__XXX") ? "" : sendingNode;
	}

	public void setSendingNode(String sendingNode) {
		this.sendingNode = sendingNode;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<CanSignal> getSignals() {
		return signals;
	}

	public void setSignals(List<CanSignal> signals) {
		this.signals = signals;
	}

	public CanSignal getSignalByName(String name) {
		// Returns the first signal with a matching name, or null if none matches.
		for (CanSignal signal : signals) {
			if (signal.getName().equals(name))
				return signal;
		}
		return null;
	}

	public void addSignal(CanSignal signal) {
		signals.add(signal);
	}

	@Override
	public String toString() {
		return getName();
	}

	public DbcObject getParent() {
		return parent;
	}

	public void setParent(DbcObject parent) {
		this.parent = parent;
	}

	public List<CanMessage> getSiblings() {
		// setParent must have been called first.
		return parent.getMessages();
	}

	public boolean isExtendedID() {
		return extendedID;
	}

	public void setExtendedID(boolean extendedID) {
		this.extendedID = extendedID;
	}
}
