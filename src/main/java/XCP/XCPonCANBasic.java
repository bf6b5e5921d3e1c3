package XCP;

import ErrorLogger.AppendToLogfile;

import can.CanDataProcessor;

import datahandling.CurrentConfig;

import javax.swing.SwingUtilities;

import peak.can.basic.IRcvEventProcessor;
import peak.can.basic.PCANBasic;
import peak.can.basic.RcvEventDispatcher;
import peak.can.basic.TPCANHandle;
import peak.can.basic.TPCANMessageType;
import peak.can.basic.TPCANMode;
import peak.can.basic.TPCANMsg;
import peak.can.basic.TPCANStatus;
import peak.can.basic.TPCANTimestamp;
import peak.can.basic.TPCANType;

import util.Util;

/**
 * Class controls the PCANBasic driver for XCP
 *
 */
public class XCPonCANBasic extends XCP_2 implements IRcvEventProcessor {
	// Attributes
	private CurrentConfig currentConfig = CurrentConfig.getInstance();
	private PCANBasic pcan = null;
	private TPCANStatus status = null;
	/**
	 * Every driver call in this class uses this one fixed channel.
	 */
	private TPCANHandle CAN_hardware = TPCANHandle.PCAN_USBBUS1;
	/**
	 * Frames are always sent as standard-ID frames, whatever the ID or the extId argument.
	 */
	private byte CAN_message_type = TPCANMessageType.PCAN_MESSAGE_STANDARD.getValue();
	private String initializeAPIException = "";

	/**
	 * Constructor
	 */
	public XCPonCANBasic() {
		super();
		// The timer runs from construction; each XCP send resets it to zero to time the response.
		xcpTimeOutTimer.startTimer();
		useSlaveTimestamp = false;
	}

	/**
	 * Connect to CAN
	 * 
	 * @return true for success or false for failure
	 */
	@Override
	protected boolean connect() {
		// A zero offset makes calculateTimeStamp take the first received frame as time zero of the
		// new session.
		currentConfig.setTimeOffset(0);
		// A second connect while the driver is held does nothing and reports success.
		if (pcan == null) {
			try {
				pcan = new PCANBasic();
			} catch (Exception e) {
				AppendToLogfile.appendError(Thread.currentThread(), e);
				System.out.println(e.getMessage());
			}

			// Load the PCAN-Basic API
			if (!initializeAPI()) {
				setError("Could not initialize PCAN API \n " + initializeAPIException, true);
				pcan = null;
				return false;
			}

			// Initialize CAN connection
			status = pcan.Initialize(CAN_hardware, currentConfig.getXcpsettings().getCANBaudrate(), TPCANType.PCAN_TYPE_NONE, 0, (short) 0);
			// Each failing setup step releases the channel and clears pcan, so a later connect()
			// starts again from scratch.
			if (status != TPCANStatus.PCAN_ERROR_OK) {
				StringBuffer buff = new StringBuffer("");
				pcan.GetErrorText(status, (short) 0x9, buff);
				pcan.Uninitialize(CAN_hardware);
				pcan = null;
				setError("Could not initialize PCAN driver.\n Please close all other applications using the PCAN hardware and try again. \n" + buff, true);
				return false;
			}

			// Set message filter to enable all extended IDs
			status = pcan.FilterMessages(CAN_hardware, 0, 0x1FFFFFFF, TPCANMode.PCAN_MODE_EXTENDED);
			if (status != TPCANStatus.PCAN_ERROR_OK) {
				StringBuffer buff = new StringBuffer("");
				pcan.GetErrorText(status, (short) 0x9, buff);
				pcan.Uninitialize(CAN_hardware);
				pcan = null;
				setError("Could not initialize CAN filter.\n" + buff, true);
				return false;
			}

			// Initialize CAN Event handler
			RcvEventDispatcher.setListener(this);
			status = pcan.SetRcvEvent(CAN_hardware);
			if (status != TPCANStatus.PCAN_ERROR_OK) {
				StringBuffer buff = new StringBuffer("");
				pcan.GetErrorText(status, (short) 9, buff);
				pcan.Uninitialize(CAN_hardware);
				pcan = null;
				setError("Could not initialize CAN interrupt handler.\n" + buff, true);
				return false;
			}

			// This is set only after every step succeeded; the send methods refuse to write until
			// then.
			connected = true;
		}
		return true;
	}

	private boolean initializeAPI() {
		boolean isInitialized = false;
		try { 
			isInitialized = pcan.initializeAPI();
		} catch (UnsatisfiedLinkError e) {
			AppendToLogfile.appendError(Thread.currentThread(), e);
			setError(e.getMessage(), true);
			isInitialized = false;
		}
		return isInitialized;
	}

	/**
	 * Disconnect from CAN
	 * 
	 * @return disconnect successful
	 */
	@Override
	protected boolean disconnect() {
		// XCP and the CAN data session are stopped before the driver is released.
		stopXCP();
		if (currentConfig.getCan() != null)
			currentConfig.getCan().stopSession();
		if (pcan != null) {
			// Stop CAN session
			status = pcan.ResetRcvEvent(CAN_hardware);
			pcan.Uninitialize(CAN_hardware);
			pcan = null;
			connected = false;
		}
		return true;
	}

