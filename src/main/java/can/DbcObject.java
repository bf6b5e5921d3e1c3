package can;

import java.util.ArrayList;
import java.util.List;

/**
 * A DBC message database: a name and its messages.
 */
public class DbcObject {
	private final String name;
	private final List<CanMessage> messages = new ArrayList<>();

	public DbcObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Adds a message and makes this DBC its parent
	 * 
	 * @param message - the message
	 */
	public void addMessage(CanMessage message) {
		message.setParent(this);
		messages.add(message);
	}

	public List<CanMessage> getMessages() {
		return messages;
	}

	/**
	 * Returns the first message with that name, or null if none matches.
	 */
	public CanMessage getMessageByName(String name) {
		for (CanMessage message : messages) {
			if (message.getName().equals(name))
				return message;
		}
		return null;
	}

	/**
	 * Returns the first message with that id, or null if none matches.
	 */
	public CanMessage getMessageById(int id) {
		for (CanMessage message : messages) {
			if (message.getId() == id)
				return message;
		}
		return null;
	}
}
