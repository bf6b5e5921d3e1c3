package datahandling;

import peak.can.basic.TPCANBaudrate;

/**
 * The XCP on CAN settings: the bit rate and the IDs of the XCP commands and responses.
 */
public class XcpSettings {

	/**
	 * @return the CAN bit rate
	 */
	public TPCANBaudrate getCANBaudrate() {
		return TPCANBaudrate.PCAN_BAUD_500K;
	}

	/**
	 * @return the ID on which the master sends XCP commands
	 */
	public int getCANIDTx() {
		return 0x665;
	}

	/**
	 * @return the ID on which the slave sends XCP responses
	 */
	public int getCANIDRx() {
		return 0x666;
	}
}