	/**
	 * Send data
	 * 
	 * @param data - Data to send
	 * @return true for success or false for failure
	 */
	@Override
	protected boolean sendData(char[] data) {
		if (!connected)
			return false;

		// The payload length becomes the frame's DLC through a byte cast.
		TPCANMsg msg_send = new TPCANMsg(currentConfig.getXcpsettings().getCANIDTx(), CAN_message_type, (byte) data.length, Util.charA2byteA(data));
		status = pcan.Write(CAN_hardware, msg_send);

		// The response wait and the timer restart for every send attempt, before the write status
		// is checked.
		XCP_waiting = true;
		xcpTimeOutTimer.setTimeInMiliseconds(0);
		cl.incrementCurrentID();

		if (status != TPCANStatus.PCAN_ERROR_OK) {
			StringBuffer buff = new StringBuffer("");
			pcan.GetErrorText(status, (short) 0x9, buff);
			setError("PCAN-USB: " + buff, true);
			return false;
		}

		return true;
	}

	/**
	 * Sends a CAN message with the specified ID. If the ID is the XCP Tx ID, on
	 * which the slave receives commands, the XCP response wait is started as well.
	 * 
	 * @param id           - Message ID
	 * @param data         - Data to send
	 * @param extId        - unused
	 * @return send success
	 */
	public boolean sendCanMessage(int id, byte[] data, boolean extId) {
		if (!connected)
			return false;

		TPCANMsg msg_send = new TPCANMsg(id, CAN_message_type, (byte) data.length, data);
		
		// Only frames sent on the configured XCP Tx ID start an XCP response wait.
		if (currentConfig.getXcpsettings().getCANIDTx() == id) {
			status = pcan.Write(CAN_hardware, msg_send);
			XCP_waiting = true;
			xcpTimeOutTimer.setTimeInMiliseconds(0);
			cl.incrementCurrentID();
		} else {
			status = pcan.Write(CAN_hardware, msg_send);
		}

		if (status != TPCANStatus.PCAN_ERROR_OK) {
			StringBuffer buff = new StringBuffer("");
			pcan.GetErrorText(status, (short) 0x9, buff);
			setError("PCAN-USB: " + buff, true);
			return false;
		}
		return true;
	}

	/**
	 * Handles incoming can messages from the pcan library
	 * 
	 * @param channel - channel that raised the event (unused)
	 */
	@Override
	public void processRcvEvent(TPCANHandle channel) {
		TPCANTimestamp rcvTime = new TPCANTimestamp();
		// disconnect() may clear pcan while this thread reads; a released driver returns an error.
		PCANBasic driver = pcan;

		// One event can cover several queued frames, so reading continues until Read returns
		// anything but OK, such as an empty queue.
		while (true) {
			// Each frame needs its own object because the invokeLater lambda captures it; reusing one
			// would let the next Read overwrite a frame still waiting to be processed.
			TPCANMsg tpMsg = new TPCANMsg();
			if (driver == null || driver.Read(CAN_hardware, tpMsg, rcvTime) != TPCANStatus.PCAN_ERROR_OK) {
				break;
			}

			long timeStamp = calculateTimeStamp(rcvTime);

			// Only the low 16 bits of the ID are compared. XCP frames are handled on this thread, and
			// other frames go to the Swing thread only when shouldProcessCanData allows.
			if ((char) (tpMsg.getID() & 0xffff) == currentConfig.getXcpsettings().getCANIDRx())
				processRcvXcpEvent(tpMsg, timeStamp);
			else if (shouldProcessCanData())
				SwingUtilities.invokeLater(() -> CanDataProcessor.processCanMessage(tpMsg, timeStamp));
		}
	}

	/**
	 * Returns microseconds since the first frame of the session. For example, millis 1500,
	 * overflow 0 and micros 250 give 1500250; that first frame sets the offset to -1500250 and
	 * returns 0, and a frame at 1600250 returns 100000.
	 */
	private long calculateTimeStamp(TPCANTimestamp rcvTime) {
		// convert the timestamp to microseconds
		long rcvTimeMicros = (rcvTime.getMillis() + rcvTime.getMillis_overflow() * 0x100000000L) * 1000 + rcvTime.getMicros();
		//set offset for first timestamp to zero 
		if(currentConfig.getTimeOffset() == 0)
			currentConfig.setTimeOffset(-rcvTimeMicros);
		
		return rcvTimeMicros + currentConfig.getTimeOffset();
	}
	

	/**
	 * Process an incoming XCP message's payload
	 * 
	 * @param tpMsg
	 * @param timestamp
	 */
	private void processRcvXcpEvent(TPCANMsg tpMsg, long timestamp) {
		try {
			// Only the first getLength() bytes are passed on, so bytes past the DLC are dropped.
			receiveData(Util.byteA2charA(tpMsg.getData(), tpMsg.getLength()), timestamp);
		} catch (Exception e) {
			AppendToLogfile.appendMessage("Error while processing CAN message");
			AppendToLogfile.appendError(Thread.currentThread(), e);
			e.printStackTrace();
			System.err.println(e);
			setError("Error while processing CAN message.\n" + e.getMessage(), true);
			// On failure both XCP flags are cleared, so no request stays marked as pending.
			XCP_isProcessing = false;
			XCP_waiting = false;
			cl.exit();
		}
	}
}
