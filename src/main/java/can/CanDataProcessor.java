package can;

import peak.can.basic.TPCANMsg;

/**
 * Decodes received CAN frames with the messages of the loaded DBCs.
 */
public class CanDataProcessor {

	/**
	 * Sets the values of the signals of the frame's message and tells the DbcManager's listeners;
	 * a frame whose id is in no DBC is ignored
	 * 
	 * @param msg       - received frame
	 * @param timestamp - microseconds since the session's first frame
	 */
	public static void processCanMessage(TPCANMsg msg, long timestamp) {
		CanMessage message = DbcManager.getMessageById(msg.getID());
		if (message == null)
			return;

		// The data bytes as one little-endian (Intel) number
		long data = 0;
		for (int i = Math.min(msg.getLength(), 8) - 1; i >= 0; i--) {
			data = (data << 8) | (msg.getData()[i] & 0xFF);
		}
		for (CanSignal signal : message.getSignals()) {
			long raw = data >>> signal.getStartBit();
			if (signal.getLength() < 64)
				raw &= (1L << signal.getLength()) - 1;
			signal.setValueAndTime(raw * signal.getFactor() + signal.getOffset(), timestamp);
		}
		DbcManager.broadcastSignalUpdate();
	}
}
